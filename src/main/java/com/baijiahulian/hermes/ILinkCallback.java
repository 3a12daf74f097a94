/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: ILinkCallback.aidl
 */
package com.baijiahulian.hermes;

/**
 * Called back by BJIMLinkService (the WebSocket side) into LinkServiceProxy.
 */
public interface ILinkCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.baijiahulian.hermes.ILinkCallback {
        private static final java.lang.String DESCRIPTOR = "com.baijiahulian.hermes.ILinkCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.baijiahulian.hermes.ILinkCallback interface,
         * generating a proxy if needed.
         */
        public static com.baijiahulian.hermes.ILinkCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.baijiahulian.hermes.ILinkCallback))) {
                return ((com.baijiahulian.hermes.ILinkCallback) iin);
            }
            return new com.baijiahulian.hermes.ILinkCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_handleServerResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.handleServerResponse(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleRequestFail: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    this.handleRequestFail(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.baijiahulian.hermes.ILinkCallback {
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
            public void handleServerResponse(java.lang.String messageType, java.lang.String requestId, java.lang.String response) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(messageType);
                    _data.writeString(requestId);
                    _data.writeString(response);
                    mRemote.transact(Stub.TRANSACTION_handleServerResponse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleRequestFail(java.lang.String requestId, java.lang.String params, int errorCode, java.lang.String errorMsg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestId);
                    _data.writeString(params);
                    _data.writeInt(errorCode);
                    _data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_handleRequestFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_handleServerResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_handleRequestFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void handleServerResponse(java.lang.String messageType, java.lang.String requestId, java.lang.String response) throws android.os.RemoteException;

    public void handleRequestFail(java.lang.String requestId, java.lang.String params, int errorCode, java.lang.String errorMsg) throws android.os.RemoteException;
}
