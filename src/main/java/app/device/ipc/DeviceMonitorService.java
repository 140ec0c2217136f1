/*
 * Client side of a device monitoring service reached over Binder. Stub.asInterface turns an
 * IBinder into a DeviceMonitorService, preferring an object registered in the same process and
 * otherwise wrapping the binder in Proxy. Each Proxy method writes the interface token and its
 * arguments into a fresh Parcel, makes a blocking transact call with its own fixed code, rethrows
 * any exception the service reported and reads the result from the reply. Listener objects from
 * DeviceListener and DeviceChangeListener travel as their Binders, which lets the service call
 * back into them.
 */
package app.device.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.device.data.DeviceSnapshot;

public interface DeviceMonitorService extends IInterface {
    public DeviceSnapshot getDeviceInfo() throws RemoteException;

    public void addListener(DeviceListener listener) throws RemoteException;

    public String getDeviceProperty(String jsonpath) throws RemoteException;

    public void registerChangeListener(DeviceChangeListener listener) throws RemoteException;

    public boolean isListening(DeviceListener listener) throws RemoteException;

    public void setPollInterval(int type, long interval) throws RemoteException;

    public boolean hasListener(DeviceListener listener) throws RemoteException;

    public void unregisterChangeListener(DeviceChangeListener listener) throws RemoteException;

    public void removeListener(DeviceListener listener) throws RemoteException;

    public String getDeviceStatus(String deviceId) throws RemoteException;

    public abstract class Stub extends Binder implements DeviceMonitorService {
        /**
         * Returns null for a null binder. queryLocalInterface finds an object only when one was
         * attached in this process under the same descriptor, and the instanceof check guards
         * against a different type registered under that name. In every other case, calls go
         * through Proxy.
         */
        public static DeviceMonitorService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface("com.huawei.hwddmp.service.IDeviceMonitorService");
            if (iface != null && iface instanceof DeviceMonitorService) {
                return (DeviceMonitorService) iface;
            }
            return new Proxy(binder);
        }

        /**
         * Holds only the remote binder. Each call obtains its own pair of Parcels, so calls share
         * no buffer state.
         */
        private static class Proxy implements DeviceMonitorService {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public void registerChangeListener(DeviceChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    // A null listener is sent as a null binder rather than skipped, so the service
                    // receives the call either way. A non-null listener passes its Binder, which
                    // gives the service a way to reach its onTransact.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flag 0 makes the call synchronous: transact returns only after the service
                    // has filled reply.
                    remote.transact(1, data, reply, 0);
                    // readException must come before any result is read. It consumes the status
                    // the service wrote first and rethrows any reported exception here.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, including when transact or
                    // readException throws; they must not be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public void unregisterChangeListener(DeviceChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 11 pairs with code 1 in registerChangeListener. The service must use
                    // the same numbers, or the call reaches the wrong method.
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public void addListener(DeviceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // addListener and removeListener use codes 38 and 36, while hasListener and
                    // isListening below use 35 and 37.
                    remote.transact(38, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public void removeListener(DeviceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(36, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public boolean hasListener(DeviceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(35, data, reply, 0);
                    reply.readException();
                    // The service answers with an int, and any nonzero value becomes true.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public boolean isListening(DeviceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(37, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public DeviceSnapshot getDeviceInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    remote.transact(41, data, reply, 0);
                    reply.readException();
                    DeviceSnapshot snapshot = null;
                    // A zero presence int in the reply yields null; otherwise the snapshot is
                    // rebuilt from the same reply Parcel.
                    if (0 != reply.readInt()) {
                        snapshot = DeviceSnapshot.CREATOR.createFromParcel(reply);
                    }
                    return snapshot;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public String getDeviceStatus(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeString(deviceId);
                    remote.transact(43, data, reply, 0);
                    reply.readException();
                    // readString returns null if the service wrote a null string, so callers may
                    // receive null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public String getDeviceProperty(String jsonpath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeString(jsonpath);
                    // The path string is sent unchanged, and the result is whatever string the
                    // service writes back.
                    remote.transact(25, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public void setPollInterval(int type, long interval) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwddmp.service.IDeviceMonitorService");
                    data.writeInt(type);
                    // The int is written before the long, and the service must read them in the
                    // same order and with the same widths.
                    data.writeLong(interval);
                    remote.transact(32, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
