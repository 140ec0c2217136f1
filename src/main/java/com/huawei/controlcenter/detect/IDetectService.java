/*
 * Exposes starting and stopping device detection as a Binder service with two transactions. A
 * client gets an IDetectService from an IBinder with asInterface, then calls startDetect with a
 * device-type string and an IDetectCallback. The callback's binder travels in the parcel, so the
 * service can later push results through onDeviceChanged; stopDetect sends only the type string.
 * On the service side, onTransact verifies the token, reads the arguments in the order the proxy
 * wrote them and calls the subclass's implementation. It then writes an int result after the
 * no-exception marker. A fallback, set once with setDefaultImpl, answers proxy calls whose
 * transact returns false.
 */
package com.huawei.controlcenter.detect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 设备发现服务对外接口
 */
public interface IDetectService extends IInterface {

    /**
     * 自定义Stub类
     */
    abstract class Stub extends Binder implements IDetectService {
        /**
         * Token that the proxy writes first and enforceInterface checks; a mismatch throws on the
         * service side.
         */
        private static final String DESCRIPTOR = "com.huawei.controlcenter.detect.IDetectService";
        /**
         * Codes 1 and 2 must match between the proxy's transact calls and the onTransact switch.
         */
        static final int TRANSACTION_startDetect = 1;
        static final int TRANSACTION_stopDetect = 2;

        public Stub() {
            // Registers this object so that asInterface in the same process returns it without a
            // proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 创建IDetectService对象
         *
         * @param obj IBinder
         * @return IDetectService
         */
        public static IDetectService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // On a local hit, calls go straight to the Stub subclass.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDetectService) {
                return (IDetectService) iin;
            }
            // For a remote binder, every call is marshalled by the proxy.
            return new DetectServiceProxy(obj);
        }

        /**
         * 获取IBinder对象
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startDetect:
                    // Reads a string and then a binder, mirroring the write order in the proxy's
                    // startDetect.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Turns the received binder back into a callback: a null binder yields null,
                    // and a binder from another process yields a callback proxy.
                    IDetectCallback _arg1 = IDetectCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.startDetect(_arg0, _arg1);
                    // Status is written before the result so that the proxy's readException runs
                    // before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_stopDetect:
                    // Same token check as startDetect, but only the type string follows, with no
                    // callback.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg = data.readString();
                    int _result2 = this.stopDetect(_arg);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * 获取默认IDetectService对象实现
         *
         * @return IDetectService
         */
        public static IDetectService getDefaultImpl() {
            return DetectServiceProxy.sDefaultImpl;
        }

        /**
         * 设置默认IDetectService对象
         *
         * @param impl IDetectService
         * @return 是否设置成功
         */
        public static boolean setDefaultImpl(IDetectService impl) {
            // Accepts only the first non-null implementation; it returns false when one is already
            // set or impl is null.
            if (DetectServiceProxy.sDefaultImpl == null && impl != null) {
                DetectServiceProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Holds the remote binder; each method writes the token and arguments, calls transact,
         * then reads the status followed by an int.
         */
        private static class DetectServiceProxy implements IDetectService {
            private IBinder mRemote;

            DetectServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int startDetect(String deviceTypes, IDetectCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceTypes);
                    // A null callback is sent as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_startDetect, _data, _reply, 0);
                    // When transact returns false and a fallback is set, the fallback's result is
                    // returned instead of reading the reply.
                    if (!_status && IDetectService.Stub.getDefaultImpl() != null) {
                        _result = IDetectService.Stub.getDefaultImpl().startDetect(deviceTypes, callback);
                        return _result;
                    } else {
                        // Rethrows any exception the service recorded in the reply before the int
                        // is read.
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }
                } finally {
                    // The finally block also recycles on the early returns above.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopDetect(String deviceTypes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceTypes);
                    boolean _status = this.mRemote.transact(TRANSACTION_stopDetect, _data, _reply, 0);
                    // Same fallback rule as startDetect.
                    if (!_status && IDetectService.Stub.getDefaultImpl() != null) {
                        _result = IDetectService.Stub.getDefaultImpl().stopDetect(deviceTypes);
                        return _result;
                    } else {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Process-wide fallback, kept in the proxy class and reached through the Stub's static
             * accessors.
             */
            public static IDetectService sDefaultImpl;
        }
    }

    /**
     * 启动发现
     *
     * @param deviceTypes 设备类型
     * @param callback    {@link IDetectCallback}
     * @return 启动发现错误码
     * @throws RemoteException RemoteException
     */
    int startDetect(String deviceTypes, IDetectCallback callback) throws RemoteException;

    /**
     * 停止发现
     *
     * @param deviceTypes 设备类型
     * @return 停止发现错误码
     * @throws RemoteException RemoteException
     */
    int stopDetect(String deviceTypes) throws RemoteException;

    /**
     * Default
     */
    class Default implements IDetectService {

        @Override
        public int startDetect(String deviceTypes, IDetectCallback callback) throws RemoteException {
            // Both calls return 0 and do nothing else.
            return 0;
        }

        @Override
        public int stopDetect(String deviceTypes) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
