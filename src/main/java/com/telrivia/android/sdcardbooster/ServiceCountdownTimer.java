/*
 * Timer whose only effect is in onFinish, where it stops the license service through the
 * activator's context. The caller picks the duration; the activator test shows it as one second.
 */
package com.telrivia.android.sdcardbooster;

import android.content.Intent;
import android.os.CountDownTimer;

/**
 * Gives the license check that the activator's onDestroy started its time, then stops it again.
 */
class ServiceCountdownTimer extends CountDownTimer
{
	final SDCardBoosterActivator service;

	/* package */ ServiceCountdownTimer( SDCardBoosterActivator sdcbActivator, long millisInFuture, long countDownInterval ) {
		super(millisInFuture, countDownInterval);
		service = sdcbActivator;
	}

	/**
	 * Ticks are ignored, so countDownInterval only sets how often nothing happens.
	 */
	@Override
	public void onTick( long millisUntilFinished )
	{
	}

	@Override
	public void onFinish()
	{
		service.stopService( new Intent( service, SDCardBoosterLicenseServiceActivator.class ) );
	}
}
