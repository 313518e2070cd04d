package com.telrivia.android.sdcardbooster.donate;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the donate package's license service, which is outside code and a license server.
 * It always refuses: every request is answered with license code 0 in arg1 (1 would mean donated).
 */
public class LicenseService extends Handler
{
	public static final String ACTION = "com.telrivia.android.sdcardbooster.donate.LicenseService";

	public LicenseService() {
		super(Looper.getMainLooper());
	}

	/** What a client that binds to the service gets. */
	public IBinder binder() {
		return new Messenger(this).getBinder();
	}

	@Override
	public void handleMessage( Message theRequest )
	{
		try {
			theRequest.replyTo.send( Message.obtain( null, 0, 0, 0 ) );
		} catch (RemoteException e) {
			// The client is gone.
		}
	}
}
