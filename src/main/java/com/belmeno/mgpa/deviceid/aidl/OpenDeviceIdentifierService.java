/*
 * Binder client for a remote service that returns an advertising identifier and a tracking-limit
 * flag. asInterface turns the IBinder from a service connection into this interface. It returns
 * the in-process implementation when the binder has one under the descriptor, and otherwise a
 * Proxy that turns each call into a Parcel transaction. Each Proxy call writes the descriptor
 * token, sends a transaction code, reads back an exception slot and then reads the result, so the
 * codes and the descriptor must match what the remote side expects.
 */
package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the vendor OAID service: getOaid() reads the OAID, isOaidTrackLimited() whether
 * tracking is limited.
 */
public interface OpenDeviceIdentifierService extends IInterface {
    String getOaid() throws RemoteException;

    boolean isOaidTrackLimited() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        /**
         * Interface token written at the head of every request and used for the local lookup; the
         * remote side checks it, so it must match the service exactly.
         */
        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

        /**
         * The local interface when the binder is in this process, otherwise a proxy to it.
         */
        public static OpenDeviceIdentifierService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must null-check the
            // result.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OpenDeviceIdentifierService) {
                return (OpenDeviceIdentifierService) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements OpenDeviceIdentifierService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code FIRST_CALL_TRANSACTION (1) selects this method; flags 0 make it a
                    // two-way call that blocks until the reply arrives.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOaidTrackLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The next code selects the second method, so the order of codes must match
                    // the remote side.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int: any nonzero value means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
