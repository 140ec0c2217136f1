/*
 * Stand-in for the speaker-scan service's binder interface (used by SpeakerScanServiceUtil); the
 * service is the stand-in com.huawei.hilink.framework.controlcenter.data.scandevice.SpeakerScanService.
 */
package speaker.scan.remote.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the speaker-scan service.
 */
public interface ISpeakerScanService extends IInterface {
    /**
     * Starts a scan for speakers, in the background when isBackScan.
     */
    void scanDevice(boolean isBackScan) throws RemoteException;

    /**
     * Forgets a scanned speaker.
     */
    void deleteDevice(String deviceId) throws RemoteException;

    /**
     * Stops the scan.
     */
    void stopScan() throws RemoteException;

    /**
     * Receiving side of the interface.
     */
    abstract class Stub extends Binder implements ISpeakerScanService {
        private static final String DESCRIPTOR = "speaker.scan.remote.service.aidl.ISpeakerScanService";

        static final int TRANSACTION_scanDevice = 1;

        static final int TRANSACTION_deleteDevice = 2;

        static final int TRANSACTION_stopScan = 3;

        /**
         * Attaches this object as the local interface of its binder.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy; null for null.
         */
        public static ISpeakerScanService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISpeakerScanService) {
                return (ISpeakerScanService) local;
            }
            return new Proxy(binder);
        }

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
                case TRANSACTION_scanDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isBackScan = data.readInt() != 0;
                    this.scanDevice(isBackScan);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    this.deleteDevice(deviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopScan: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopScan();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISpeakerScanService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void scanDevice(boolean isBackScan) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isBackScan ? 1 : 0);
                    mRemote.transact(TRANSACTION_scanDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteDevice(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    mRemote.transact(TRANSACTION_deleteDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
