/*
 * Defines a Binder callback that delivers a list of DetectedDevice objects across processes. A
 * receiver subclasses Stub and implements onDeviceChanged, and onTransact unpacks incoming
 * transaction 1 into a typed list before calling it. A sender turns an IBinder into an
 * IDetectCallback with asInterface. That gives the local object when it lives in the same process,
 * or else a proxy that writes the interface token and list into a Parcel and calls transact. A
 * process-wide fallback, set once through setDefaultImpl, handles proxy calls whose transact
 * returns false.
 */
package com.huawei.controlcenter.detect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.detect.model.DetectedDevice;

import java.util.List;

/**
 * 设备发现回调
 */
public interface IDetectCallback extends IInterface {

    /**
     * 自定义生成IDetectCallback的stub类
     */
    abstract class Stub extends Binder implements IDetectCallback {
        /**
         * Interface token that the proxy writes first and enforceInterface checks on receipt; both
         * sides must use the same string or the call throws.
         */
        private static final String DESCRIPTOR = "com.huawei.controlcenter.detect.IDetectCallback";
        /**
         * Transaction code shared by the proxy's transact call and the switch in onTransact.
         */
        static final int TRANSACTION_onDeviceChanged = 1;

        /**
         * 构造方法
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 创建IDetectCallback对象
         *
         * @param obj IBinder
         * @return IDetectCallback
         */
        public static IDetectCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so it is returned directly
            // and calls become plain method calls.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDetectCallback) {
                return (IDetectCallback) iin;
            }
            // Otherwise each call is marshalled across the process boundary by a proxy.
            return new DetectCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceChanged:
                    // Rejects a parcel whose token differs from DESCRIPTOR before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list written by writeTypedList in the proxy; a null list written
                    // by the sender comes back as null.
                    List<DetectedDevice> _arg0 = data.createTypedArrayList(DetectedDevice.CREATOR);
                    this.onDeviceChanged(_arg0);
                    // Marks success so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * 获取默认IDetectCallback实现
         *
         * @return IDetectCallback
         */
        public static IDetectCallback getDefaultImpl() {
            return DetectCallbackProxy.sDefaultImpl;
        }

        /**
         * setDefaultImpl
         *
         * @param defaultImpl IDetectCallback
         * @return boolean
         */
        public static boolean setDefaultImpl(IDetectCallback defaultImpl) {
            // Only the first non-null value is kept; later calls return false and leave it
            // unchanged.
            if (DetectCallbackProxy.sDefaultImpl == null && defaultImpl != null) {
                DetectCallbackProxy.sDefaultImpl = defaultImpl;
                return true;
            }
            return false;
        }

        private static class DetectCallbackProxy implements IDetectCallback {
            private IBinder mRemote;

            DetectCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDeviceChanged(List<DetectedDevice> devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(devices);
                    boolean _status = this.mRemote.transact(TRANSACTION_onDeviceChanged, _data, _reply, 0);
                    // When transact returns false and a fallback is set, the fallback receives the
                    // same list; otherwise readException rethrows any exception recorded in the
                    // reply.
                    if (!_status && IDetectCallback.Stub.getDefaultImpl() != null) {
                        IDetectCallback.Stub.getDefaultImpl().onDeviceChanged(devices);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared fallback, read by getDefaultImpl and written once by setDefaultImpl.
             */
            public static IDetectCallback sDefaultImpl;
        }
    }

    /**
     * DetectCallbackProxy的数据回调函数
     *
     * @param devices List<DetectedDevice>
     * @throws RemoteException RemoteException
     */
    void onDeviceChanged(List<DetectedDevice> devices) throws RemoteException;

    /**
     * 实现IDetectCallback接口的默认类
     */
    class Default implements IDetectCallback {
        /**
         * Ignores the list; asBinder returns null, so this object is tied to no binder.
         */
        @Override
        public void onDeviceChanged(List<DetectedDevice> devices) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
