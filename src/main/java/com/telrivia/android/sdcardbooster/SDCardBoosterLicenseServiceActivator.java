/*
 * Service that binds to the donate package's license service for as long as it exists. onCreate
 * binds with BIND_AUTO_CREATE through an action intent limited to that package, and onDestroy
 * unbinds. Callbacks and incoming messages are handled by LicenseServiceConnection and
 * LicenseServiceHandler, each built with this service. Unbinding happens only while bound is true
 * and clears it, so a second unbind call does nothing.
 */
package com.telrivia.android.sdcardbooster;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Messenger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SDCardBoosterLicenseServiceActivator extends Service {

	Messenger service = null;                       // Service we want to communicate with
    boolean bound;
    
    /**
     * Messenger wrapping a handler that receives this service; it is the local endpoint for
     * messages.
     */
    final Messenger messenger = new Messenger(new LicenseServiceHandler(this));
    public ServiceConnection connection = new LicenseServiceConnection( this );    
    public final IBinder binder = new LicenseServiceBinder( this );
    
    /**
     * Package and action used to build the bind intent.
     */
    String donatePackage = "com.telrivia.android.sdcardbooster.donate";
    String licenseServiceAction = "com.telrivia.android.sdcardbooster.donate.LicenseService";
  
	 // Create HoneyComb / Gingerbread compatibility
    private static final Method applyMethod = getApplyMethod();
    
    /**
     * Uses Editor.apply when found at class load and commit otherwise, or when the reflective call
     * throws.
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
    private static Method getApplyMethod() {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");

        } catch (NoSuchMethodException nsme) {
            // This fails on API 8 (no apply method)
            
        }
        return method;
    }
    
    public void bindLicenseService()
    {
    	// setPackage limits the implicit action intent to the donate package, so only that
    	// package's service is matched.
    	Intent theDonatePermissionIntent = new Intent( licenseServiceAction );
    	theDonatePermissionIntent.setPackage( donatePackage );
    	bindService( theDonatePermissionIntent, connection, Context.BIND_AUTO_CREATE );
    }

    public void unbindLicenseService()
    {
    	// The bound flag guards against unbinding a connection that is not bound.
    	if (bound) {
    		unbindService( connection );
    	    bound = false;
    	}
    }
	
	@Override
	public IBinder onBind (Intent intent)
	{
		return binder;
	}
    
	@Override
    public void onCreate() 
	{
		super.onCreate();
		
		bindLicenseService();
    }
	  
	  @Override
	  public void onDestroy()
	  {
		  super.onDestroy();
	  	
	  	unbindLicenseService();
	  }

}
