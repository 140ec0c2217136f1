/*
 * Lets one process show or dismiss a camera device list and register dialog status callbacks in
 * another process through a Binder interface. A caller passes a binder to Stub.asInterface and
 * gets back either the same-process Stub object or a CameraRegisterServiceProxy that writes each
 * call into a Parcel and sends it with transact. On the receiving side, Stub.onTransact reads the
 * arguments in the same order they were written, calls the subclass's method and writes back an
 * exception marker and any result. When transact returns false, the proxy uses the one
 * process-wide default implementation if one has been set, and otherwise reads the reply as usual.
 */
package com.huawei.controlcenter.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICameraRegisterService extends IInterface {
    void dismissDeviceList() throws RemoteException;

    void registerDialogStatusCallback(ICameraDialogCallback iCameraDialogCallback) throws RemoteException;

    boolean showDeviceList(boolean showSuperTerminal, String operation) throws RemoteException;

    void unregisterDialogStatusCallback(ICameraDialogCallback iCameraDialogCallback) throws RemoteException;

    /**
     * Base class for the service side: a subclass implements the four methods and receives them
     * through onTransact, while the static helpers give callers a proxy or the local object.
     */
    public static abstract class Stub extends Binder implements ICameraRegisterService {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.camera.ICameraRegisterService";
        /**
         * The proxy passes these codes to transact and onTransact dispatches on them. They must
         * match the other process's numbering, or calls reach the wrong method.
         */
        static final int TRANSACTION_dismissDeviceList = 2;
        static final int TRANSACTION_registerDialogStatusCallback = 3;
        static final int TRANSACTION_showDeviceList = 1;
        static final int TRANSACTION_unregisterDialogStatusCallback = 4;

        /**
         * Client side for a remote binder: each call writes the descriptor token and arguments,
         * blocks in transact (flags 0), then rethrows any remote exception and reads the result.
         */
        private static class CameraRegisterServiceProxy implements ICameraRegisterService {
            /**
             * Static and shared by every proxy in the process; it stays null until setDefaultImpl
             * succeeds.
             */
            public static ICameraRegisterService sDefaultImpl;
            private IBinder mRemote;

            CameraRegisterServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean showDeviceList(boolean showSuperTerminal, String operation) throws RemoteException {
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(showSuperTerminal ? 1 : 0);
                    _data.writeString(operation);
                    // If transact returns false and a default implementation is set, the call goes
                    // to that object instead; with no default, the reply is read even after a
                    // false return.
                    if (this.mRemote.transact(Stub.TRANSACTION_showDeviceList, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Mirrors the writeInt in onTransact: 0 reads as false and any other value
                        // as true, for example 1 gives true.
                        if (_reply.readInt() == 0) {
                            _result = false;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().showDeviceList(showSuperTerminal, operation);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void dismissDeviceList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_dismissDeviceList, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().dismissDeviceList();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerDialogStatusCallback(ICameraDialogCallback cb) throws RemoteException {
                IBinder callbackBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder; on the other side
                    // asInterface(null) turns it back into null.
                    if (cb != null) {
                        callbackBinder = cb.asBinder();
                    }
                    _data.writeStrongBinder(callbackBinder);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerDialogStatusCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerDialogStatusCallback(cb);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterDialogStatusCallback(ICameraDialogCallback cb) throws RemoteException {
                IBinder callbackBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (cb != null) {
                        callbackBinder = cb.asBinder();
                    }
                    _data.writeStrongBinder(callbackBinder);
                    if (this.mRemote.transact(Stub.TRANSACTION_unregisterDialogStatusCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterDialogStatusCallback(cb);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface lets queryLocalInterface return this object, so a caller in the same
         * process calls it directly instead of going through Parcels.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it implements this interface, and
         * otherwise a new proxy around the binder.
         */
        public static ICameraRegisterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICameraRegisterService)) {
                return new CameraRegisterServiceProxy(obj);
            }
            return (ICameraRegisterService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean showSuperTerminal;
            switch (code) {
                case TRANSACTION_showDeviceList:
                    // enforceInterface checks the token the proxy wrote first, so a parcel written
                    // for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The int written for the boolean must be read before the string, in the same
                    // order the proxy wrote them; a nonzero value counts as true.
                    if (data.readInt() != 0) {
                        showSuperTerminal = true;
                    } else {
                        showSuperTerminal = false;
                    }
                    boolean _result = showDeviceList(showSuperTerminal, data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_dismissDeviceList:
                    data.enforceInterface(DESCRIPTOR);
                    dismissDeviceList();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerDialogStatusCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerDialogStatusCallback(ICameraDialogCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterDialogStatusCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterDialogStatusCallback(ICameraDialogCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query without checking a token, so tools can ask
                // which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any code not handled here goes to Binder's own handling, which declines
                    // unknown codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static ICameraRegisterService getDefaultImpl() {
            return CameraRegisterServiceProxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; a second call or a null argument leaves
         * the current value unchanged and returns false.
         */
        public static boolean setDefaultImpl(ICameraRegisterService impl) {
            if (CameraRegisterServiceProxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            CameraRegisterServiceProxy.sDefaultImpl = impl;
            return true;
        }
    }

    /**
     * No-op implementation: showDeviceList reports false, the other calls do nothing, and asBinder
     * returns null, so it can be passed to setDefaultImpl.
     */
    class Default implements ICameraRegisterService {
        public boolean showDeviceList(boolean showSuperTerminal, String operation) throws RemoteException {
            return false;
        }

        public void dismissDeviceList() throws RemoteException {
        }

        public void registerDialogStatusCallback(ICameraDialogCallback cb) throws RemoteException {
        }

        public void unregisterDialogStatusCallback(ICameraDialogCallback cb) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
