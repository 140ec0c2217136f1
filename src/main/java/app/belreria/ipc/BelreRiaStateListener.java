/*
 * Receives call-state notifications over Binder. A caller sends transaction 1 with an int state
 * and a map, and onTransact unpacks them and passes them to the subclass's onCallStateChanged. The
 * stub registers itself under its descriptor string, so a same-process lookup by that descriptor
 * finds this object directly.
 */
package app.belreria.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface BelreRiaStateListener extends IInterface {
    void onCallStateChanged(int state, Map params) throws RemoteException;

    public static abstract class Stub extends Binder implements BelreRiaStateListener {
        public Stub() {
            attachInterface(this, "com.huawei.hwvoipservice.IBelreRiaStateListener");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.huawei.hwvoipservice.IBelreRiaStateListener");
                return true;
            } else {
                data.enforceInterface("com.huawei.hwvoipservice.IBelreRiaStateListener");
                // The int is read before the map to match the sender's write order. The map's
                // values are rebuilt with the class loader of this object's runtime class.
                onCallStateChanged(data.readInt(), data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
