/*
 * Sets a preference flag around a background call into the activator service, then returns control
 * to the service on the main thread. onPreExecute and onPostExecute run on the main thread, so the
 * flag is written before doInBackground starts and is cleared only after it returns. The settings
 * screen's busy check reads the same key.
 */
package com.telrivia.android.sdcardbooster;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * Runs startActivation off the main thread. "onprogress" is 1 while it runs, and the service stops
 * itself when it is done.
 */
class ActivatorStartupTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * The owning activator, used as the context for preferences and stopped once the work ends.
	 */
	final SDCardBoosterActivator service;

	/* package */ ActivatorStartupTask( SDCardBoosterActivator sdcbActivator ) {
		service = sdcbActivator;
	}

	void setOnProgress( int theOnProgress )
	{
		final SharedPreferences.Editor theEdits = PreferenceManager.getDefaultSharedPreferences(service).edit();
		theEdits.putInt("onprogress", theOnProgress); // 0=default, 1=activation running
		SDCardBoosterActivator.applyEdits(theEdits);
	}

	@Override
	protected void onPreExecute()
	{
		setOnProgress(1);
	}

	@Override
	protected Void doInBackground( Void... theParams )
	{
		service.startActivation(true);
		return null;
	}

	@Override
	protected void onPostExecute( Void theResult )
	{
		// The flag is cleared before stopSelf, so it is already 0 when onDestroy runs; the test
		// helper activate checks exactly that once the service has stopped itself.
		setOnProgress(0);
		// onDestroy then does the bookkeeping, the toasts and the license check.
		service.stopSelf();
	}
}
