/*
 * Broadcast receiver that sets the activator, hasactivated and onprogress preferences to 0, then
 * starts SDCardBoosterActivator when the startup preference is 1. Clearing onprogress lets the
 * settings screen open again, since it finishes itself while that key is 1. Clearing hasactivated
 * means the service's later toasts and donate counting need a fresh activation with root.
 */
package com.telrivia.android.sdcardbooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SDCardBoosterReceiverBoot extends BroadcastReceiver {

	// Create HoneyComb / Gingerbread compatibility
    private static final Method applyMethod = getApplyMethod();
    /**
     * Null where Editor.apply is missing; applyEdits then uses commit.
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
    
    @Override
    public void onReceive( Context context, Intent intent ) {
        
    	SharedPreferences thePrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor theEdits = thePrefs.edit();
    	
       	// All three keys are put on one editor and saved together by the single applyEdits call.
       	theEdits.putInt("activator", 0);
    	theEdits.putInt("hasactivated", 0);
    	theEdits.putInt("onprogress", 0); 
    	applyEdits(theEdits);
       	
       	// startup is not among the edited keys, so reading it right after apply sees the stored
       	// value either way.
       	int theStartup = thePrefs.getInt("startup", 0);
       	
       	if ( theStartup == 1 )
       	{
	       	Intent serviceIntent = new Intent( context, SDCardBoosterActivator.class );
	       	// The start goes through startService; any other startup value leaves the service
	       	// stopped.
	       	serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       	serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	       	serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       	context.startService( serviceIntent );
       	}
    }
}
