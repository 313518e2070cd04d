/*
 * Settings screen whose four checkboxes are mirrored into the int fields startup, activate,
 * notification and toastNotification. onCreate loads the fields from default shared preferences
 * and shows thank-you text when the donate package is enabled and licensed. onClick updates the
 * fields, and onDestroy writes them back and may start the activator service. Back opens a
 * confirmation dialog whose listeners get this activity, Menu opens the donate screen, and onStart
 * starts the license service and runs an ActivityStartTask. The screen closes at once with a busy
 * toast while onprogress is 1.
 */
package com.telrivia.android.sdcardbooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SDCardBoosterActivity extends Activity
	implements View.OnClickListener
{
	
	CheckBox activateCheckBox;
	CheckBox notificationCheckBox;
	CheckBox toastCheckBox;
	CheckBox startupCheckBox;
	TextView donationText;
	TextView donationText2;
	/**
	 * Each field is 0 or 1, mirroring its checkbox, and is saved under the matching preference key
	 * in onDestroy.
	 */
	int startup = 0;
	int activate = 0;
	int notification = 0;
	int toastNotification = 0;
	/**
	 * onDestroy starts the activator service only when this is true; the methods of this class
	 * only read it.
	 */
	boolean shouldStartService = false; 
	boolean busy = false;
	/**
	 * True when the service recorded hasactivated 1. Back then warns that a deactivation needs a
	 * restart.
	 */
	boolean hasActivatedBefore = false;
	/**
	 * onStart and onKeyDown reset it to false, and onStop shows the save hint while it is false.
	 */
	boolean saved = false;
	
	// Create HoneyComb / Gingerbread compatibility
    private static final Method applyMethod = getApplyMethod();
    /**
     * Returns null where Editor.apply is missing, which makes applyEdits use commit.
     */
    private static Method getApplyMethod() {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");

        } catch (NoSuchMethodException nsme) {
            // This fails on API 8 (no apply method)
            
        }
        return method;
    }
    /**
     * Uses apply when available and commit otherwise, or when the reflective call throws.
     */
    public static void applyEdits(SharedPreferences.Editor spe) {
        // use compatibility to apply
        if (applyMethod != null) {
            try {
                applyMethod.invoke(spe);
                return;
            } catch (InvocationTargetException e) {
                // Should be an old version of <= GB
            } catch (IllegalAccessException e) {
                // Impossible
            }
        }
        // If apply is null, then < H/C/, so use commit()
        spe.commit();
    }

	/**
	 * The same installed-and-enabled check as in the activator, but it does not record the
	 * version.
	 */
	public static boolean isPackageEnabled(Context context, String appPackage)
	{
		final PackageManager pm = context.getPackageManager();
		boolean enabled = false;
		try {
			final PackageInfo packageInfo = pm.getPackageInfo( appPackage, 0 );
			if (packageInfo != null && packageInfo.applicationInfo.enabled) 
				enabled = true;
		} catch (Throwable e) {
			/* Ignore */
		}
		
		return enabled;
	}
	
	/**
	 * Example: a click on checkBox2 refreshes startup, toastNotification and notification but
	 * leaves activate as it was. An unknown view id changes nothing.
	 */
	@Override
	public void onClick ( View view )
	{
		// Each case also re-reads the settings of the cases below it
		switch (view.getId()) {
	    case R.id.checkBox1:
	    	if (activateCheckBox.isChecked()) {
	        	activate = 1;
	    	} else {
	        	activate = 0;
	    	}
	    	// fall through
	    case R.id.checkBox2:
	    	if (startupCheckBox.isChecked()) {
	        	startup = 1;
	    	} else {
	        	startup = 0;
	    	}
	    	// fall through
	    case R.id.checkBox4:
	    	if (toastCheckBox.isChecked()) {
	        	toastNotification = 1;
	    	} else {
	        	toastNotification = 0;
	    	}
	    	// fall through
	    case R.id.checkBox3:
	    	if (notificationCheckBox.isChecked()) {
	    		if ( isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ) == true) {
	    			notification = 1;
	            } else {
	            	notification = 1;
	            }
	    	} else {
	    		notification = 0;
	    	}
	    	return;
	    }
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
    	// Same defaults as the service: 0 for flags, 1 for licensecode and pleaseupdate.
    	final SharedPreferences thePrefs = PreferenceManager.getDefaultSharedPreferences(SDCardBoosterActivity.this);
    	int theStartup = thePrefs.getInt("startup", 0);
    	int theActivate = thePrefs.getInt("activate", 0);
    	int theNotification = thePrefs.getInt("notification", 0);
    	int theToastNotification = thePrefs.getInt("toastnotification", 0);
    	int theHasActivated = thePrefs.getInt("hasactivated", 0);
    	int theLicenseCode = thePrefs.getInt("licensecode", 1);
    	int thePleaseUpdate = thePrefs.getInt("pleaseupdate", 1);
    	int theOnProgress = thePrefs.getInt("onprogress", 0);
    	
    	startup = theStartup;
    	activate = theActivate;
    	notification = theNotification;
    	toastNotification = theToastNotification;

    	// Same rule as the service: pleaseupdate above 10 overrides licensecode and hides the
    	// thank-you text.
    	int theLicenseCodeReal = theLicenseCode;
	    if ( thePleaseUpdate > 10 )
	    {
	    	theLicenseCodeReal = 0;
	    }
	    
    	if ( isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ) == true && theLicenseCodeReal == 1 )
    	{
    		donationText = (TextView) findViewById(R.id.donation);
    		donationText.setText ("DONATE VERSION\n--- Thank you for your donation ---");
    		
    		donationText2 = (TextView) findViewById(R.id.donation2);
    		donationText2.setText ("DONATE VERSION\n--- Thank you for your donation ---\n");
    	}
    	
    	if ( theHasActivated == 1 )
    	{
    		hasActivatedBefore = true;
    	}
    	
    	// Boxes are only ever set checked, so a stored 0 relies on the layout's unchecked default.
    	activateCheckBox = (CheckBox) findViewById(R.id.checkBox1);
    	activateCheckBox.setOnClickListener(this);
    	if (theActivate == 1) {
        	activateCheckBox.setChecked(true);
    	}
    	
    	startupCheckBox = (CheckBox) findViewById(R.id.checkBox2);
    	startupCheckBox.setOnClickListener(this);
    	if (theStartup == 1) {
    		startupCheckBox.setChecked(true);
    	}
    	
    	notificationCheckBox = (CheckBox) findViewById(R.id.checkBox3);
    	notificationCheckBox.setOnClickListener(this);
    	if (theNotification == 1) {
        	notificationCheckBox.setChecked(true);
    	}
    	
    	toastCheckBox = (CheckBox) findViewById(R.id.checkBox4);
    	toastCheckBox.setOnClickListener(this);
    	if (theToastNotification == 1 ) {
        	toastCheckBox.setChecked(true);
    	}
    	
    	isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" );
    	
    	// While onprogress is 1 the activity finishes at once. onDestroy still saves the fields
    	// just loaded, which rewrites the stored values unchanged.
    	if ( theOnProgress == 1 )
    	{
	    	busy = true;
	    	Toast.makeText(this, "SDCard Booster is busy.\nPlease try again later.", Toast.LENGTH_LONG).show();
	    	finish();
    	}
    	else
    	{
    		busy = false;
    	}
    } // End of onCreate


  /**
   * busy is cleared just before the check, so the four fields are saved on every destroy. Starting
   * the activator also needs shouldStartService.
   */
  @Override
  public void onDestroy()
  {
  		super.onDestroy();
    	busy = false; // Forced to resume service
  		
  	    if ( busy == false ) 
    	{	    	    
	    	final SharedPreferences thePrefs = PreferenceManager.getDefaultSharedPreferences(SDCardBoosterActivity.this);
	    	
	    	final SharedPreferences.Editor theEdits = thePrefs.edit();
	  		theEdits.putInt("startup", startup); 
	  		theEdits.putInt("activate", activate);
	  		theEdits.putInt("notification", notification);
	  		theEdits.putInt("toastnotification", toastNotification);
	  		applyEdits(theEdits); // apply() on GB, commit() on <GB
	    }
    	
   		if ( shouldStartService == true && busy == false ) 
    	{
    		final Intent theIntent = new Intent( SDCardBoosterActivity.this, SDCardBoosterActivator.class);
	    	theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	theIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startService( theIntent );
    	}
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
	  // Cleared on every key press, so the save hint in onStop shows unless something sets saved
	  // to true after this.
	  saved = false; // reset
	  
	  if (keyCode == KeyEvent.KEYCODE_MENU)
	  {
		  final Intent theIntent = new Intent( SDCardBoosterActivity.this, SDCardBoosterPleaseDonate.class);
		  
		  theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  theIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		  startActivity(theIntent);
	    
		  return true;
	  }
	  
	  if ( keyCode == KeyEvent.KEYCODE_BACK ) 
	  {
		  String theMessage = "";
		  
		  // Example: activate 0 with a recorded activation prefixes the restart warning to the
		  // save question.
		  if ( activate == 0 && hasActivatedBefore == true ) {
			  theMessage += "\nDeactivated. You need to restart the device to take effect!\n";
		  }
		  theMessage += "\nExecute new setting after Save and Exit?\n";
		  
		  new AlertDialog.Builder(this)
		  .setIcon(android.R.drawable.ic_dialog_alert)
		  .setTitle(  "Please Confirm" )
		  .setMessage( theMessage )
		  .setPositiveButton( "Yes", new ConfirmYesListener( SDCardBoosterActivity.this ) )
		  .setNegativeButton( "No", new ConfirmNoListener( SDCardBoosterActivity.this ) )
		  .show();
	    
		  return true;
	  	  
	  }

	  // Keys other than Menu and Back keep their default handling.
	  return super.onKeyDown(keyCode, event);
	  
  }

  @Override public void onStart()
  { 
	  super.onStart(); 
	 
	  // Starts the license service each time the screen becomes visible with the donate package
	  // enabled.
	  if (isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ))
	    {
	  		final Intent theMessengerIntent = new Intent( this, SDCardBoosterLicenseServiceActivator.class );
	    	theMessengerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	theMessengerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	theMessengerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startService( theMessengerIntent );
	    }
  
	  saved = false; // reset
	  
	  final ActivityStartTask sdActivityStartupTask = new ActivityStartTask ( SDCardBoosterActivity.this );
	  sdActivityStartupTask.execute();
  }
       
  @Override public void onStop()
  { 
	  super.onStop(); 
	 
	  if ( saved == false )
	  {
		  Toast.makeText(getBaseContext(), "Use BACK Button to Save\nand Execute new setting.", Toast.LENGTH_LONG).show();
	  }
  }
  

}
