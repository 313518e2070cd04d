/*
 * Drives one exchange with a bound remote service. On connect it wraps the remote binder in a
 * Messenger stored in the activator, marks the activator bound, and sends a request whose replyTo
 * is the activator's own messenger. On disconnect it clears both fields. The activator's bound
 * flag and service field are the state this connection shares with it.
 */
package com.telrivia.android.sdcardbooster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Connection to the donate package's license service. Once connected it sends one request, and
 * the answer comes back to the activator's own messenger.
 */
class LicenseServiceConnection implements ServiceConnection
{
	final SDCardBoosterLicenseServiceActivator activator;

	/* package */ LicenseServiceConnection( SDCardBoosterLicenseServiceActivator sdcbLicenseActivator ) {
		activator = sdcbLicenseActivator;
	}

	@Override
	public void onServiceConnected( ComponentName className, IBinder theBinder )
	{
		// Service and bound are set before the send, so they describe the connection even if the
		// send throws.
		activator.service = new Messenger( theBinder );
		activator.bound = true;
		
		// The request carries nothing but the messenger to answer to.
		final Message theRequest = Message.obtain();
		// Without replyTo the remote side would have nowhere to send its answer.
		theRequest.replyTo = activator.messenger;
		try {
			activator.service.send( theRequest );
		} catch (RemoteException e) {
			// The service died; onServiceDisconnected follows.
		}
	}

	@Override
	public void onServiceDisconnected( ComponentName className )
	{
		// Reset together, so a caller that checks bound never sends through a messenger whose
		// process has gone.
		activator.service = null;
		activator.bound = false;
	}
}
