/*
 * Defines a binder interface of three calls together with both ends of it. Stub turns incoming
 * transactions into calls on the local implementation, and its private Proxy turns calls from
 * another process into transactions. Every call writes the interface token first, and the serving
 * side checks it before reading any argument, so both ends must agree on DESCRIPTOR and on the
 * transaction codes. startService and stopService carry no data and return nothing, while
 * handleMsg sends one string and gets one back.
 */
package com.netease.xyfz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface between the game process (HeartBeatService) and the watcher process
 * (WatcherService), in the form the AIDL tool gives: Stub on the serving side, Proxy on the
 * calling side.
 */
public interface HeartBeatAidl extends IInterface {
    void startService() throws RemoteException;

    void stopService() throws RemoteException;

    String handleMsg(String data) throws RemoteException;

    abstract class Stub extends Binder implements HeartBeatAidl {
        /**
         * Written by Proxy and checked by enforceInterface; if only one side has a different
         * token, every call fails.
         */
        private static final String DESCRIPTOR = "com.netease.xyfz.HeartBeatAidl";
        /**
         * The codes are numbered by position from FIRST_CALL_TRANSACTION, so reordering them
         * breaks calls with a peer that uses the other numbering.
         */
        static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_handleMsg = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object as the local implementation, so that asInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static HeartBeatAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process gives back the Stub itself and skips parceling. A
            // remote binder yields null here and is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof HeartBeatAidl) {
                return (HeartBeatAidl) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startService:
                    data.enforceInterface(DESCRIPTOR);
                    startService();
                    // The status is written before any result, because Proxy's readException reads
                    // it first.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopService:
                    data.enforceInterface(DESCRIPTOR);
                    stopService();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleMsg:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument is read as a string that may be null, and the result, which may
                    // also be null, is written after the status.
                    String result = handleMsg(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements HeartBeatAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startService() throws RemoteException {
                call(TRANSACTION_startService, null, false);
            }

            @Override
            public void stopService() throws RemoteException {
                call(TRANSACTION_stopService, null, false);
            }

            @Override
            public String handleMsg(String msg) throws RemoteException {
                return call(TRANSACTION_handleMsg, msg, true);
            }

            /**
             * hasArg also means "has a result": only handleMsg writes a string and reads one back,
             * which matches what onTransact writes for each code.
             */
            private String call(int code, String arg, boolean hasArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArg) {
                        data.writeString(arg);
                    }
                    // Flag 0 makes this a blocking two-way call, so the caller waits until the
                    // other process replies.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the serving side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    return hasArg ? reply.readString() : null;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
