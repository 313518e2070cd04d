/*
 * A started service that changes system I/O settings through a root shell and reports the result
 * in a status notification. Each start command hands work to an ActivatorStartupTask.
 * startActivation shows a "starting" notification and, when the "activate" preference is 1, pipes
 * shell commands through a su process; it then records the outcome in default shared preferences
 * and posts a status notification. Foreground handling uses startForeground/stopForeground or
 * setForeground, which onCreate looks up by reflection and leaves null where the platform lacks
 * them. The hasRoot field is written by runRootCommands and read by startActivation and onDestroy.
 * onDestroy uses the same preferences to drive update and donation prompts, the license service
 * and a countdown timer.
 */
package com.telrivia.android.sdcardbooster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SDCardBoosterActivator extends Service {

	/**
	 * Reset and then set to true by runRootCommands only when a su shell answered id with uid=0.
	 * startActivation forces it true when activation is off, so the failure text appears only
	 * after a real attempt.
	 */
	boolean hasRoot = false;
	/**
	 * Static, so it is shared across instances. Each true result from isPackageEnabled overwrites
	 * it with that package's versionCode, and onDestroy compares it right after such a check.
	 */
	static int installedVersion = 0;
	
	public final IBinder binder = new ActivatorBinder( this );
	
    /**
     * Parameter lists for the reflective lookups: setForeground(boolean), startForeground(int,
     * Notification) and stopForeground(boolean).
     */
    private static final Class[] setForegroundSignature = new Class[] { boolean.class };
    private static final Class[] startForegroundSignature = new Class[] { int.class, Notification.class };
    private static final Class[] stopForegroundSignature = new Class[] { boolean.class };

    /**
     * Null when the running platform lacks the matching Service method; each caller tests for null
     * before use.
     */
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    /**
     * Argument arrays reused across calls and refilled just before each reflective invoke, so two
     * such calls must not overlap.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
    
    /**
     * Assigned in startActivation. handleForeground and setForegroundFlag dereference it, so they
     * only work after that assignment.
     */
    NotificationManager notificationManager;
    
  
	 // Create HoneyComb / Gingerbread compatibility
    private static final Method applyMethod = getApplyMethod();
    /**
     * Runs once at class load. It returns null where Editor.apply does not exist, which sends
     * applyEdits down the commit path.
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
     * Saves with apply when it was found. It falls back to the synchronous commit when apply is
     * absent or the reflective call throws. The same editor is applied several times in
     * startActivation and onDestroy, each time saving what was put since.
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
	 * True only when the package is installed and its application is enabled; any Throwable, such
	 * as the package not being found, yields false. A true result also stores the package's
	 * versionCode in installedVersion.
	 */
	public static boolean isPackageEnabled(Context context, String appPackage)
	{
		final PackageManager pm = context.getPackageManager();
		boolean enabled = false;
		try {
			final PackageInfo packageInfo = pm.getPackageInfo( appPackage, 0 );
			if (packageInfo != null && packageInfo.applicationInfo.enabled) 
            {
				enabled = true;
				installedVersion = packageInfo.versionCode;
            }
		} catch (Throwable e) {
			/* Ignore */
		}
		
		return enabled;
	}
	
	/**
	 * First calls setForegroundFlag with true to leave any earlier foreground state. With
	 * startForeground present and bShowMessage true, the service goes foreground with this
	 * notification. With only setForeground, it marks foreground and posts the notification
	 * itself. Otherwise, including whenever bShowMessage is false, it cancels all of the app's
	 * notifications and posts this one as a plain notification.
	 */
	void handleForeground(int notifId, Notification notif, boolean bShowMessage)
	{
		setForegroundFlag( notifId, true );
		
    	if (startForegroundMethod != null && bShowMessage) {
    		startForegroundArgs[0] = notifId;
    		startForegroundArgs[1] = notif;
            invokeMethod(startForegroundMethod, startForegroundArgs);
        } else if (setForegroundMethod != null && bShowMessage) {
        	setForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
        	notificationManager.notify( notifId, notif );
        } else {
    		notificationManager.cancelAll();
        	notificationManager.notify( notifId, notif );
        }
	}
          
	/**
	 * With bShowMessage true it calls stopForeground(true), which also removes the foreground
	 * notification, or setForeground(false) where only that exists. With neither method, or a
	 * false flag, it cancels all of the app's notifications. notifId is not read.
	 */
	void setForegroundFlag(int notifId, boolean bShowMessage)
	{
		
        if (stopForegroundMethod != null && bShowMessage) {
        	stopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(stopForegroundMethod, stopForegroundArgs);
        } else if (setForegroundMethod != null && bShowMessage) {
            setForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
        } else {
    		notificationManager.cancelAll();
        }
	}
    
    /**
     * Invokes the reflected method on this service. Both reflection exceptions are caught and
     * dropped, so the caller carries on as if the call succeeded.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
        } catch (IllegalAccessException e) {
            // Should not happen.
        }
    }
    
	/**
	 * Blocks its thread for at least 17 seconds through two sleeps, plus however long the su
	 * process takes, so it would stall the UI if run on the main thread.
	 */
	public void startActivation( boolean bShowMessage  )
	{
		
		final SharedPreferences thePrefs = PreferenceManager.getDefaultSharedPreferences(SDCardBoosterActivator.this);
    	final SharedPreferences.Editor theEdits = thePrefs.edit();
    	// Missing keys default to 0 for activate and notification and to 1 for licensecode and
    	// pleaseupdate. A fresh install therefore counts as licensed until pleaseupdate climbs
    	// past 10.
    	final int theActivate = thePrefs.getInt("activate", 0);
    	final int theNotification = thePrefs.getInt("notification", 0);
    	final int theLicenseCode = thePrefs.getInt("licensecode", 1);
    	final int thePleaseUpdate = thePrefs.getInt("pleaseupdate", 1);
    	
		// Show SDCard Booster message
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;           // icon from resources
		String ticker = "Starting SDCard Booster...\n";              // ticker-text
		long when = 0;         // notification time
		Context context = getApplicationContext();      // application Context
		String contentTitle = "Starting SDCard Booster...";  // message title
		CharSequence contentText = "It takes some time to complete.";      // message text
		Intent notificationIntent = new Intent();
		// The first notification carries an intent with no target component.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		// the next two lines initialize the Notification, using the configurations above
		Notification notif = new Notification(icon, ticker, when);
		notif.flags |= Notification.FLAG_ONGOING_EVENT; // makes icon appear on the status bar
		notif.flags |= Notification.FLAG_NO_CLEAR;  // keeps icon on the status bar
		notif.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		int SDCARDBOOSTER_NOTIFICATION_ID = 1;
		// Id 1 is reused for the final status notification, so that post replaces this one.
		handleForeground( SDCARDBOOSTER_NOTIFICATION_ID , notif, true);
		
		// wait 5 seconds
		try { Thread.sleep(5000); }
		catch ( final InterruptedException e ) {  };
		
		
		
		// Only activate == 1 touches the system. Any other value skips the shell and treats root
		// as granted, so the status reports "deactivated" rather than a root failure.
		if (theActivate == 1)
		{
	    	
			String[] theRootCommands;
			
			// Each element is written as one line to the same su shell, in order, and the empty
			// first and last entries send blank lines. One element may chain several echo writes
			// with semicolons. Each write sets read_ahead_kb, the kernel's per-device read-ahead
			// size in kilobytes.
			theRootCommands = new String[] {
		    		"",
		    		"setprop vold.umsdirtyratio 50",
		    		"echo 4 > /sys/devices/virtual/bdi/1:0/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/1:1/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/1:2/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/1:3/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/1:4/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/1:5/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/1:6/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/1:7/read_ahead_kb;",

		    		"echo 4 > /sys/devices/virtual/bdi/7:0/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/7:1/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/7:2/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/7:3/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/7:4/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/7:5/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/7:6/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/7:7/read_ahead_kb;",

		    		"echo 4 > /sys/devices/virtual/bdi/31:0/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:1/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:2/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:3/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:4/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:5/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:6/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:7/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/31:8/read_ahead_kb;",
		    		
		    		"echo 128 > /sys/devices/virtual/bdi/179:0/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/253:0/read_ahead_kb;",
		    		
		    		"echo 128 > /sys/devices/virtual/bdi/default/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/mtd-romap/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/mtd-rwmap/read_ahead_kb; " +
		    		"echo 4 > /sys/devices/virtual/bdi/mtd-unmap/read_ahead_kb;",

		    		"setprop ro.vold.umsdirtyratio 50",
		    		""
		    		};
			
			// Sets hasRoot as a side effect, which the following lines and later onDestroy read.
			runRootCommands( theRootCommands );
	    	
	    	// hasactivated is stored only when the commands were actually sent, while activator is
	    	// set to 1 either way.
	    	if (hasRoot) {
		    	theEdits.putInt("hasactivated", 1); // 0=default, 1=has activated
		    	applyEdits(theEdits);
	    	}
	    	theEdits.putInt("activator", 1); // 0=default, 1=run activator
	    	applyEdits(theEdits);

		} else
		{
			hasRoot = true;
		}
		
		
		// Show SDCard Booster message
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		icon = R.drawable.icon;           // icon from resources
	    ticker = "SDCard Booster has started.\nSDCard Booster activated.\n";
		// Precedence decides the ticker: the activated text by default, the deactivated text when
		// activate is not 1, and the root failure text over both when hasRoot is false.
		if (theActivate != 1) {
		    icon = R.drawable.icon_dis;           // icon from resources
		    ticker = "SDCard Booster has started.\nSDCard Booster deactivated.\n";
		}
		
	    if (hasRoot == false) {
    	    icon = R.drawable.icon_dis;           // icon from resources
            ticker = "SDCard Booster has started.\nFailed. Need SuperUser privilege.\n";
	    }
	    
	    // Example: licensecode 1 with pleaseupdate 11 gives 0, so the ticker and title report the
	    // free version even with the donate package enabled.
	    int theLicenseCodeReal = theLicenseCode;
	    if ( thePleaseUpdate > 10 )
	    {
	    	theLicenseCodeReal = 0;
	    }
	    
	    // Each isPackageEnabled call here and below also refreshes installedVersion.
	    if ( isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ) == true &&
	    		theLicenseCodeReal == 1) {
            ticker += "Donate version.\n";
	    } else {
            ticker += "Free version.\n";
	    }
		
		when = 0;         // notification time
		context = getApplicationContext();      // application Context

	    contentTitle = "SDCard Booster";  // message title
		if ( isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ) == true &&
	    		theLicenseCodeReal == 1 ) {
            contentTitle += ".";
		} else {
            contentTitle += " (Free version).";
		}
		
		// message text
		contentText = theActivate == 0
				? "SDCard Booster not active/deactivated.\nTouch to configure."
				: "SDCard Booster successfully activated.\nTouch to configure.";
		// A root failure replaces whichever text the activate check chose.
		if ( hasRoot == false ) {
			contentText = "Failed. Need Root SuperUser privilege.\nTouch to configure.";
		}
		
        // Touching the status notification opens SDCardBoosterActivity.
        notificationIntent = new Intent(this, SDCardBoosterActivity.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// the next two lines initialize the Notification, using the configurations above
		notif = new Notification(icon, ticker, when);
		notif.flags |= Notification.FLAG_ONGOING_EVENT; // makes icon appear on the status bar
		notif.flags |= Notification.FLAG_NO_CLEAR;  // keeps icon on the status bar
		notif.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		handleForeground( SDCARDBOOSTER_NOTIFICATION_ID, notif, true);
        
		// wait 12 seconds
		try { Thread.sleep(12000); }
		catch ( final InterruptedException e ) { };
		
       	// Keep the message only when notification is enabled and root was granted
        if (theNotification != 1 || hasRoot == false) {
    		// Clean the message
        	notif.tickerText = null; // give a null
        	// Reposts with a null ticker and bShowMessage false. That leaves foreground mode and
        	// goes through the cancelAll-then-notify path, so the same notification stays as a
        	// plain, non-foreground one.
        	handleForeground( SDCARDBOOSTER_NOTIFICATION_ID, notif, false);
        }
		
		return;
	}
    
	// Run root commands
    	public void runRootCommands ( String[] theRootCommands )
    	{
	    	// Run as root
	    	// Destroyed in finally, which also closes its streams.
	    	Process theProcess = null;
	    	try {
	    		
	    		// Starts false on each call, so an exception before the id check leaves it false
	    		// and triggers the second attempt below.
	    		hasRoot = false;
	    		
	    		DataOutputStream theOutputStream;
	    		BufferedReader theInputReader;
    		
	    		theProcess = new ProcessBuilder("su").start();
				theOutputStream = new DataOutputStream(theProcess.getOutputStream());
				theInputReader = new BufferedReader(new InputStreamReader(theProcess.getInputStream()));
	    		
				theOutputStream.writeBytes("id\n");
				theOutputStream.flush();
				// Blocks until the shell prints a line; null means the output closed, as when su
				// ends without starting a shell.
				String theOutputString = theInputReader.readLine();
				if (theOutputString != null && theOutputString.contains("uid=0")) {
					hasRoot = true;
					
					for ( String theRootCommand : theRootCommands)
					{
						theOutputStream.writeBytes(theRootCommand+"\n");
						theOutputStream.flush();
					}
				}
				// exit is sent whether or not root was confirmed, so the shell ends and waitFor
				// can return.
				theOutputStream.writeBytes("exit\n");
				theOutputStream.flush();
				
				// Closing stdin gives the shell end of input before waiting on it.
				theOutputStream.close();
	    		theProcess.waitFor();
	    		
	    	} catch (IOException e) {
	    	} catch (InterruptedException e) {    		
	    	} finally {
	    		// Runs even after an exception, so the process never outlives this attempt.
	    		if (theProcess != null) theProcess.destroy();
	    	}
	    	
	    	// Second attempt through Runtime.exec, only when the first did not end with a uid=0
	    	// answer. It follows the same id, commands, exit protocol.
	    	if (hasRoot != true) {
	    		try {
		    		
	    			hasRoot = false;
	    			
		    		theProcess = null;
		    		DataOutputStream theOutputStream;
		    		BufferedReader theInputReader;
	    		
		    		theProcess = Runtime.getRuntime().exec( "su" );
					theOutputStream = new DataOutputStream(theProcess.getOutputStream());
					theInputReader = new BufferedReader(new InputStreamReader(theProcess.getInputStream()));
		    		
					theOutputStream.writeBytes("id\n");
					theOutputStream.flush();
					String theOutputString = theInputReader.readLine();
					if (theOutputString != null && theOutputString.contains("uid=0")) {
						hasRoot = true;
						
						for ( String theRootCommand : theRootCommands)
						{
							theOutputStream.writeBytes(theRootCommand+"\n");
							theOutputStream.flush();
						}
					}
					theOutputStream.writeBytes("exit\n");
					theOutputStream.flush();
					
					theOutputStream.close();
		    		theProcess.waitFor();
		    		
		    	} catch (IOException e) {
		    	} catch (InterruptedException e) {    		
		    	} finally {
		    		if (theProcess != null) theProcess.destroy();
		    	}
	    	}
}

	@Override
	public IBinder onBind (Intent intent)
	{
		return binder;
	}
    
	/**
	 * Resolves the foreground methods once per service instance. startForeground and
	 * stopForeground share one try, so if either is missing both become null; setForeground is
	 * looked up on its own.
	 */
	@Override
    public void onCreate() 
	{
		super.onCreate();
		
	    try {
	        startForegroundMethod = getClass().getMethod("startForeground",
	                startForegroundSignature);
	        stopForegroundMethod = getClass().getMethod("stopForeground",
	                stopForegroundSignature);
	    } catch (NoSuchMethodException e) {
	        // Running on an older platform.
	        startForegroundMethod = stopForegroundMethod = null;
	    }

	    try {
	        setForegroundMethod = getClass().getMethod(
	        		"setForeground", setForegroundSignature);
	    } catch (NoSuchMethodException e) {
	    	setForegroundMethod = null;
	    }
	    
    }
	  
	  /**
	   * Bookkeeping that runs when the service ends: it turns the stored counters into update and
	   * donation prompts and starts the license service and countdown timer. It relies on hasRoot
	   * as left by startActivation.
	   */
	  @Override
	  public void onDestroy()
	  {
	  		super.onDestroy();
	  	
    	final SharedPreferences thePrefs = PreferenceManager.getDefaultSharedPreferences(SDCardBoosterActivator.this);
    	
    	final SharedPreferences.Editor theEdits = thePrefs.edit();
    	  	
    	final int theLicenseCode = thePrefs.getInt("licensecode", 1);
    	final int thePleaseDonate = thePrefs.getInt("pleasedonate", 1);
    	final int thePleaseUpdate = thePrefs.getInt("pleaseupdate", 1);
    	final int theHasActivated = thePrefs.getInt("hasactivated", 0);
    	final int theActivate = thePrefs.getInt("activate", 0);
    	final int theToastNotification = thePrefs.getInt("toastnotification", 0);

    	int theLicenseCodeReal = theLicenseCode;
 	  	
    	// While the donate package's versionCode is below 268, each destroy adds one to
    	// pleaseupdate. From a read value of 2 on, two update toasts show, and a read value above
    	// 10 pins it at 20 and treats the license as absent. Example: from the default 1, runs
    	// store 2, 3 and so on; the run that reads 11 stores 20.
    	if ( isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ) == true)
		{
			if ( installedVersion < 268 )
			{ // New Version
				theEdits.putInt("pleaseupdate", thePleaseUpdate+1);
				applyEdits(theEdits);
				
				if ( thePleaseUpdate > 1 )
				{
					Toast.makeText(this, "New version of SDCardBooster Donate\nis now available on Google Play store", Toast.LENGTH_LONG).show(); 
					Toast.makeText(this, "Please update your application\nof SDCardBooster Donate version", Toast.LENGTH_LONG).show(); 
				}
				
				if (thePleaseUpdate > 10)
				{
					theEdits.putInt("pleaseupdate", 20);
					applyEdits(theEdits);
					
					theLicenseCodeReal = 0;
				}
			} else
			{
				// An up-to-date donate package resets the counter to 0, so the next outdated
				// detection starts counting again.
				theEdits.putInt("pleaseupdate", 0);
				applyEdits(theEdits); // Reset
			}
		}
		  	
	  	// For free or unlicensed runs, a pleasedonate above 5 opens the donate screen and restarts
	  	// the count from 0; otherwise the count keeps its value. It is stored plus one only after
	  	// an activation with root. Example: read 6 opens the screen and stores 1.
	  	if ( isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ) == false || theLicenseCodeReal == 0 )
	    {
    		int theNewPleaseDonate = 0;
	  		
	  		if ( thePleaseDonate > 5 )
	    	{
				final Intent theIntent = new Intent( SDCardBoosterActivator.this, SDCardBoosterPleaseDonate.class);
				
				// NEW_TASK is needed to start an activity from a service context.
				theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	theIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(theIntent);
	    	} else
	    	{
	    		theNewPleaseDonate = thePleaseDonate;
	    	}
	  		
	  		// Only count when it has activated and superuser was granted
	  		if ( theHasActivated == 1 && hasRoot == true )
	  		{
	  			theNewPleaseDonate = theNewPleaseDonate + 1; // Increase count
	  			theEdits.putInt("pleasedonate", theNewPleaseDonate);
	  			applyEdits(theEdits);
	  		}
	    }
	  	
	  	// Donate
	  	if ( isPackageEnabled( this, "com.telrivia.android.sdcardbooster.donate" ) )
	    {
	  		// Starts the license service, which binds to the donate package's license service in
	  		// its onCreate.
	  		final Intent theMessengerIntent = new Intent( this, SDCardBoosterLicenseServiceActivator.class );
	    	theMessengerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	theMessengerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	theMessengerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startService( theMessengerIntent );
	    }
        
        // Started on every destroy, whatever the branches above chose.
        ServiceCountdownTimer theCountdownTimer = new ServiceCountdownTimer( this, 1000, 1000 );
        theCountdownTimer.start();
	        
	  	// The toasts need both a recorded activation and root from this instance's run.
	  	if (theHasActivated == 1 && hasRoot == true)
	    {
	        if ( theToastNotification == 0) {
	       		Toast.makeText(this, "SDCard Booster service has started", Toast.LENGTH_LONG).show();	
	        }
	        
	        if (theActivate == 0) {
	       		Toast.makeText(this, "You need to restart the device to deactivate it", Toast.LENGTH_LONG).show();
	        }
	    }
	  	
	  }

	
	/**
	 * Hands the work to an ActivatorStartupTask built with this service. START_STICKY lets the
	 * system recreate the service after killing it.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		
        final ActivatorStartupTask sdActivatorStartupTask = new ActivatorStartupTask( SDCardBoosterActivator.this );
        sdActivatorStartupTask.execute();

		return Service.START_STICKY;
	}

}
