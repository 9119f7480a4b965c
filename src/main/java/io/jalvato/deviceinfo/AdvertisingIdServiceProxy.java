/*
 * Makes raw binder calls to the advertising ID service. Each call writes the interface token,
 * sends a numbered transaction, rethrows any exception the service wrote into the reply, and then
 * reads the result. Both parcels are recycled in finally, even when transact throws.
 */
package io.jalvato.deviceinfo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls the Play Services advertising ID service through its binder.
 */
class AdvertisingIdServiceProxy {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LAT_ENABLED = 2;

    private final IBinder binder;

    public AdvertisingIdServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    public String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Must run before the result is read, since the reply starts with the exception
            // header.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The default goes to the service as 1 or 0, and any nonzero int in the reply means tracking
     * is limited.
     */
    public boolean isLATEnabled(boolean defaultValue) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(defaultValue ? 1 : 0);
            binder.transact(TRANSACTION_IS_LAT_ENABLED, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
