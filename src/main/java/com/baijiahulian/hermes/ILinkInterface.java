/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: ILinkInterface.aidl
 */
package com.baijiahulian.hermes;

/**
 * Offered by BJIMLinkService to LinkServiceProxy: posts requests over the WebSocket and registers
 * the callback that receives the server's frames.
 */
public interface ILinkInterface extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.baijiahulian.hermes.ILinkInterface {
        /**
         * Interface token that every proxy call writes first and that onTransact checks with
         * enforceInterface, so both processes must use this same string or the call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.baijiahulian.hermes.ILinkInterface";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface find it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.baijiahulian.hermes.ILinkInterface interface,
         * generating a proxy if needed.
         */
        public static com.baijiahulian.hermes.ILinkInterface asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface rather than a proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the stub itself, so calls run directly with no
            // parceling; otherwise the binder is wrapped in a Proxy that marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.baijiahulian.hermes.ILinkInterface))) {
                return ((com.baijiahulian.hermes.ILinkInterface) iin);
            }
            return new com.baijiahulian.hermes.ILinkInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the token, without checking
                    // the incoming parcel.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_postRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in the order Proxy.postRequest wrote them (messageType,
                    // params, requestId); changing either side alone swaps the values.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.postRequest(_arg0, _arg1, _arg2);
                    // Marks the reply as successful so that readException on the proxy side
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerServerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.baijiahulian.hermes.ILinkCallback _arg0;
                    // The callback arrives as a binder and is turned back into an ILinkCallback,
                    // local or proxied; a null binder gives a null callback.
                    _arg0 = com.baijiahulian.hermes.ILinkCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerServerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterServerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.baijiahulian.hermes.ILinkCallback _arg0;
                    _arg0 = com.baijiahulian.hermes.ILinkCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterServerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half: each method takes two pooled parcels, writes the token and then the
         * arguments, makes a blocking transact and recycles both parcels.
         */
        private static class Proxy implements com.baijiahulian.hermes.ILinkInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void postRequest(java.lang.String messageType, java.lang.String params, java.lang.String requestId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(messageType);
                    _data.writeString(params);
                    _data.writeString(requestId);
                    // Flags 0 make this a two-way call, so the caller blocks until the service's
                    // onTransact has finished.
                    mRemote.transact(Stub.TRANSACTION_postRequest, _data, _reply, 0);
                    // Rethrows on this side any exception that the service recorded in the reply.
                    _reply.readException();
                } finally {
                    // Runs in finally, so the pooled parcels are returned even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerServerCallback(com.baijiahulian.hermes.ILinkCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub turns back into
                    // null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerServerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterServerCallback(com.baijiahulian.hermes.ILinkCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterServerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes shared by Proxy and onTransact; both processes must number the methods
         * the same way, here FIRST_CALL_TRANSACTION plus 0, 1 and 2.
         */
        static final int TRANSACTION_postRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerServerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterServerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void postRequest(java.lang.String messageType, java.lang.String params, java.lang.String requestId) throws android.os.RemoteException;

    public void registerServerCallback(com.baijiahulian.hermes.ILinkCallback callback) throws android.os.RemoteException;

    public void unregisterServerCallback(com.baijiahulian.hermes.ILinkCallback callback) throws android.os.RemoteException;
}
