/*
 * Binder that onBind in the activator service returns. It keeps a reference to that service and
 * passes every transaction unchanged to the default Binder handling.
 */
package com.telrivia.android.sdcardbooster;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class ActivatorBinder extends Binder
{
    final SDCardBoosterActivator service;

    /* package */ ActivatorBinder( SDCardBoosterActivator sdcbActivator ) {
        service = sdcbActivator;
    }

    @Override public boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException {
    	
    	return super.onTransact(code, data, reply, flags );
    }
}
