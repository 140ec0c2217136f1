/*
 * Defines the binder service a client uses to request authorization, register a session with a
 * connection callback, show or dismiss a device list, report a device's connection state and
 * unregister. Each call returns an int. The proxy writes the interface token and the arguments in
 * parameter order into a parcel and transacts a fixed code. The Stub's onTransact checks the
 * token, reads the arguments back in the same order, calls the local implementation, and writes a
 * no-exception header followed by the int. Callback arguments travel as binders and are rewrapped
 * on the Stub side by the callback interfaces' asInterface. Nullable parcelables are preceded by a
 * 1 or 0 presence flag. A static default implementation, set once, answers only when the remote
 * reports a code as unhandled.
 */
package com.huawei.controlcenter.devicelist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.model.DeviceState;

public interface IDeviceListService extends IInterface {
    int authReq(String packageName, IAuthCallback iAuthCallback) throws RemoteException;

    int dismissDeviceList(String packageName, String sessionId) throws RemoteException;

    int register(String packageName, String sessionId, IConnectCallback iConnectCallback) throws RemoteException;

    int showDeviceList(String packageName, String sessionId, DeviceFilter deviceFilter) throws RemoteException;

    int unregister(String packageName, String sessionId) throws RemoteException;

    int updateConnectStatus(String packageName, String sessionId, DeviceState deviceState) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceListService {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.devicelist.IDeviceListService";
        /**
         * These codes do not follow the order in which the methods are declared. Both ends
         * dispatch by the numbers alone, so renumbering breaks any peer that still uses the old
         * values.
         */
        static final int TRANSACTION_authReq = 6;
        static final int TRANSACTION_dismissDeviceList = 5;
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_showDeviceList = 4;
        static final int TRANSACTION_unregister = 2;
        static final int TRANSACTION_updateConnectStatus = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceListService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the service's own process this returns the Stub itself, so calls skip
            // parceling. A binder from another process is wrapped in a proxy.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IDeviceListService) {
                return (IDeviceListService) localInterface;
            }
            return new DeviceListServiceProxy(binder);
        }

        public static IDeviceListService getDefaultImpl() {
            return DeviceListServiceProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(IDeviceListService impl) {
            // The first non-null implementation wins, and later calls return false without
            // replacing it.
            if (DeviceListServiceProxy.defaultImpl == null && impl != null) {
                DeviceListServiceProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered first with the bare descriptor. Every other code
            // goes through the switch.
            if (code != INTERFACE_TRANSACTION) {
                int result;
                switch (code) {
                    default: {
                        // Unknown codes, for example 7, are handed to Binder's own onTransact.
                        return super.onTransact(code, data, reply, flags);
                    }
                    case TRANSACTION_authReq: {
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the order the proxy wrote them: package name, then
                        // the callback binder, which becomes null if a null binder was sent.
                        result = this.authReq(data.readString(), IAuthCallback.Stub.asInterface(data.readStrongBinder()));
                        // The no-exception header must come before the result so that the proxy's
                        // readException consumes it before readInt.
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_dismissDeviceList: {
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates the two reads left to right, so the first string becomes
                        // packageName and the second becomes sessionId, matching the proxy's write
                        // order.
                        result = this.dismissDeviceList(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_showDeviceList: {
                        data.enforceInterface(DESCRIPTOR);
                        String packageName = data.readString();
                        String sessionId = data.readString();
                        // Reading the flag first keeps the stream aligned. Only when the flag is
                        // nonzero are the filter's fields consumed; otherwise showDeviceList
                        // receives null.
                        DeviceFilter deviceFilter = data.readInt() != 0 ? DeviceFilter.CREATOR.createFromParcel(data) : null;
                        result = this.showDeviceList(packageName, sessionId, deviceFilter);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_updateConnectStatus: {
                        data.enforceInterface(DESCRIPTOR);
                        String packageName = data.readString();
                        String sessionId = data.readString();
                        // This uses the same presence-flag rule as the filter, with
                        // DeviceState.CREATOR rebuilding the state.
                        DeviceState deviceState = data.readInt() != 0 ? DeviceState.CREATOR.createFromParcel(data) : null;
                        result = this.updateConnectStatus(packageName, sessionId, deviceState);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_unregister: {
                        data.enforceInterface(DESCRIPTOR);
                        result = this.unregister(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // This case has no body. Code 1 leaves the switch and reaches the register
                    // handling below, while every other listed case returns inside its own block.
                    case TRANSACTION_register: 
                }
                data.enforceInterface(DESCRIPTOR);
                // The connection callback is read last because the proxy writes it after both
                // strings. A null binder yields a null callback.
                result = this.register(data.readString(), data.readString(), IConnectCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class DeviceListServiceProxy implements IDeviceListService {
            /**
             * This field is shared by every proxy of this interface and is set through
             * Stub.setDefaultImpl.
             */
            public static IDeviceListService defaultImpl;
            private IBinder remote;

            DeviceListServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int authReq(String packageName, IAuthCallback iAuthCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // A Stub-based callback hands over itself, while a proxy hands over the remote
                    // binder it wraps. Null is written as a null binder, which the Stub turns back
                    // into a null callback.
                    IBinder callbackBinder = iAuthCallback != null ? iAuthCallback.asBinder() : null;
                    data.writeStrongBinder(callbackBinder);
                    // If the remote leaves the code unhandled and a default is set, the default's
                    // result is returned. Otherwise readException rethrows any exception the Stub
                    // reported before the int is read.
                    if (!this.remote.transact(Stub.TRANSACTION_authReq, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().authReq(packageName, iAuthCallback);
                    }
                    reply.readException();
                    // The int has to be read here, before the finally block recycles the reply.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int dismissDeviceList(String packageName, String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(sessionId);
                    if (!this.remote.transact(Stub.TRANSACTION_dismissDeviceList, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().dismissDeviceList(packageName, sessionId);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int register(String packageName, String sessionId, IConnectCallback iConnectCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(sessionId);
                    // This follows the same binder-passing rule as authReq. The service can later
                    // call connect and disconnect on the binder sent here.
                    IBinder callbackBinder = iConnectCallback != null ? iConnectCallback.asBinder() : null;
                    data.writeStrongBinder(callbackBinder);
                    if (!this.remote.transact(Stub.TRANSACTION_register, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().register(packageName, sessionId, iConnectCallback);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int showDeviceList(String packageName, String sessionId, DeviceFilter deviceFilter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(sessionId);
                    // For example, showDeviceList("pkg", "s1", null) writes the token, "pkg", "s1"
                    // and 0. With a filter, it writes 1 followed by the filter's own fields, in
                    // the order the Stub reads them.
                    if (deviceFilter != null) {
                        data.writeInt(1);
                        deviceFilter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_showDeviceList, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().showDeviceList(packageName, sessionId, deviceFilter);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unregister(String packageName, String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(sessionId);
                    if (!this.remote.transact(Stub.TRANSACTION_unregister, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregister(packageName, sessionId);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int updateConnectStatus(String packageName, String sessionId, DeviceState deviceState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(sessionId);
                    // This mirrors the showDeviceList layout, so the Stub's flag check before the
                    // state stays in step with the bytes.
                    if (deviceState != null) {
                        data.writeInt(1);
                        deviceState.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_updateConnectStatus, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateConnectStatus(packageName, sessionId, deviceState);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    // Recycling both parcels in finally covers normal returns, the default path
                    // and thrown exceptions alike.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method returns 0 without side effects, and asBinder returns null.
     */
    public static class Default implements IDeviceListService {
        @Override
        public int authReq(String packageName, IAuthCallback iAuthCallback) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int dismissDeviceList(String packageName, String sessionId) throws RemoteException {
            return 0;
        }

        @Override
        public int register(String packageName, String sessionId, IConnectCallback iConnectCallback) throws RemoteException {
            return 0;
        }

        @Override
        public int showDeviceList(String packageName, String sessionId, DeviceFilter deviceFilter) throws RemoteException {
            return 0;
        }

        @Override
        public int unregister(String packageName, String sessionId) throws RemoteException {
            return 0;
        }

        @Override
        public int updateConnectStatus(String packageName, String sessionId, DeviceState deviceState) throws RemoteException {
            return 0;
        }
    }

}
