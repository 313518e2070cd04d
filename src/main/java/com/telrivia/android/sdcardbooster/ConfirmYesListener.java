/*
 * Same shape as the No handler, but it also raises shouldStartService, which the screen's teardown
 * reads after finish.
 */
package com.telrivia.android.sdcardbooster;

import android.content.DialogInterface;

/**
 * "Yes" of the confirm dialog: the screen closes, onDestroy saves the settings and starts the
 * activator.
 */
class ConfirmYesListener implements DialogInterface.OnClickListener
{
	final SDCardBoosterActivity activity;

	/* package */ ConfirmYesListener( SDCardBoosterActivity sdcbActivity ) {
		activity = sdcbActivity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.saved = true;
		// Both flags must be set before finish, because the teardown reads them.
		activity.shouldStartService = true;
		activity.finish();
	}
}
