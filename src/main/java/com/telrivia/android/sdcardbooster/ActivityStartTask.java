/*
 * Waits on a background thread and then, back on the main thread, stops the license service, so
 * the settings screen gives the license check a fixed window without blocking its UI.
 */
package com.telrivia.android.sdcardbooster;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Gives the license check that onStart started one second, as ServiceCountdownTimer does for the
 * activator, then stops it so the license service does not stay bound.
 */
class ActivityStartTask extends AsyncTask<Void, Void, Void>
{
	final SDCardBoosterActivity activity;

	/* package */ ActivityStartTask( SDCardBoosterActivity sdcbActivity ) {
		activity = sdcbActivity;
	}

	@Override
	protected Void doInBackground( Void... theParams )
	{
		// An interrupt only ends the wait early; onPostExecute still stops the service.
		try { Thread.sleep(1000); }
		catch ( final InterruptedException e ) { };
		return null;
	}

	@Override
	protected void onPostExecute( Void theResult )
	{
		activity.stopService( new Intent( activity, SDCardBoosterLicenseServiceActivator.class ) );
	}
}
