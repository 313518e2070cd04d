/*
 * Carries a reference to the license service so that a client binding in the same process can
 * reach it; the license test checks that onBind returns this type.
 */
package com.telrivia.android.sdcardbooster;

import android.os.Binder;

/**
 * Binder for in-process clients of the license check. It holds the service, as ActivatorBinder
 * does for the activator.
 */
class LicenseServiceBinder extends Binder
{
	final SDCardBoosterLicenseServiceActivator service;

	/* package */ LicenseServiceBinder( SDCardBoosterLicenseServiceActivator sdcbLicenseActivator ) {
		service = sdcbLicenseActivator;
	}
}
