/*
 * Handler that writes the arg1 of every incoming message into the default preferences, so the
 * result outlives the short-lived license service. The what field and all other fields are
 * ignored, and the last message received wins.
 */
package com.telrivia.android.sdcardbooster;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

/**
 * Takes the license service's answer: arg1 is the license code, 1 for a donation. It is stored in
 * "licensecode", where the settings screen and the activator read it.
 */
class LicenseServiceHandler extends Handler
{
	final SDCardBoosterLicenseServiceActivator activator;

	/* package */ LicenseServiceHandler( SDCardBoosterLicenseServiceActivator sdcbLicenseActivator ) {
		activator = sdcbLicenseActivator;
	}

	@Override
	public void handleMessage( Message theAnswer )
	{
		final SharedPreferences thePrefs = PreferenceManager.getDefaultSharedPreferences( activator );
		final SharedPreferences.Editor theEdits = thePrefs.edit();
		// Stored as is, so an answer of 0 overwrites an earlier 1;
		// theRefusedLicenseEndsTheDonateVersion depends on this.
		theEdits.putInt("licensecode", theAnswer.arg1);
		SDCardBoosterLicenseServiceActivator.applyEdits(theEdits);
	}
}
