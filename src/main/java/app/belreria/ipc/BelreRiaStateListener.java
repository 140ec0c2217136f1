package app.belreria.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Callback contract: the remote side pushes a state code and a map of details through the stub
 * below.
 */
public interface BelreRiaStateListener extends IInterface {
    void onCallStateChanged(int i, Map map) throws RemoteException;

    public static abstract class Stub extends Binder implements BelreRiaStateListener {
        public Stub() {
            attachInterface(this, "com.huawei.hwvoipservice.IBelreRiaStateListener");
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                // This code is IBinder.INTERFACE_TRANSACTION; the reply holds only the descriptor
                // string, with no exception header.
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeString("com.huawei.hwvoipservice.IBelreRiaStateListener");
                return true;
            } else {
                parcel.enforceInterface("com.huawei.hwvoipservice.IBelreRiaStateListener");
                // Reads must follow the sender's write order, the int first and then the map. Map
                // values are resolved with this class's loader.
                onCallStateChanged(parcel.readInt(), parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
