package com.huawei.controlcenter.featureability.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;

/**
 * Binder interface of the FA transfer service (FeatureAbilityRegisterService): an app asks for
 * authorisation, registers an activity with its connect callback, shows the device list and
 * reports the connection state of a device. The transaction codes are the API numbers the service
 * reports for each call (authReq 1, register 2, showDeviceList 3, updateConnectStatus 4,
 * unregister 5).
 */
public interface IRemoteRegisterService extends IInterface {
    /**
     * Asks for authorisation; the result comes through the callback.
     *
     * @param pkgName  caller package
     * @param callback result callback
     * @return true if the request was accepted
     * @throws RemoteException on a binder failure
     */
    boolean authReq(String pkgName, IAuthCallback callback) throws RemoteException;

    /**
     * Registers an activity.
     *
     * @param pkgName         caller package
     * @param token           activity token
     * @param extras          extra parameters, may be null
     * @param connectCallback connect callback
     * @return a positive token, or a negative error code
     * @throws RemoteException on a binder failure
     */
    int register(String pkgName, IBinder token, ExtraParams extras, IConnectCallback connectCallback)
        throws RemoteException;

    /**
     * Shows the device list for a registered activity.
     *
     * @param hashToken token from register
     * @param extras    extra parameters, may be null
     * @return true if shown
     * @throws RemoteException on a binder failure
     */
    boolean showDeviceList(int hashToken, ExtraParams extras) throws RemoteException;

    /**
     * Unregisters an activity.
     *
     * @param token token from register
     * @return true if unregistered
     * @throws RemoteException on a binder failure
     */
    boolean unregister(int token) throws RemoteException;

    /**
     * Reports the connection state of a device.
     *
     * @param token    token from register
     * @param deviceId device id
     * @param status   DeviceConnectState value
     * @return true if taken
     * @throws RemoteException on a binder failure
     */
    boolean updateConnectStatus(int token, String deviceId, int status) throws RemoteException;

    /**
     * Service side of the interface.
     */
    abstract class Stub extends Binder implements IRemoteRegisterService {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.featureability.sdk.IRemoteRegisterService";

        static final int TRANSACTION_authReq = 1;

        static final int TRANSACTION_register = 2;

        static final int TRANSACTION_showDeviceList = 3;

        static final int TRANSACTION_updateConnectStatus = 4;

        static final int TRANSACTION_unregister = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the service
         */
        public static IRemoteRegisterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteRegisterService) {
                return (IRemoteRegisterService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_authReq || code > TRANSACTION_unregister) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_authReq: {
                    boolean result = authReq(data.readString(), IAuthCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_register: {
                    String pkgName = data.readString();
                    IBinder token = data.readStrongBinder();
                    ExtraParams extras = data.readInt() != 0 ? ExtraParams.CREATOR.createFromParcel(data) : null;
                    IConnectCallback callback = IConnectCallback.Stub.asInterface(data.readStrongBinder());
                    int result = register(pkgName, token, extras, callback);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_showDeviceList: {
                    int hashToken = data.readInt();
                    ExtraParams extras = data.readInt() != 0 ? ExtraParams.CREATOR.createFromParcel(data) : null;
                    boolean result = showDeviceList(hashToken, extras);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateConnectStatus: {
                    boolean result = updateConnectStatus(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default: {
                    boolean result = unregister(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
        }

        private static class Proxy implements IRemoteRegisterService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean authReq(String pkgName, IAuthCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(pkgName);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return call(TRANSACTION_authReq, data) != 0;
            }

            @Override
            public int register(String pkgName, IBinder token, ExtraParams extras, IConnectCallback connectCallback)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(pkgName);
                data.writeStrongBinder(token);
                writeExtras(data, extras);
                data.writeStrongBinder(connectCallback != null ? connectCallback.asBinder() : null);
                return call(TRANSACTION_register, data);
            }

            @Override
            public boolean showDeviceList(int hashToken, ExtraParams extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(hashToken);
                writeExtras(data, extras);
                return call(TRANSACTION_showDeviceList, data) != 0;
            }

            @Override
            public boolean unregister(int token) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(token);
                return call(TRANSACTION_unregister, data) != 0;
            }

            @Override
            public boolean updateConnectStatus(int token, String deviceId, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(token);
                data.writeString(deviceId);
                data.writeInt(status);
                return call(TRANSACTION_updateConnectStatus, data) != 0;
            }

            private static void writeExtras(Parcel data, ExtraParams extras) {
                if (extras == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    extras.writeToParcel(data, 0);
                }
            }

            /**
             * Sends the call, rethrows a remote exception and returns the int answer. Both parcels
             * are recycled.
             */
            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Service that accepts nothing.
     */
    class Default implements IRemoteRegisterService {
        @Override
        public boolean authReq(String pkgName, IAuthCallback callback) {
            return false;
        }

        @Override
        public int register(String pkgName, IBinder token, ExtraParams extras, IConnectCallback connectCallback) {
            return 0;
        }

        @Override
        public boolean showDeviceList(int hashToken, ExtraParams extras) {
            return false;
        }

        @Override
        public boolean unregister(int token) {
            return false;
        }

        @Override
        public boolean updateConnectStatus(int token, String deviceId, int status) {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
