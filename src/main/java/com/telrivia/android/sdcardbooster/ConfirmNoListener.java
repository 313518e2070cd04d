/*
 * Click handler that only sets a flag on the settings screen and finishes it, leaving the screen's
 * teardown to act on that flag.
 */
package com.telrivia.android.sdcardbooster;

import android.content.DialogInterface;

/**
 * "No" of the confirm dialog: the screen closes and onDestroy saves the settings, but the
 * activator is not started.
 */
class ConfirmNoListener implements DialogInterface.OnClickListener
{
	final SDCardBoosterActivity activity;

	/* package */ ConfirmNoListener( SDCardBoosterActivity sdcbActivity ) {
		activity = sdcbActivity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// Set before finish so the teardown sees it; shouldStartService is left untouched.
		activity.saved = true;
		activity.finish();
	}
}
