package com.huawei.controlcenter.devicelist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.model.DeviceState;

/**
 * Service calls keyed by the caller's package name and a session id. Each returns an int produced
 * by the implementation, and the proxy passes it back unchanged.
 */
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
         * The codes follow neither declaration order nor alphabetical order (register is 1,
         * authReq is 6). Each proxy method must send the same number its stub case handles.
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

        /**
         * Same-process binders return the local service directly, so arguments are not copied
         * through a parcel. Other binders get a proxy, and null gives null.
         */
        public static IDeviceListService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IDeviceListService) {
                return (IDeviceListService) iInterface;
            }
            return new DeviceListServiceProxy(iBinder);
        }

        public static IDeviceListService getDefaultImpl() {
            return DeviceListServiceProxy.defaultImpl;
        }

        /**
         * Only the first non-null default is kept. After that the method returns false.
         */
        public static boolean setDefaultImpl(IDeviceListService iDeviceListService) {
            if (DeviceListServiceProxy.defaultImpl == null && iDeviceListService != null) {
                DeviceListServiceProxy.defaultImpl = iDeviceListService;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int n, Parcel parcel, Parcel reply, int n2) throws RemoteException {
            // The interface-query code is checked before the switch and replied to with the
            // descriptor alone, with no exception header.
            if (n != 1598968902) {
                int result;
                switch (n) {
                    default: {
                        return super.onTransact(n, parcel, reply, n2);
                    }
                    case 6: {
                        parcel.enforceInterface(DESCRIPTOR);
                        // Here n holds the returned status. Arguments are read in the order the
                        // proxy wrote them: package name, then the callback binder, which becomes
                        // null if a null binder was sent.
                        n = this.authReq(parcel.readString(), IAuthCallback.Stub.asInterface(parcel.readStrongBinder()));
                        // The reply layout is the exception header followed by the int status. The
                        // proxy reads them with readException then readInt in that order.
                        reply.writeNoException();
                        reply.writeInt(n);
                        return true;
                    }
                    case 5: {
                        parcel.enforceInterface(DESCRIPTOR);
                        n = this.dismissDeviceList(parcel.readString(), parcel.readString());
                        reply.writeNoException();
                        reply.writeInt(n);
                        return true;
                    }
                    case 4: {
                        parcel.enforceInterface(DESCRIPTOR);
                        String packageName = parcel.readString();
                        String sessionId = parcel.readString();
                        // A 0 flag gives a null filter. Otherwise the DeviceFilter body follows
                        // and is read by its CREATOR.
                        DeviceFilter deviceFilter = parcel.readInt() != 0 ? DeviceFilter.CREATOR.createFromParcel(parcel) : null;
                        result = this.showDeviceList(packageName, sessionId, deviceFilter);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 3: {
                        parcel.enforceInterface(DESCRIPTOR);
                        String packageName = parcel.readString();
                        String sessionId = parcel.readString();
                        // Same presence-flag rule as the filter. A 0 means the service receives a
                        // null DeviceState.
                        DeviceState deviceState = parcel.readInt() != 0 ? DeviceState.CREATOR.createFromParcel(parcel) : null;
                        result = this.updateConnectStatus(packageName, sessionId, deviceState);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 2: {
                        parcel.enforceInterface(DESCRIPTOR);
                        n = this.unregister(parcel.readString(), parcel.readString());
                        reply.writeNoException();
                        reply.writeInt(n);
                        return true;
                    }
                    // Case 1 has no body and falls out of the switch into the register handling
                    // below. A new case added after it needs its own block, or case 1 would run
                    // that instead.
                    case 1: 
                }
                parcel.enforceInterface(DESCRIPTOR);
                // Order matters: package name, session id, then the callback binder, exactly as
                // register's proxy writes them.
                n = this.register(parcel.readString(), parcel.readString(), IConnectCallback.Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(n);
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class DeviceListServiceProxy implements IDeviceListService {
            public static IDeviceListService defaultImpl;
            private IBinder remote;

            DeviceListServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public int authReq(String packageName, IAuthCallback iAuthCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    // A null callback is sent as a null binder, and the stub's asInterface turns
                    // it back into null.
                    IBinder iBinder = iAuthCallback != null ? iAuthCallback.asBinder() : null;
                    parcel.writeStrongBinder(iBinder);
                    // The default is used only when transact returns false and a default has been
                    // set. Its result is returned in place of a remote one.
                    if (!this.remote.transact(6, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        int result = Stub.getDefaultImpl().authReq(packageName, iAuthCallback);
                        return result;
                    }
                    // A remote exception is rethrown here before the status is read, so the
                    // readInt below runs only for a normal reply.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int dismissDeviceList(String packageName, String sessionId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    parcel.writeString(sessionId);
                    if (!this.remote.transact(5, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        int result = Stub.getDefaultImpl().dismissDeviceList(packageName, sessionId);
                        return result;
                    }
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int register(String packageName, String sessionId, IConnectCallback iConnectCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    parcel.writeString(sessionId);
                    IBinder iBinder = iConnectCallback != null ? iConnectCallback.asBinder() : null;
                    parcel.writeStrongBinder(iBinder);
                    if (!this.remote.transact(1, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        int result = Stub.getDefaultImpl().register(packageName, sessionId, iConnectCallback);
                        return result;
                    }
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int showDeviceList(String packageName, String sessionId, DeviceFilter deviceFilter) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    parcel.writeString(sessionId);
                    // Writes 1 and then the filter body, or a lone 0 for null. This must mirror
                    // the flag check in the stub's case 4.
                    if (deviceFilter != null) {
                        parcel.writeInt(1);
                        deviceFilter.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.remote.transact(4, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        int result = Stub.getDefaultImpl().showDeviceList(packageName, sessionId, deviceFilter);
                        return result;
                    }
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int unregister(String packageName, String sessionId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    parcel.writeString(sessionId);
                    if (!this.remote.transact(2, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        int result = Stub.getDefaultImpl().unregister(packageName, sessionId);
                        return result;
                    }
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int updateConnectStatus(String packageName, String sessionId, DeviceState deviceState) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(packageName);
                    parcel.writeString(sessionId);
                    // Writes 1 and then the state body, or just 0. This pairs with the flag check
                    // in case 3.
                    if (deviceState != null) {
                        parcel.writeInt(1);
                        deviceState.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.remote.transact(3, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        int result = Stub.getDefaultImpl().updateConnectStatus(packageName, sessionId, deviceState);
                        return result;
                    }
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally {
                    // The reply and request parcels are recycled on return and on exception.
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Every call returns 0 and asBinder returns null. It can be passed to setDefaultImpl as the
     * fallback.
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
