/*
 * Declares a Binder interface for profile, container and subscription calls and carries both ends
 * of its transport. Stub runs in the serving process: its onTransact reads each request Parcel and
 * calls the matching abstract method. Proxy runs in the calling process: each method writes its
 * arguments into a Parcel and sends it through a remote IBinder. Default answers every call
 * locally with false, 0 or null. Both sides share an integer transaction code per method and a
 * fixed argument order, and each reply carries writeNoException followed by the result. If a
 * Proxy's transact returns false and Proxy.defaultImpl is set, the call is redirected to that
 * object.
 */
package com.huawei.profile.service;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.profile.container.ObjectContainer;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfile;
import com.huawei.profile.profile.StreamData;
import com.huawei.profile.profile.SyncMode;
import com.huawei.profile.subscription.deviceinfo.SubscribeInfo;
import com.huawei.profile.subscription.event.EventInfo;

import java.util.List;

/**
 * Every method declares RemoteException because a Proxy call can fail in the Binder transport, and
 * because readException rethrows an exception the serving side wrote into the reply. A Stub
 * subclass reached in the same process is called directly, with no parceling at all.
 */
public interface IProfileServiceCall extends IInterface {
    /**
     * Sent under code 20 with the same layout as storeDeviceProfile: the caller string, then a 1/0
     * presence int, then the DeviceProfile only when the int is 1. The two methods differ only in
     * their transaction code and in which implementation method Stub.onTransact dispatches to.
     */
    public boolean addDeviceProfile(String callerID, com.huawei.profile.profile.DeviceProfile profile)
            throws RemoteException;

    /**
     * Sent under code 3. The three strings go in caller, device, service order, followed by the
     * optional characteristic profile. Stub reads them back in exactly that order, so reordering
     * these parameters means changing the Proxy writes and the Stub reads together, or every field
     * shifts.
     */
    public boolean addServiceCharacteristic(String callerID, String deviceID, String serviceID,
            ServiceCharacteristicProfile characteristicProfile) throws RemoteException;

    /**
     * Uses the same wire layout as requestEventToken: a typed EventInfo list, an optional
     * ComponentName with its presence int, then a trailing string. It travels under code 43, and
     * the reply is one string that may be null.
     */
    public String cancelEventRequest(String callerID, java.util.List<EventInfo> eventList, android.content.ComponentName component, String tag)
            throws RemoteException;

    /**
     * This method and subscribeDeviceInfoForComponent take identical parameters and write
     * identical parcels. Only their codes, 35 and 34, tell Stub.onTransact which implementation
     * method to call.
     */
    public Bundle subscribeDeviceInfo(String callerID, java.util.List<SubscribeInfo> subscribeInfo,
            android.content.ComponentName component, Bundle options) throws RemoteException;

    /**
     * The ComponentName and the Bundle each travel behind their own presence int, so either one
     * can be null independently. A null Bundle result comes back to the Proxy as null.
     */
    public Bundle subscribeDeviceInfoForComponent(String callerID, java.util.List<SubscribeInfo> subscribeInfo,
            ComponentName component, Bundle options) throws RemoteException;

    /**
     * The list element here is com.huawei.profile.profile.SubscribeInfo, not the imported
     * subscription.deviceinfo.SubscribeInfo. The Stub therefore rebuilds this list with a
     * different CREATOR from the one used by the two device-info subscription calls.
     */
    public Bundle subscribeServiceInfo(String callerID, List<com.huawei.profile.profile.SubscribeInfo> subscribeServiceInfo, Bundle options)
            throws RemoteException;

    /**
     * Has the same parcel layout as subscribeServiceInfo but travels under code 23 instead of 22.
     * A null Bundle result is sent as a single 0 int and read back as null.
     */
    public Bundle unsubscribeServiceInfo(String callerID, List<com.huawei.profile.profile.SubscribeInfo> profileInfo, Bundle options)
            throws RemoteException;

    /**
     * Sent under code 11 as four plain strings, each of which may be null because
     * Parcel.writeString accepts null. The boolean result comes back as an int.
     */
    public boolean deleteServiceCharacteristic(String callerID, String deviceID, String serviceID,
            String characteristicID) throws RemoteException;

    /**
     * Sent under code 15. The listener crosses the process boundary as a strong binder, not as a
     * Parcelable, so the service receives a reference to the caller's listener object rather than
     * a copy of it.
     */
    public boolean getDeviceInfo(String callerID, boolean fromCache, String deviceID, GetDeviceInfoListener listener)
            throws RemoteException;

    /**
     * Has the same layout as getDeviceInfo, with an optional Bundle appended after the listener
     * binder, and travels under code 26.
     */
    public boolean getDeviceInfoEx(String callerID, boolean fromCache, String deviceID, GetDeviceInfoListenerEx listener,
            Bundle options) throws RemoteException;

    /**
     * Sent under code 16. The two string lists sit between the device string and the listener
     * binder. A null list is written with a length of -1, and createStringArrayList on the Stub
     * side turns that back into null.
     */
    public boolean getDeviceInfoFiltered(
            String callerID,
            boolean fromCache,
            String deviceID,
            List<String> profileIdList,
            List<String> profileFilterList,
            GetDeviceInfoListenerEx listener)
            throws RemoteException;

    /**
     * Sent under code 8. The boolean travels as 1 or 0 and the int unchanged. A null result
     * reaches the caller when the service replies with a 0 presence int.
     */
    public ServiceCharacteristicProfile getServiceCharacteristic(String callerID, String deviceID, String serviceID,
                                                                 boolean fromCache, int zipMode) throws RemoteException;

    /**
     * Uses the getServiceCharacteristic layout plus a trailing optional Bundle, under code 38.
     */
    public ServiceCharacteristicProfile getServiceCharacteristicWithOptions(String callerID, String deviceID, String serviceID,
            boolean fromCache, int zipMode, Bundle options)
            throws RemoteException;

    /**
     * Code 13 sends nothing but the interface token, and the reply is one string, which may be
     * null.
     */
    public String getVersion() throws RemoteException;

    /**
     * Code 14 sends only the token, and the reply is one raw int that is passed through unchanged.
     */
    public int getStatusCode() throws RemoteException;

    /**
     * Sent under code 36 in this order: caller string, boolean as int, count, optional Bundle. The
     * result is rebuilt with createTypedArrayList, so a null list written by the service arrives
     * as null, not as an empty list.
     */
    public List<DeviceProfileEx> listDeviceProfiles(String callerID, boolean pageupDown, int count, Bundle options)
            throws RemoteException;

    /**
     * Uses the same argument layout as listDeviceProfilesWithOptions (a string list after the
     * caller). Only the code differs: 24 here, 25 there.
     */
    public List<DeviceProfileEx> listDeviceProfilesByIds(String callerID,
            List<String> deviceIdList, boolean pageupDown, int count, Bundle options)
            throws RemoteException;

    public List<DeviceProfileEx> listDeviceProfilesWithOptions(
            String callerID,
            List<String> deviceIdList,
            boolean pageupDown,
            int count,
            Bundle options)
            throws RemoteException;

    /**
     * Code 31. Unlike the three listDeviceProfiles calls, this one returns plain DeviceProfile
     * elements, rebuilt with DeviceProfile.CREATOR.
     */
    public List<DeviceProfile> listDevicesByType(String callerID, int scope, Bundle options)
            throws RemoteException;

    /**
     * Code 9 sends two strings, and any nonzero int in the reply reads as true.
     */
    public boolean removeDeviceProfile(String callerID, String deviceID) throws RemoteException;

    /**
     * Code 10 sends three strings. removeServiceProfile, code 21, has the same shape and is told
     * apart only by its code.
     */
    public boolean removeServiceBinding(String callerID, String deviceID, String serviceID) throws RemoteException;

    public boolean removeServiceProfile(String callerID, String deviceID, String serviceID) throws RemoteException;

    /**
     * Sent under code 1. A null profile is sent as a single 0 int, and the Stub hands null to the
     * implementation.
     */
    public boolean storeDeviceProfile(String callerID, com.huawei.profile.profile.DeviceProfile profile)
            throws RemoteException;

    /**
     * Sent under code 46. The profile and the options each carry their own presence int, written
     * and read in that order.
     */
    public boolean updateDeviceProfileWithOptions(
            String callerID,
            DeviceProfile profile,
            Bundle options)
            throws RemoteException;

    /**
     * Code 27 sends the boolean as 1 or 0. The Stub turns any nonzero int back into true.
     */
    public boolean updateDeviceStatus(String callerID, boolean appProtect) throws RemoteException;

    /**
     * Sent under code 2 as caller string, service string, then the optional ServiceProfile. The
     * WithOptions variant below, code 47, only appends an optional Bundle.
     */
    public boolean updateServiceProfile(String callerID, String serviceID, ServiceProfile profile)
            throws RemoteException;

    public boolean updateServiceProfileWithOptions(
            String callerID,
            String serviceID,
            ServiceProfile profile,
            Bundle options)
            throws RemoteException;

    /**
     * Sent under code 48 as three strings, the optional characteristic profile, and then the
     * optional Bundle.
     */
    public boolean updateCharacteristicWithOptions(
            String callerID,
            String deviceID,
            String serviceID,
            ServiceCharacteristicProfile characteristicProfile,
            Bundle options)
            throws RemoteException;

    /**
     * Interface members are implicitly public, so leaving out the modifier changes nothing. Code
     * 17 sends the caller string and two string lists, and the result is an optional
     * DeviceProfileEx.
     */
    DeviceProfileEx getDeviceProfileEx(String callerID, List<String> deviceIdList, List<String> profiles)
            throws RemoteException;

    /**
     * Sent under code 42 as caller string, typed EventInfo list, optional ComponentName, then a
     * plain string. The reply is a single string.
     */
    String requestEventToken(String callerID, List<EventInfo> eventList,
                             android.content.ComponentName component, String tag) throws RemoteException;

    /**
     * Code 18. The SyncMode is optional and sent as a Parcelable, the listener goes as a binder,
     * and an optional Bundle comes last.
     */
    public boolean syncDeviceInfo(String callerID, String deviceID, SyncMode syncMode, SyncDeviceInfoListener listener, Bundle options)
            throws RemoteException;

    /**
     * Uses the syncDeviceInfo layout with a string list in place of the single device string,
     * under code 41.
     */
    public boolean syncDeviceInfoEx(String callerID,
                                    List<String> deviceIdList,
                                    SyncMode syncMode,
                                    SyncDeviceInfoExListener listener,
                                    Bundle options)
            throws RemoteException;

    /**
     * Code 44 sends the caller string, the optional StreamData and the listener binder, with no
     * Bundle.
     */
    public boolean putStreamData(String callerID,
                                 StreamData streamData,
                                 PutDeviceExListener listener)
            throws RemoteException;

    /**
     * Code 5. All six container openers return an ObjectContainer behind a presence int, so a null
     * container travels as a single 0.
     */
    ObjectContainer openObjectContainer(String callerID, String tag, boolean nameInsensitive,
            int checksumStrategy) throws RemoteException;

    /**
     * Code 45 has no tag string. It sends the caller, the boolean, the int, and then the optional
     * Bundle.
     */
    ObjectContainer openContainerWithOptions(String callerID, boolean nameInsensitive, int checksumStrategy,
            Bundle options) throws RemoteException;

    /**
     * Code 6 sends the same four values as openObjectContainer, in the same order.
     */
    ObjectContainer openProfileContainer(String callerID, String tag, boolean nameInsensitive,
            int checksumStrategy) throws RemoteException;

    /**
     * Code 19 sends two strings and a string list, with no boolean or int.
     */
    ObjectContainer openContainerForIds(String callerID, String tag, List<String> deviceIdList)
            throws RemoteException;

    /**
     * Code 7 uses the openObjectContainer layout, with the second string passed in the position of
     * the tag.
     */
    ObjectContainer openContainerByName(String callerID, String name, boolean nameInsensitive,
            int checksumStrategy) throws RemoteException;

    /**
     * Code 4 sends the caller string, the boolean as an int, and the int.
     */
    ObjectContainer openContainerForDevice(String callerID, boolean nameInsensitive,
            int checksumStrategy) throws RemoteException;

    /**
     * Code 12 returns the service's int unchanged. The Stub reads the boolean into the shared
     * isProfile variable.
     */
    int getProfileState(String callerID, boolean isProfile) throws RemoteException;

    /**
     * Code 28. The profile list is written with writeTypedList, then the int mode, then the
     * optional Bundle. Each Bundle-returning method below replies with a presence int and the
     * Bundle.
     */
    public Bundle syncDeviceProfilesBatch(String callerID, List<DeviceProfile> profiles, int syncMode, Bundle options)
            throws RemoteException;

    /**
     * Uses the same layout as syncDeviceProfilesBatch, under code 40.
     */
    public Bundle updateDeviceProfilesBatch(String callerID, List<DeviceProfile> profiles, int updateMode, Bundle options)
            throws RemoteException;

    /**
     * Code 29 sends caller string, int, optional Bundle. The same three-value shape is used by
     * codes 31, 32 and 33.
     */
    public Bundle queryDeviceStatus(String callerID, int statusMode, Bundle options)
            throws RemoteException;

    /**
     * Code 39, in this order: caller string, device string, string list, boolean as int, optional
     * Bundle.
     */
    public Bundle queryServiceInfo(String callerID, String deviceID, List<String> serviceIds, boolean fromCache, Bundle options)
            throws RemoteException;

    /**
     * Code 30, in this order: caller string, string list, int, optional Bundle.
     */
    public Bundle queryDeviceIds(String callerID, List<String> deviceIds, int queryMode, Bundle options)
            throws RemoteException;

    public Bundle fetchDeviceInfoByType(String callerID, int profileType, Bundle queryParams)
            throws RemoteException;

    public Bundle queryProfileByType(String callerID, int profileScene, Bundle queryCriteria)
            throws RemoteException;

    /**
     * Code 37 sends two strings, a boolean as an int, a plain int, and an optional Bundle. It is
     * the longest of the Bundle-returning layouts.
     */
    public Bundle queryProfileByKey(String callerID, String profileKey, boolean queryByName, int checksumStrategy, Bundle queryParams)
            throws RemoteException;
    /**
     * Indicates the Stub can convert IBinder to interface part.
     */
    abstract public static class Stub extends Binder implements IProfileServiceCall {
        /**
         * Every Proxy writes this token first with writeInterfaceToken, and each Stub case checks
         * it with enforceInterface. It is also the reply to INTERFACE_TRANSACTION. The serving and
         * calling sides must hold the same string, or every call fails the check.
         */
        private static final String DESCRIPTOR = "com.huawei.profile.service.IProfileServiceCall";

        /**
         * These codes are the only thing identifying a method on the wire. A Proxy's transact and
         * the matching case label in onTransact must use the same constant, so changing one value
         * means the client and service processes stop agreeing on which method a request targets.
         */
        static final int TRANSACTION_storeDeviceProfile = 1;
        static final int TRANSACTION_updateServiceProfile = 2;
        static final int TRANSACTION_addServiceCharacteristic = 3;
        static final int TRANSACTION_openContainerForDevice = 4;
        static final int TRANSACTION_openObjectContainer = 5;
        static final int TRANSACTION_openProfileContainer = 6;
        static final int TRANSACTION_openContainerByName = 7;
        static final int TRANSACTION_getServiceCharacteristic = 8;
        static final int TRANSACTION_removeDeviceProfile = 9;
        static final int TRANSACTION_removeServiceBinding = 10;
        static final int TRANSACTION_deleteServiceCharacteristic = 11;
        static final int TRANSACTION_getProfileState = 12;
        static final int TRANSACTION_getVersion = 13;
        static final int TRANSACTION_getStatusCode = 14;
        static final int TRANSACTION_getDeviceInfo = 15;
        static final int TRANSACTION_getDeviceInfoFiltered = 16;
        static final int TRANSACTION_getDeviceProfileEx = 17;
        static final int TRANSACTION_syncDeviceInfo = 18;
        static final int TRANSACTION_openContainerForIds = 19;
        static final int TRANSACTION_addDeviceProfile = 20;
        static final int TRANSACTION_removeServiceProfile = 21;
        static final int TRANSACTION_subscribeServiceInfo = 22;
        static final int TRANSACTION_unsubscribeServiceInfo = 23;
        static final int TRANSACTION_listDeviceProfilesByIds = 24;
        static final int TRANSACTION_listDeviceProfilesWithOptions = 25;
        static final int TRANSACTION_getDeviceInfoEx = 26;
        static final int TRANSACTION_updateDeviceStatus = 27;
        static final int TRANSACTION_syncDeviceProfilesBatch = 28;
        static final int TRANSACTION_queryDeviceStatus = 29;
        static final int TRANSACTION_queryDeviceIds = 30;
        static final int TRANSACTION_listDevicesByType = 31;
        static final int TRANSACTION_queryProfileByType = 32;
        static final int TRANSACTION_fetchDeviceInfoByType = 33;
        static final int TRANSACTION_subscribeDeviceInfoForComponent = 34;
        static final int TRANSACTION_subscribeDeviceInfo = 35;
        static final int TRANSACTION_listDeviceProfiles = 36;
        static final int TRANSACTION_queryProfileByKey = 37;
        static final int TRANSACTION_getServiceCharacteristicWithOptions = 38;
        static final int TRANSACTION_queryServiceInfo = 39;
        static final int TRANSACTION_updateDeviceProfilesBatch = 40;
        static final int TRANSACTION_syncDeviceInfoEx = 41;
        static final int TRANSACTION_requestEventToken = 42;
        static final int TRANSACTION_cancelEventRequest = 43;
        static final int TRANSACTION_putStreamData = 44;
        static final int TRANSACTION_openContainerWithOptions = 45;
        static final int TRANSACTION_updateDeviceProfileWithOptions = 46;
        static final int TRANSACTION_updateServiceProfileWithOptions = 47;
        /**
         * This is the highest code handled. Any other code, apart from INTERFACE_TRANSACTION,
         * falls to the default branch of onTransact.
         */
        static final int TRANSACTION_updateCharacteristicWithOptions = 48;

        /** Construct the stub and attach it to the interface */
        public Stub() {
            // Registering this object under DESCRIPTOR is what makes queryLocalInterface return it
            // in the same process. That lets asInterface hand back the implementation itself
            // instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an com.huawei.profile.service.IProfileServiceCall
         * interface, generating a proxy if needed.
         */
        public static IProfileServiceCall asInterface(IBinder binder) {
            // A null binder yields null, not a Proxy around nothing, so callers must check the
            // result.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder was created in this
            // process with a matching descriptor. For a binder from another process it returns
            // null and the code falls through to the Proxy.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps an interface registered under the same descriptor but of
            // another type from being cast. Such an object also falls through to a Proxy.
            if (localInterface != null && localInterface instanceof IProfileServiceCall) {
                return (IProfileServiceCall) localInterface;
            }
            // Each call builds a new Proxy around the same binder. Proxies hold no per-call state,
            // so using separate instances is harmless.
            return new Proxy(binder);
        }

        /**
         * Returns whatever Proxy.defaultImpl currently holds, which is null unless other code
         * assigns that public field. Every Proxy method consults it when transact returns false.
         */
        public static IProfileServiceCall getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION skips the switch and goes straight to the descriptor reply at
            // the end, with no token check, because that request carries no interface token.
            if (code != INTERFACE_TRANSACTION) {
                // These are shared by several cases because all cases sit in one switch scope.
                // isProfile starts false and is set only by case 12, and objectContainer is
                // assigned before any case reads it.
                boolean isProfile = false;
                ObjectContainer objectContainer = null;
                // Every case label is a constant from above. A missing case means requests with
                // that code reach super.onTransact instead of the implementation.
                switch (code) {
                    case TRANSACTION_storeDeviceProfile /*1*/:
                        String callerId;
                        DeviceProfile deviceProfile;
                        // enforceInterface throws SecurityException when the leading token does
                        // not match DESCRIPTOR, so no argument is read from a parcel meant for
                        // another interface.
                        data.enforceInterface(descriptor);
                        callerId = data.readString();
                        // The Proxy writes 1 before a present profile and 0 for null. A 0 here
                        // means no profile bytes follow, so nothing must be read for it.
                        if (data.readInt() != 0) {
                            deviceProfile = DeviceProfile.CREATOR.createFromParcel(data);
                        } else {
                            deviceProfile = null;
                        }
                        // The implementation runs before writeNoException. If it throws, the later
                        // writes are skipped and the reply holds no result.
                        boolean result = storeDeviceProfile(callerId, deviceProfile);
                        reply.writeNoException();
                        // A boolean has no dedicated Parcel write here, so it goes out as 1 for
                        // true and 0 for false. The Proxy treats any nonzero int as true.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_updateServiceProfile /*2*/:
                        ServiceProfile serviceProfile;
                        data.enforceInterface(descriptor);
                        // Unlike case 1, the locals here are declared where they are first read.
                        // The order still matches the Proxy: caller, then service string, then the
                        // presence int.
                        String callerId2 = data.readString();
                        String serviceId2 = data.readString();
                        if (data.readInt() != 0) {
                            serviceProfile = ServiceProfile.CREATOR.createFromParcel(data);
                        } else {
                            serviceProfile = null;
                        }
                        boolean updateServiceProfile = updateServiceProfile(callerId2, serviceId2, serviceProfile);
                        reply.writeNoException();
                        reply.writeInt(updateServiceProfile ? 1 : 0);
                        return true;
                    case TRANSACTION_addServiceCharacteristic /*3*/:
                        ServiceCharacteristicProfile serviceCharacteristicProfile;
                        data.enforceInterface(descriptor);
                        String callerId3 = data.readString();
                        String deviceId3 = data.readString();
                        String serviceId3 = data.readString();
                        if (data.readInt() != 0) {
                            // The characteristic profile is rebuilt only when the presence int is
                            // nonzero. Otherwise the implementation receives null.
                            serviceCharacteristicProfile = ServiceCharacteristicProfile.CREATOR.createFromParcel(data);
                        } else {
                            serviceCharacteristicProfile = null;
                        }
                        boolean addServiceCharacteristic = addServiceCharacteristic(callerId3, deviceId3, serviceId3, serviceCharacteristicProfile);
                        reply.writeNoException();
                        reply.writeInt(addServiceCharacteristic ? 1 : 0);
                        return true;
                    case TRANSACTION_openContainerForDevice /*4*/:
                        data.enforceInterface(descriptor);
                        // Java evaluates arguments left to right, so these inline reads consume
                        // the parcel in parameter order: string, then the boolean int, then the
                        // int. Splitting them across separate statements in a different order
                        // would misread the request.
                        ObjectContainer openContainerForDevice = openContainerForDevice(data.readString(), data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        if (openContainerForDevice != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                            // container as a returned value. It is preceded by a 1 so the Proxy
                            // knows object bytes follow.
                            openContainerForDevice.writeToParcel(reply, 1);
                        } else {
                            // A null container is sent as a lone 0. The Proxy reads that and
                            // returns null without calling ObjectContainer.CREATOR.
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_openObjectContainer /*5*/:
                        data.enforceInterface(descriptor);
                        // The two strings are read first and second, matching the Proxy's callerID
                        // then tag, and then the boolean and the int.
                        ObjectContainer openObjectContainer = openObjectContainer(data.readString(), data.readString(), data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        if (openObjectContainer != null) {
                            reply.writeInt(1);
                            openObjectContainer.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_openProfileContainer /*6*/:
                        data.enforceInterface(descriptor);
                        // Reuses the variable declared in case 5. All cases share one switch block
                        // scope, and assigning it here satisfies definite assignment even when
                        // control jumps straight to this case.
                        openObjectContainer = openProfileContainer(data.readString(), data.readString(), data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        if (openObjectContainer != null) {
                            reply.writeInt(1);
                            openObjectContainer.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_openContainerByName /*7*/:
                        data.enforceInterface(descriptor);
                        // Assigns the shared objectContainer declared before the switch. Codes 19
                        // and 45 reuse the same variable, and each of them assigns it before
                        // reading it.
                        objectContainer = openContainerByName(data.readString(), data.readString(), data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        if (objectContainer != null) {
                            reply.writeInt(1);
                            objectContainer.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getServiceCharacteristic /*8*/:
                        data.enforceInterface(descriptor);
                        // Reads three strings, then the boolean int, then the int, matching the
                        // five parameters the Proxy writes for code 8.
                        ServiceCharacteristicProfile serviceCharacteristic = getServiceCharacteristic(data.readString(), data.readString(), data.readString(), data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        if (serviceCharacteristic != null) {
                            reply.writeInt(1);
                            // The characteristic is written after a 1 marker, with the same
                            // return-value flag used for containers.
                            serviceCharacteristic.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_removeDeviceProfile /*9*/:
                        data.enforceInterface(descriptor);
                        // Two strings are read in caller then device order. The int reply follows
                        // the same 1/0 convention used by every boolean result.
                        boolean removeDeviceProfile = removeDeviceProfile(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(removeDeviceProfile ? 1 : 0);
                        return true;
                    case TRANSACTION_removeServiceBinding /*10*/:
                        data.enforceInterface(descriptor);
                        boolean removeServiceBinding = removeServiceBinding(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(removeServiceBinding ? 1 : 0);
                        return true;
                    case TRANSACTION_deleteServiceCharacteristic /*11*/:
                        data.enforceInterface(descriptor);
                        // Reads four strings in the caller, device, service, characteristic order
                        // written by the Proxy.
                        boolean deleteServiceCharacteristic = deleteServiceCharacteristic(data.readString(), data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(deleteServiceCharacteristic ? 1 : 0);
                        return true;
                    case TRANSACTION_getProfileState /*12*/:
                        data.enforceInterface(descriptor);
                        String callerId4 = data.readString();
                        // isProfile starts false, so only a nonzero int makes it true. Any nonzero
                        // value, not just 1, counts.
                        if (data.readInt() != 0) {
                            isProfile = true;
                        }
                        // The int result is written as is. Unlike boolean results, no 1/0
                        // conversion takes place.
                        int profileState = getProfileState(callerId4, isProfile);
                        reply.writeNoException();
                        reply.writeInt(profileState);
                        return true;
                    case TRANSACTION_getVersion /*13*/:
                        data.enforceInterface(descriptor);
                        // Code 13 carries no arguments after the token. The version string is
                        // written directly, and writeString can carry null.
                        String version = getVersion();
                        reply.writeNoException();
                        reply.writeString(version);
                        return true;
                    case TRANSACTION_getStatusCode /*14*/:
                        data.enforceInterface(descriptor);
                        // The status int is passed through without any conversion.
                        int statusCode = getStatusCode();
                        reply.writeNoException();
                        reply.writeInt(statusCode);
                        return true;
                    case TRANSACTION_getDeviceInfo /*15*/:
                        data.enforceInterface(descriptor);
                        // readStrongBinder returns the binder the Proxy wrote, and the listener's
                        // own Stub.asInterface turns it into a callable listener. It yields a
                        // local object when the caller lives in the same process.
                        boolean deviceInfo = getDeviceInfo(data.readString(), data.readInt() != 0, data.readString(), GetDeviceInfoListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(deviceInfo ? 1 : 0);
                        return true;
                    case TRANSACTION_getDeviceInfoFiltered /*16*/:
                        data.enforceInterface(descriptor);
                        // Both lists are rebuilt with createStringArrayList, in the same order the
                        // Proxy wrote them, before the listener binder is read last.
                        boolean deviceInfoFiltered = getDeviceInfoFiltered(data.readString(), data.readInt() != 0, data.readString(),
                                data.createStringArrayList(), data.createStringArrayList(), GetDeviceInfoListenerEx.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(deviceInfoFiltered ? 1 : 0);
                        return true;
                    case TRANSACTION_getDeviceProfileEx /*17*/:
                        data.enforceInterface(descriptor);
                        // The two string lists are read in deviceIdList then profiles order. The
                        // result goes out behind a presence int.
                        DeviceProfileEx deviceProfileEx = getDeviceProfileEx(data.readString(), data.createStringArrayList(), data.createStringArrayList());
                        reply.writeNoException();
                        if (deviceProfileEx != null) {
                            reply.writeInt(1);
                            deviceProfileEx.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_syncDeviceInfo /*18*/:
                        data.enforceInterface(descriptor);
                        // The SyncMode and the Bundle each depend on their own presence int.
                        // Left-to-right evaluation keeps those reads interleaved correctly with
                        // the listener binder that sits between them.
                        boolean syncDeviceInfo = syncDeviceInfo(data.readString(),
                                data.readString(),
                                data.readInt() != 0 ? SyncMode.CREATOR.createFromParcel(data) : null,
                                SyncDeviceInfoListener.Stub.asInterface(data.readStrongBinder()),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(syncDeviceInfo ? 1 : 0);
                        return true;
                    case TRANSACTION_openContainerForIds /*19*/:
                        data.enforceInterface(descriptor);
                        // Reads two strings and a string list. This is the only container opener
                        // with no boolean or int argument.
                        objectContainer = openContainerForIds(data.readString(), data.readString(), data.createStringArrayList());
                        reply.writeNoException();
                        if (objectContainer != null) {
                            reply.writeInt(1);
                            objectContainer.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_addDeviceProfile /*20*/:
                        data.enforceInterface(descriptor);
                        // The presence int is read and then, only if nonzero, the profile bytes,
                        // all within one argument expression.
                        boolean addDeviceProfile = addDeviceProfile(data.readString(), data.readInt() != 0 ? DeviceProfile.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(addDeviceProfile ? 1 : 0);
                        return true;
                    case TRANSACTION_removeServiceProfile /*21*/:
                        data.enforceInterface(descriptor);
                        boolean removeServiceProfile = removeServiceProfile(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(removeServiceProfile ? 1 : 0);
                        return true;
                    case TRANSACTION_subscribeServiceInfo /*22*/:
                        data.enforceInterface(descriptor);
                        // The list is rebuilt with the SubscribeInfo CREATOR from the profile
                        // package, matching the element type declared for subscribeServiceInfo.
                        Bundle subscribeServiceInfo = subscribeServiceInfo(data.readString(), data.createTypedArrayList(com.huawei.profile.profile.SubscribeInfo.CREATOR), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (subscribeServiceInfo != null) {
                            reply.writeInt(1);
                            // Bundle is Parcelable, so it goes out the same way as other returned
                            // objects: a 1 marker, then its bytes.
                            subscribeServiceInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_unsubscribeServiceInfo /*23*/:
                        data.enforceInterface(descriptor);
                        // Same read sequence as case 22. Only the implementation method called
                        // differs.
                        Bundle unsubscribeServiceInfo = unsubscribeServiceInfo(data.readString(), data.createTypedArrayList(com.huawei.profile.profile.SubscribeInfo.CREATOR), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (unsubscribeServiceInfo != null) {
                            reply.writeInt(1);
                            unsubscribeServiceInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_listDeviceProfilesByIds /*24*/:
                        data.enforceInterface(descriptor);
                        // Arguments are read in this order: caller string, string list, boolean
                        // int, count int, optional Bundle. The Proxy for code 24 writes them in
                        // that same order.
                        List listDeviceProfilesByIds = listDeviceProfilesByIds(data.readString(),
                                data.createStringArrayList(),
                                data.readInt() != 0,
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        // writeTypedList writes -1 for a null list, and the Proxy's
                        // createTypedArrayList turns that back into null. The list size travels
                        // first, so no presence int is needed.
                        reply.writeTypedList(listDeviceProfilesByIds);
                        return true;
                    case TRANSACTION_listDeviceProfilesWithOptions /*25*/:
                        data.enforceInterface(descriptor);
                        // Reads the same five values as case 24, and the list goes back the same
                        // way.
                        List listDeviceProfilesWithOptions = listDeviceProfilesWithOptions(data.readString(),
                                data.createStringArrayList(),
                                data.readInt() != 0,
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeTypedList(listDeviceProfilesWithOptions);
                        return true;
                    case TRANSACTION_getDeviceInfoEx /*26*/:
                        data.enforceInterface(descriptor);
                        // The listener binder sits between the device string and the optional
                        // Bundle. This must match the order the Proxy for code 26 writes.
                        boolean deviceInfoEx = getDeviceInfoEx(data.readString(),
                                data.readInt() != 0,
                                data.readString(),
                                GetDeviceInfoListenerEx.Stub.asInterface(data.readStrongBinder()),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(deviceInfoEx ? 1 : 0);
                        return true;
                    case TRANSACTION_updateDeviceStatus /*27*/:
                        data.enforceInterface(descriptor);
                        // The status boolean is decoded from one int, where zero means false and
                        // anything else true.
                        boolean updateDeviceStatus = updateDeviceStatus(data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(updateDeviceStatus ? 1 : 0);
                        return true;
                    case TRANSACTION_syncDeviceProfilesBatch /*28*/:
                        data.enforceInterface(descriptor);
                        // The profile list is rebuilt with DeviceProfile.CREATOR before the int
                        // mode and the optional Bundle are read.
                        Bundle syncDeviceProfilesBatch = syncDeviceProfilesBatch(data.readString(),
                                data.createTypedArrayList(DeviceProfile.CREATOR),
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (syncDeviceProfilesBatch != null) {
                            reply.writeInt(1);
                            syncDeviceProfilesBatch.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_queryDeviceStatus /*29*/:
                        data.enforceInterface(descriptor);
                        // Reads caller string, int, and optional Bundle. Cases 31, 32 and 33 read
                        // the same three values in the same order.
                        Bundle queryDeviceStatus = queryDeviceStatus(data.readString(),
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (queryDeviceStatus != null) {
                            reply.writeInt(1);
                            queryDeviceStatus.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_queryDeviceIds /*30*/:
                        data.enforceInterface(descriptor);
                        // Reads caller string, string list, int mode, then the optional Bundle.
                        Bundle queryDeviceIds = queryDeviceIds(data.readString(),
                                data.createStringArrayList(),
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (queryDeviceIds != null) {
                            reply.writeInt(1);
                            queryDeviceIds.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_listDevicesByType /*31*/:
                        data.enforceInterface(descriptor);
                        // The DeviceProfile list goes back with writeTypedList, without a presence
                        // int, since a null list is carried by its -1 length.
                        List listDevicesByType = listDevicesByType(data.readString(),
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeTypedList(listDevicesByType);
                        return true;
                    case TRANSACTION_queryProfileByType /*32*/:
                        data.enforceInterface(descriptor);
                        // This dispatches to queryProfileByType, with the same read order as case
                        // 29.
                        Bundle queryProfileByType = queryProfileByType(data.readString(),
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (queryProfileByType != null) {
                            reply.writeInt(1);
                            queryProfileByType.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_fetchDeviceInfoByType /*33*/:
                        data.enforceInterface(descriptor);
                        // This dispatches to fetchDeviceInfoByType, with the same read order as
                        // case 29.
                        Bundle fetchDeviceInfoByType = fetchDeviceInfoByType(data.readString(),
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (fetchDeviceInfoByType != null) {
                            reply.writeInt(1);
                            fetchDeviceInfoByType.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_subscribeDeviceInfoForComponent /*34*/:
                        data.enforceInterface(descriptor);
                        // Four values are read on one line: caller, typed list, optional
                        // ComponentName, optional Bundle. Each optional one has its own presence
                        // int.
                        Bundle subscribeDeviceInfoForComponent = subscribeDeviceInfoForComponent(data.readString(), data.createTypedArrayList(SubscribeInfo.CREATOR), data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (subscribeDeviceInfoForComponent != null) {
                            reply.writeInt(1);
                            subscribeDeviceInfoForComponent.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_subscribeDeviceInfo /*35*/:
                        data.enforceInterface(descriptor);
                        // The read sequence is identical to case 34. The two codes reach different
                        // implementation methods.
                        Bundle subscribeDeviceInfo = subscribeDeviceInfo(data.readString(), data.createTypedArrayList(SubscribeInfo.CREATOR), data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (subscribeDeviceInfo != null) {
                            reply.writeInt(1);
                            subscribeDeviceInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_listDeviceProfiles /*36*/:
                        data.enforceInterface(descriptor);
                        // Reads caller, boolean int, count, optional Bundle, with no string list,
                        // unlike codes 24 and 25.
                        List listDeviceProfiles = listDeviceProfiles(data.readString(), data.readInt() != 0, data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeTypedList(listDeviceProfiles);
                        return true;
                    case TRANSACTION_queryProfileByKey /*37*/:
                        data.enforceInterface(descriptor);
                        // Reads two strings, then the boolean int, then the plain int, then the
                        // optional Bundle, matching the Proxy for code 37.
                        Bundle queryProfileByKey = queryProfileByKey(data.readString(),
                                data.readString(),
                                data.readInt() != 0,
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (queryProfileByKey != null) {
                            reply.writeInt(1);
                            queryProfileByKey.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getServiceCharacteristicWithOptions /*38*/:
                        data.enforceInterface(descriptor);
                        // Reads the same first five values as case 8, then the optional Bundle.
                        ServiceCharacteristicProfile serviceCharacteristicWithOptions = getServiceCharacteristicWithOptions(data.readString(),
                                data.readString(),
                                data.readString(),
                                data.readInt() != 0,
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (serviceCharacteristicWithOptions != null) {
                            reply.writeInt(1);
                            serviceCharacteristicWithOptions.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_queryServiceInfo /*39*/:
                        data.enforceInterface(descriptor);
                        // The string list comes before the boolean here. This is the reverse of
                        // the list-then-int order used by case 30.
                        Bundle queryServiceInfo = queryServiceInfo(data.readString(),
                                data.readString(),
                                data.createStringArrayList(),
                                data.readInt() != 0,
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (queryServiceInfo != null) {
                            reply.writeInt(1);
                            queryServiceInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_updateDeviceProfilesBatch /*40*/:
                        data.enforceInterface(descriptor);
                        // Reads in the same order as case 28: caller, profile list, int mode,
                        // optional Bundle.
                        Bundle updateDeviceProfilesBatch = updateDeviceProfilesBatch(data.readString(),
                                data.createTypedArrayList(DeviceProfile.CREATOR),
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (updateDeviceProfilesBatch != null) {
                            reply.writeInt(1);
                            updateDeviceProfilesBatch.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_syncDeviceInfoEx /*41*/:
                        data.enforceInterface(descriptor);
                        // Same as case 18, except that a string list is read where case 18 reads a
                        // single device string.
                        boolean syncDeviceInfoEx = syncDeviceInfoEx(data.readString(),
                                data.createStringArrayList(),
                                data.readInt() != 0 ? SyncMode.CREATOR.createFromParcel(data) : null,
                                SyncDeviceInfoExListener.Stub.asInterface(data.readStrongBinder()),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(syncDeviceInfoEx ? 1 : 0);
                        return true;
                    case TRANSACTION_requestEventToken /*42*/:
                        data.enforceInterface(descriptor);
                        // The ComponentName is optional and behind a presence int, while the final
                        // string is read plainly and may be null.
                        String requestEventToken = requestEventToken(data.readString(),
                                data.createTypedArrayList(EventInfo.CREATOR),
                                data.readInt() != 0 ? android.content.ComponentName.CREATOR.createFromParcel(data) : null,
                                data.readString());
                        reply.writeNoException();
                        // The token string is written straight after writeNoException, with no
                        // presence int, since writeString handles null itself.
                        reply.writeString(requestEventToken);
                        return true;
                    case TRANSACTION_cancelEventRequest /*43*/:
                        data.enforceInterface(descriptor);
                        // Same reads as case 42. The string result goes back the same way.
                        String cancelEventRequest = cancelEventRequest(data.readString(),
                                data.createTypedArrayList(EventInfo.CREATOR),
                                data.readInt() != 0 ? android.content.ComponentName.CREATOR.createFromParcel(data) : null,
                                data.readString());
                        reply.writeNoException();
                        reply.writeString(cancelEventRequest);
                        return true;
                    case TRANSACTION_putStreamData /*44*/:
                        data.enforceInterface(descriptor);
                        // Reads the optional StreamData, then the listener binder. No Bundle
                        // follows.
                        boolean putStreamData = putStreamData(data.readString(),
                                data.readInt() != 0 ? StreamData.CREATOR.createFromParcel(data) : null,
                                PutDeviceExListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(putStreamData ? 1 : 0);
                        return true;
                    case TRANSACTION_openContainerWithOptions /*45*/:
                        data.enforceInterface(descriptor);
                        // Unlike the other openers, no tag string is read. The boolean int, the
                        // int and the optional Bundle follow the caller directly.
                        objectContainer = openContainerWithOptions(data.readString(),
                                data.readInt() != 0,
                                data.readInt(),
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (objectContainer != null) {
                            reply.writeInt(1);
                            objectContainer.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_updateDeviceProfileWithOptions /*46*/:
                        data.enforceInterface(descriptor);
                        // Reads two optional objects in profile then options order, each behind
                        // its own presence int.
                        boolean updateDeviceProfileWithOptions = updateDeviceProfileWithOptions(data.readString(),
                                data.readInt() != 0 ? DeviceProfile.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(updateDeviceProfileWithOptions ? 1 : 0);
                        return true;
                    case TRANSACTION_updateServiceProfileWithOptions /*47*/:
                        data.enforceInterface(descriptor);
                        // Reads the caller and service strings before the optional ServiceProfile
                        // and the optional Bundle.
                        boolean updateServiceProfileWithOptions = updateServiceProfileWithOptions(data.readString(),
                                data.readString(),
                                data.readInt() != 0 ? ServiceProfile.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(updateServiceProfileWithOptions ? 1 : 0);
                        return true;
                    case TRANSACTION_updateCharacteristicWithOptions /*48*/:
                        data.enforceInterface(descriptor);
                        // Reads three strings, then the optional characteristic, then the optional
                        // Bundle.
                        boolean updateCharacteristicWithOptions = updateCharacteristicWithOptions(data.readString(),
                                data.readString(),
                                data.readString(),
                                data.readInt() != 0 ? ServiceCharacteristicProfile.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(updateCharacteristicWithOptions ? 1 : 0);
                        return true;
                    default:
                        // Unknown codes go to Binder.onTransact. It handles the platform's own
                        // codes and returns false for the rest, which makes the caller's transact
                        // return false, so a Proxy then uses defaultImpl when one is set.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // For INTERFACE_TRANSACTION, the reply is just the descriptor, so a caller can learn
            // which interface the binder serves.
            reply.writeString(descriptor);
            return true;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so the object handed to a client is this instance.
            return this;
        }

        /**
         * This class is the static proxy.
         */
        private static class Proxy implements IProfileServiceCall {
            /**
             * The binder of the serving process. Every method transacts through it, and asBinder
             * returns it.
             */
            private IBinder remote;
            /**
             * Consulted only when transact returns false. If it is null, each method reads the
             * reply anyway, even though the reply was not filled by a matching case.
             */
            public static IProfileServiceCall defaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, not the proxy, so passing this object onward hands
                // over the original remote binder.
                return remote;
            }

            @Override
            public boolean storeDeviceProfile(String callerId, DeviceProfile profile) throws RemoteException {
                // Parcels come from a pool through obtain and must be returned with recycle. The
                // finally block returns both even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // Starts true and is cleared only when the reply int is zero, so the result
                    // equals reply int != 0.
                    boolean result = true;
                    if (profile != null) {
                        data.writeInt(1);
                        // Flag 0 writes the profile as an argument rather than a return value. The
                        // preceding 1 tells the Stub that profile bytes follow.
                        profile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking call, not a one-way one, so the reply is filled
                    // when transact returns. A false return with a default set reroutes the whole
                    // call, arguments unchanged.
                    if (!this.remote.transact(Stub.TRANSACTION_storeDeviceProfile, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().storeDeviceProfile(callerId, profile);
                    }
                    // Throws any exception the serving side wrote, and it must run before the
                    // result is read, because writeNoException's marker comes first in the reply.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean addDeviceProfile(String callerId, DeviceProfile profile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // The null check writes only a 0 int for a missing profile, which is exactly
                    // what the Stub's presence check expects.
                    if (profile != null) {
                        data.writeInt(1);
                        profile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_addDeviceProfile, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().addDeviceProfile(callerId, profile);
                    }
                    reply.readException();
                    // Any nonzero int counts as true, so a reply of 2 would also read as success.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateServiceProfile(String callerId, String serviceID, ServiceProfile profile)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // The service string is written between the caller and the profile, matching
                    // the Stub's read order for code 2.
                    data.writeString(serviceID);
                    boolean result = true;
                    if (profile != null) {
                        data.writeInt(1);
                        profile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_updateServiceProfile, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateServiceProfile(callerId, serviceID, profile);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateDeviceProfileWithOptions(
                    String callerId,
                    DeviceProfile profile,
                    Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // The result flag is set before the writes, but only the reply int decides it,
                    // and only after readException has run.
                    boolean result = true;
                    if (profile != null) {
                        data.writeInt(1);
                        profile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The options get their own presence int after the profile's. Both are
                    // independent, so any mix of null and non-null values is sent.
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The code, both parcels and flag 0 are passed across several lines, but this
                    // is the same blocking transact used by every method.
                    if (!this.remote.transact(
                            Stub.TRANSACTION_updateDeviceProfileWithOptions,
                            data,
                            reply,
                            0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateDeviceProfileWithOptions(
                                callerId,
                                profile,
                                options);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean addServiceCharacteristic(String callerId, String deviceId, String serviceId,
                                                    ServiceCharacteristicProfile characteristicProfile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    data.writeString(deviceId);
                    data.writeString(serviceId);
                    boolean result = true;
                    // The three strings are already written, so the presence int for the
                    // characteristic lands fourth, as the Stub expects.
                    if (characteristicProfile != null) {
                        data.writeInt(1);
                        characteristicProfile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_addServiceCharacteristic, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().addServiceCharacteristic(callerId, deviceId, serviceId, characteristicProfile);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateServiceProfileWithOptions(
                    String callerId,
                    String profileID,
                    ServiceProfile profile,
                    Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // The second string sits in the Stub's serviceID position for code 47, so this
                    // value reaches the implementation as its serviceID.
                    data.writeString(profileID);
                    boolean result = true;
                    if (profile != null) {
                        data.writeInt(1);
                        profile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_updateServiceProfileWithOptions, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateServiceProfileWithOptions(
                                callerId,
                                profileID,
                                profile,
                                options
                        );
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ObjectContainer openContainerForDevice(String callerId, boolean getCache,
                                                          int validateMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // The boolean is encoded as 1 or 0 because the Stub decodes it with readInt()
                    // != 0.
                    data.writeInt(getCache ? 1 : 0);
                    data.writeInt(validateMode);
                    if (!this.remote.transact(Stub.TRANSACTION_openContainerForDevice, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openContainerForDevice(callerId, getCache, validateMode);
                    }
                    reply.readException();
                    // A 0 marker means the service returned null, so no ObjectContainer is built.
                    // Otherwise the container is rebuilt from the reply bytes.
                    return reply.readInt() != 0 ?
                            ObjectContainer.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ObjectContainer openContainerWithOptions(
                    String callerId,
                    boolean getCache,
                    int validateMode,
                    Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    data.writeInt(getCache ? 1 : 0);
                    data.writeInt(validateMode);
                    // The optional Bundle comes after the int, the last field the Stub reads for
                    // code 45.
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_openContainerWithOptions,
                            data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openContainerWithOptions(
                                callerId, getCache, validateMode, options);
                    }
                    reply.readException();
                    // Reads the same marker-then-object reply as every container opener.
                    return reply.readInt() != 0 ?
                            ObjectContainer.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ObjectContainer openObjectContainer(String callerID,
                                                       String tag,
                                                       boolean ignoreCase,
                                                       int validateMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The tag is written second, after the caller, which is where the Stub's
                    // second readString picks it up.
                    data.writeString(tag);
                    data.writeInt(ignoreCase ? 1 : 0);
                    data.writeInt(validateMode);
                    if (!this.remote.transact(Stub.TRANSACTION_openObjectContainer, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        // Falling back passes the original arguments, not the parceled ones, so
                        // the default object sees exactly what the caller gave.
                        return Stub.getDefaultImpl().openObjectContainer(callerID, tag, ignoreCase, validateMode);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ?
                            ObjectContainer.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ObjectContainer openProfileContainer(String callerID, String tag,
                                                        boolean ignoreCase, int validateMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeString(tag);
                    data.writeInt(ignoreCase ? 1 : 0);
                    data.writeInt(validateMode);
                    if (!this.remote.transact(Stub.TRANSACTION_openProfileContainer, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openProfileContainer(callerID, tag, ignoreCase, validateMode);
                    }
                    reply.readException();
                    // The return value is decoded exactly as in openObjectContainer. The two
                    // differ only in code 6 versus 5.
                    return reply.readInt() != 0 ? ObjectContainer.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ObjectContainer openContainerForIds(String callerID, String tag,
                                                       List<String> deviceIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeString(tag);
                    // writeStringList writes the list size first, -1 for null, so a null list
                    // reaches the Stub's createStringArrayList as null.
                    data.writeStringList(deviceIds);
                    if (!this.remote.transact(Stub.TRANSACTION_openContainerForIds, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openContainerForIds(callerID, tag, deviceIds);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? ObjectContainer.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ObjectContainer openContainerByName(String callerID, String name,
                                                       boolean ignoreCase, int validateMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The second string occupies the tag position in the code 7 layout.
                    data.writeString(name);
                    data.writeInt(ignoreCase ? 1 : 0);
                    data.writeInt(validateMode);
                    if (!this.remote.transact(Stub.TRANSACTION_openContainerByName, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openContainerByName(callerID, name, ignoreCase, validateMode);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? ObjectContainer.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ServiceCharacteristicProfile getServiceCharacteristic(String callerId, String deviceID, String profileID,
                                                                         boolean getCache, int validateMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    data.writeString(deviceID);
                    data.writeString(profileID);
                    // Converts the boolean to an int, and the int after it goes out unchanged.
                    // This is the order case 8 reads them in.
                    data.writeInt(getCache ? 1 : 0);
                    data.writeInt(validateMode);
                    if (!this.remote.transact(Stub.TRANSACTION_getServiceCharacteristic, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceCharacteristic(callerId, deviceID, profileID, getCache, validateMode);
                    }
                    reply.readException();
                    // A null characteristic from the service appears here as a 0 marker and
                    // becomes null for the caller.
                    return reply.readInt() != 0 ?
                            ServiceCharacteristicProfile.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ServiceCharacteristicProfile getServiceCharacteristicWithOptions(String callerID, String deviceID,
                                                                                    String serviceID, boolean getCache, int validateMode, Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeString(deviceID);
                    data.writeString(serviceID);
                    data.writeInt(getCache ? 1 : 0);
                    data.writeInt(validateMode);
                    // The Bundle's presence int comes after the five values that mirror
                    // getServiceCharacteristic, so case 38 can read them the same way first.
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_getServiceCharacteristicWithOptions, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceCharacteristicWithOptions(
                                callerID,
                                deviceID,
                                serviceID,
                                getCache,
                                validateMode, options
                        );
                    }
                    reply.readException();
                    // Decoded like getServiceCharacteristic. Only the code and the trailing Bundle
                    // differ.
                    return reply.readInt() != 0 ?
                            ServiceCharacteristicProfile.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeDeviceProfile(String callerId, String deviceID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // Two strings with no objects, so there is no presence int anywhere in this
                    // request.
                    data.writeString(deviceID);
                    if (!this.remote.transact(Stub.TRANSACTION_removeDeviceProfile, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().removeDeviceProfile(callerId, deviceID);
                    }
                    reply.readException();
                    // The result is true for any nonzero reply int.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeServiceBinding(String callerId, String deviceID, String serviceID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    data.writeString(deviceID);
                    // Writes the same three strings that removeServiceProfile writes. The code
                    // alone separates the two requests.
                    data.writeString(serviceID);
                    if (!this.remote.transact(Stub.TRANSACTION_removeServiceBinding, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().removeServiceBinding(callerId, deviceID, serviceID);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeServiceProfile(String callerId, String deviceID, String serviceID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    data.writeString(deviceID);
                    data.writeString(serviceID);
                    if (!this.remote.transact(Stub.TRANSACTION_removeServiceProfile, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().removeServiceProfile(callerId, deviceID, serviceID);
                    }
                    reply.readException();
                    // The boolean result is decoded the same way as removeServiceBinding.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean deleteServiceCharacteristic(String callerId, String deviceId, String serviceId,
                                                       String characteristicId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    data.writeString(deviceId);
                    data.writeString(serviceId);
                    // The fourth string is the last field, matching the Stub's fourth readString
                    // for code 11.
                    data.writeString(characteristicId);
                    if (!this.remote.transact(Stub.TRANSACTION_deleteServiceCharacteristic, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deleteServiceCharacteristic(callerId, deviceId, serviceId, characteristicId);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getProfileState(String callerId, boolean fromCache) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // The boolean goes out as 1 or 0. The Stub reads it into its isProfile
                    // variable, so the parameter name here and there refer to the same slot.
                    data.writeInt(fromCache ? 1 : 0);
                    if (!this.remote.transact(Stub.TRANSACTION_getProfileState, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProfileState(callerId, fromCache);
                    }
                    reply.readException();
                    // The int is returned as the service wrote it, with no conversion.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DeviceProfile> listDevicesByType(
                    String callerID, int scope, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeInt(scope);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // This method calls remote and getDefaultImpl without the Stub prefix. As a
                    // nested class of Stub, Proxy resolves them to the same field and static
                    // method.
                    if (!remote.transact(TRANSACTION_listDevicesByType, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().listDevicesByType(callerID, scope, options);
                    }
                    reply.readException();
                    // createTypedArrayList reads the length first and returns null for -1, so a
                    // null list from the service reaches the caller as null.
                    return reply.createTypedArrayList(DeviceProfile.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent. If the service has no case 13, transact returns
                    // false and the default answers instead.
                    if (!this.remote.transact(Stub.TRANSACTION_getVersion, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersion();
                    }
                    reply.readException();
                    // The version may be null, because writeString and readString carry null
                    // strings.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatusCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.remote.transact(Stub.TRANSACTION_getStatusCode, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStatusCode();
                    }
                    reply.readException();
                    // The status int comes back exactly as the service wrote it.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DeviceProfileEx> listDeviceProfiles(String callerID, boolean pageupDown,
                                                            int count, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The boolean is written as 1 or 0 before the count, matching case 36.
                    data.writeInt(pageupDown ? 1 : 0);
                    data.writeInt(count);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The condition is inverted relative to the other methods, but the logic is
                    // the same: the reply is read when transact succeeded or no default exists,
                    // and the default handles the remaining case.
                    if (this.remote.transact(Stub.TRANSACTION_listDeviceProfiles, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArrayList(DeviceProfileEx.CREATOR);
                    }
                    return Stub.getDefaultImpl().listDeviceProfiles(
                            callerID, pageupDown, count, options);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DeviceProfileEx> listDeviceProfilesByIds(
                    String callerID,
                    List<String> deviceIdList,
                    boolean pageupDown,
                    int count,
                    Bundle options
            ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The id list follows the caller string directly, unlike listDeviceProfiles,
                    // which has no list.
                    data.writeStringList(deviceIdList);
                    data.writeInt(pageupDown ? 1 : 0);
                    data.writeInt(count);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_listDeviceProfilesByIds, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().listDeviceProfilesByIds(
                                callerID,
                                deviceIdList,
                                pageupDown,
                                count,
                                options);
                    }
                    reply.readException();
                    // Elements are rebuilt as DeviceProfileEx with its CREATOR. A null list stays
                    // null.
                    return reply.createTypedArrayList(DeviceProfileEx.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DeviceProfileEx> listDeviceProfilesWithOptions(
                    String callerID,
                    List<String> deviceIdList,
                    boolean pageupDown,
                    int count,
                    Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // Writes the same sequence as listDeviceProfilesByIds. The service tells them
                    // apart only by codes 24 and 25.
                    data.writeStringList(deviceIdList);
                    data.writeInt(pageupDown ? 1 : 0);
                    data.writeInt(count);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_listDeviceProfilesWithOptions, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().listDeviceProfilesWithOptions(
                                callerID,
                                deviceIdList,
                                pageupDown,
                                count,
                                options
                        );
                    }
                    reply.readException();
                    return reply.createTypedArrayList(DeviceProfileEx.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DeviceProfileEx getDeviceProfileEx(String callerId, List<String> deviceIdList,
                                                      List<String> profiles) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // The two lists are written in deviceIdList then profiles order. Swapping them
                    // would swap their roles on the serving side.
                    data.writeStringList(deviceIdList);
                    data.writeStringList(profiles);
                    if (!this.remote.transact(Stub.TRANSACTION_getDeviceProfileEx, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceProfileEx(callerId, deviceIdList, profiles);
                    }
                    reply.readException();
                    // The optional DeviceProfileEx follows the same marker-then-object convention
                    // as the containers.
                    return reply.readInt() != 0 ? DeviceProfileEx.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String requestEventToken(String callerId, List<EventInfo> eventInfo,
                                            ComponentName component, String reserved) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // writeTypedList writes -1 for a null list, so a null eventInfo arrives at the
                    // Stub as null, not as an empty list.
                    data.writeTypedList(eventInfo);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The last string is written without a presence int. It may be null because
                    // writeString handles null.
                    data.writeString(reserved);
                    if (!this.remote.transact(Stub.TRANSACTION_requestEventToken, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().requestEventToken(
                                callerId, eventInfo, component, reserved);
                    }
                    reply.readException();
                    // The returned token string may be null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String cancelEventRequest(String callerId, List<EventInfo> eventInfo,
                                             ComponentName component, String reserved) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // Uses the same writes as requestEventToken. Code 43 makes the Stub call
                    // cancelEventRequest instead.
                    data.writeTypedList(eventInfo);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(reserved);
                    if (!this.remote.transact(Stub.TRANSACTION_cancelEventRequest, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelEventRequest(
                                callerId, eventInfo, component, reserved);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle subscribeDeviceInfo(String callerID,
                                              List<SubscribeInfo> subscribeInfo,
                                              ComponentName component,
                                              Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The subscription list goes first, then the optional ComponentName, then the
                    // optional Bundle, each of the latter two behind its own presence int.
                    data.writeTypedList(subscribeInfo);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_subscribeDeviceInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subscribeDeviceInfo(callerID, subscribeInfo, component, options);
                    }
                    reply.readException();
                    // A 0 marker gives a null Bundle. Otherwise Bundle.CREATOR rebuilds it from
                    // the reply.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle subscribeServiceInfo(
                    String callerID,
                    List<com.huawei.profile.profile.SubscribeInfo> subscribeInfo,
                    Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The element type here is the profile-package SubscribeInfo, and the Stub
                    // rebuilds it with that same class's CREATOR.
                    data.writeTypedList(subscribeInfo);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_subscribeServiceInfo, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().subscribeServiceInfo(
                                callerID,
                                subscribeInfo,
                                options
                        );
                    }
                    reply.readException();
                    // The result Bundle is decoded like every other Bundle reply.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle unsubscribeServiceInfo(
                    String callerID,
                    List<com.huawei.profile.profile.SubscribeInfo> profileInfo,
                    Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // Writes the same bytes as subscribeServiceInfo, with code 23 selecting the
                    // other implementation method.
                    data.writeTypedList(profileInfo);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_unsubscribeServiceInfo, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().unsubscribeServiceInfo(
                                callerID,
                                profileInfo,
                                options
                        );
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateDeviceStatus(String callerID, boolean enabled)
                    throws RemoteException {
                // Declared before the parcels are obtained, but it only matters after
                // readException, where a zero reply int sets it to false.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The boolean travels as 1 or 0 and is read back on the serving side with
                    // readInt() != 0.
                    data.writeInt(enabled ? 1 : 0);
                    if (!remote.transact(TRANSACTION_updateDeviceStatus, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().updateDeviceStatus(
                                callerID,
                                enabled
                        );
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateCharacteristicWithOptions(
                    String callerID,
                    String deviceID,
                    String serviceID,
                    ServiceCharacteristicProfile serviceCharacter,
                    Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeString(deviceID);
                    data.writeString(serviceID);
                    // The characteristic's presence int follows the three strings, and the
                    // options' presence int comes after that.
                    if (serviceCharacter != null) {
                        data.writeInt(1);
                        serviceCharacter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_updateCharacteristicWithOptions, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().updateCharacteristicWithOptions(
                                callerID,
                                deviceID,
                                serviceID,
                                serviceCharacter,
                                options
                        );
                    }
                    reply.readException();
                    // Any nonzero reply int means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getDeviceInfo(String callerId, boolean serviceList,
                                         String deviceId, GetDeviceInfoListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    // Despite its name, this boolean fills the slot the interface declares as
                    // fromCache and goes out as 1 or 0.
                    data.writeInt(serviceList ? 1 : 0);
                    data.writeString(deviceId);
                    // A null listener is sent as a null binder, so the serving side receives no
                    // listener object.
                    IBinder listenerBinder = null;
                    if (listener != null) {
                        listenerBinder = listener.asBinder();
                    }
                    // writeStrongBinder passes the listener's binder itself, so the service can
                    // call back into this process through it.
                    data.writeStrongBinder(listenerBinder);
                    if (!this.remote.transact(Stub.TRANSACTION_getDeviceInfo, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceInfo(callerId, serviceList, deviceId, listener);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getDeviceInfoEx(String callerID,
                                           boolean fromCache,
                                           String deviceId,
                                           GetDeviceInfoListenerEx listener,
                                           Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // These parameters travel in the positions the stub reads for the caller id, a
                    // boolean, a device string, the listener and an optional Bundle.
                    data.writeInt(fromCache ? 1 : 0);
                    data.writeString(deviceId);
                    IBinder listenerBinder = null;
                    if (listener != null) {
                        listenerBinder = listener.asBinder();
                    }
                    data.writeStrongBinder(listenerBinder);
                    // The optional Bundle goes after the listener binder, the last field case 26
                    // reads.
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_getDeviceInfoEx, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceInfoEx(
                                callerID, fromCache, deviceId, listener, options);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getDeviceInfoFiltered(String callerId,
                                                 boolean fromCache,
                                                 String deviceId,
                                                 List<String> profileIdList,
                                                 List<String> profileFilterList,
                                                 GetDeviceInfoListenerEx listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerId);
                    data.writeInt(fromCache ? 1 : 0);
                    data.writeString(deviceId);
                    // Both string lists go before the listener binder, in the same order case 16
                    // rebuilds them.
                    data.writeStringList(profileIdList);
                    data.writeStringList(profileFilterList);
                    IBinder listenerBinder = null;
                    if (listener != null) {
                        listenerBinder = listener.asBinder();
                    }
                    data.writeStrongBinder(listenerBinder);
                    if (!this.remote.transact(Stub.TRANSACTION_getDeviceInfoFiltered, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceInfoFiltered(
                                callerId,
                                fromCache,
                                deviceId,
                                profileIdList,
                                profileFilterList,
                                listener
                        );
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean syncDeviceInfo(
                    String callerID,
                    String deviceID,
                    SyncMode syncModes,
                    SyncDeviceInfoListener listener,
                    Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeString(deviceID);
                    // SyncMode is a Parcelable, so it gets a presence int. The listener after it
                    // needs none, because a binder slot can itself be null.
                    if (syncModes != null) {
                        data.writeInt(1);
                        syncModes.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Compact form of the null check used in getDeviceInfo: the listener's binder
                    // or null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_syncDeviceInfo, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().syncDeviceInfo(
                                callerID,
                                deviceID,
                                syncModes,
                                listener,
                                options
                        );
                    }
                    // readException comes before the int, as in every method, so a service-side
                    // exception surfaces as a thrown exception rather than a false result.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean syncDeviceInfoEx(String callerID,
                                            List<String> deviceIdList,
                                            SyncMode syncMode,
                                            SyncDeviceInfoExListener listener,
                                            Bundle options) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // A string list takes the place of syncDeviceInfo's single device string.
                    // Every other field keeps the same position.
                    data.writeStringList(deviceIdList);
                    if (syncMode != null) {
                        data.writeInt(1);
                        syncMode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_syncDeviceInfoEx, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().syncDeviceInfoEx(
                                callerID,
                                deviceIdList,
                                syncMode,
                                listener,
                                options
                        );
                    }
                    reply.readException();
                    // Only a zero reply int clears the initial true, matching the
                    // storeDeviceProfile pattern.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean putStreamData(String callerID,
                                         StreamData streamData,
                                         PutDeviceExListener listener
            ) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // StreamData is optional and behind a presence int, and the listener binder
                    // comes last with no Bundle.
                    if (streamData != null) {
                        data.writeInt(1);
                        streamData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!remote.transact(TRANSACTION_putStreamData, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().putStreamData(
                                callerID, streamData, listener);
                    }
                    reply.readException();
                    // The boolean result is decoded as in every other boolean method.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle subscribeDeviceInfoForComponent(
                    String callerID,
                    List<SubscribeInfo> infoList,
                    ComponentName component,
                    Bundle options
            ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // Writes the same fields as subscribeDeviceInfo. Code 34 sends them to
                    // subscribeDeviceInfoForComponent.
                    data.writeTypedList(infoList);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_subscribeDeviceInfoForComponent, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().subscribeDeviceInfoForComponent(
                                callerID,
                                infoList,
                                component,
                                options
                        );
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle syncDeviceProfilesBatch(
                    String callerID,
                    List<DeviceProfile> profiles,
                    int syncMode,
                    Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The profile list is written with writeTypedList, with flag 0 applied to each
                    // element.
                    data.writeTypedList(profiles);
                    // The mode int follows the list, matching case 28's readInt after
                    // createTypedArrayList.
                    data.writeInt(syncMode);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_syncDeviceProfilesBatch, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().syncDeviceProfilesBatch(
                                callerID, profiles, syncMode, options);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryDeviceStatus(String callerID, int queryMode, Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The single int precedes the optional Bundle. Cases 29, 31, 32 and 33 all
                    // expect that order.
                    data.writeInt(queryMode);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_queryDeviceStatus, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().queryDeviceStatus(
                                callerID, queryMode, options);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle updateDeviceProfilesBatch(
                    String callerID,
                    List<DeviceProfile> profiles,
                    int updateMode,
                    Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The same field order as syncDeviceProfilesBatch. Code 40 routes it to
                    // updateDeviceProfilesBatch.
                    data.writeTypedList(profiles);
                    data.writeInt(updateMode);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_updateDeviceProfilesBatch, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().updateDeviceProfilesBatch(
                                callerID, profiles, updateMode, options);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryDeviceIds(String callerID, List<String> deviceIds, int queryMode,
                                         Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The id list comes before the mode int, unlike queryServiceInfo, where the
                    // list precedes a boolean.
                    data.writeStringList(deviceIds);
                    data.writeInt(queryMode);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_queryDeviceIds, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().queryDeviceIds(callerID, deviceIds, queryMode, options);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryServiceInfo(
                    String callerID,
                    String deviceID,
                    List<String> serviceIds,
                    boolean forceRefresh,
                    Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeString(deviceID);
                    // The list is written before the boolean, matching case 39's
                    // createStringArrayList then readInt.
                    data.writeStringList(serviceIds);
                    // The boolean travels as 1 or 0 in the slot the interface declares as
                    // fromCache.
                    data.writeInt(forceRefresh ? 1 : 0);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_queryServiceInfo, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().queryServiceInfo(
                                callerID,
                                deviceID,
                                serviceIds,
                                forceRefresh,
                                options
                        );
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle fetchDeviceInfoByType(String callerID,
                                                int deviceType,
                                                Bundle queryParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // This int fills the slot the interface calls profileType. The service reads
                    // it with a plain readInt.
                    data.writeInt(deviceType);
                    if (queryParams != null) {
                        data.writeInt(1);
                        queryParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_fetchDeviceInfoByType, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().fetchDeviceInfoByType(callerID, deviceType, queryParams);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryProfileByType(
                    String callerID,
                    int profileType,
                    Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    // The layout is the same as fetchDeviceInfoByType, with code 32 instead of 33.
                    data.writeInt(profileType);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_queryProfileByType, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().queryProfileByType(
                                callerID,
                                profileType,
                                options
                        );
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryProfileByKey(
                    String callerID,
                    String profileId,
                    boolean exactMatch,
                    int recurseDepth,
                    Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerID);
                    data.writeString(profileId);
                    // The boolean goes out as 1 or 0, followed by the plain int, in the third and
                    // fourth slots case 37 reads.
                    data.writeInt(exactMatch ? 1 : 0);
                    // Written as an unchanged int into the slot the interface declares as
                    // checksumStrategy.
                    data.writeInt(recurseDepth);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(TRANSACTION_queryProfileByKey, data, reply, 0)
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().queryProfileByKey(
                                callerID,
                                profileId,
                                exactMatch,
                                recurseDepth,
                                options
                        );
                    }
                    reply.readException();
                    // The Bundle is decoded the same way as every other Bundle-returning call.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation returning false, 0 or null from every call.
     */
    class Default implements IProfileServiceCall {
        /**
         * If installed as Proxy.defaultImpl, each method here supplies the result a Proxy returns
         * when its transact reports false.
         */
        @Override
        public boolean addDeviceProfile(String callerID, DeviceProfile profile) throws RemoteException {
            // A false here cannot be told apart from a service that replied 0. Callers see the
            // same result either way.
            return false;
        }

        @Override
        public boolean addServiceCharacteristic(String callerID, String deviceID, String serviceID,
                ServiceCharacteristicProfile characteristicProfile) throws RemoteException {
            return false;
        }

        @Override
        public String cancelEventRequest(String callerID, List<EventInfo> eventList, ComponentName component,
                String tag) throws RemoteException {
            // A null string from here looks the same as a null token written by the service.
            return null;
        }

        @Override
        public Bundle subscribeDeviceInfo(String callerID, List<SubscribeInfo> subscribeInfo,
                ComponentName component, Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public Bundle subscribeDeviceInfoForComponent(String callerID, List<SubscribeInfo> subscribeInfo,
                ComponentName component, Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public Bundle subscribeServiceInfo(String callerID,
                List<com.huawei.profile.profile.SubscribeInfo> subscribeServiceInfo, Bundle options)
                throws RemoteException {
            return null;
        }

        @Override
        public Bundle unsubscribeServiceInfo(String callerID,
                List<com.huawei.profile.profile.SubscribeInfo> profileInfo, Bundle options)
                throws RemoteException {
            return null;
        }

        @Override
        public boolean deleteServiceCharacteristic(String callerID, String deviceID, String serviceID,
                String characteristicID) throws RemoteException {
            return false;
        }

        @Override
        public boolean getDeviceInfo(String callerID, boolean fromCache, String deviceID,
                GetDeviceInfoListener listener) throws RemoteException {
            return false;
        }

        @Override
        public boolean getDeviceInfoEx(String callerID, boolean fromCache, String deviceID,
                GetDeviceInfoListenerEx listener, Bundle options) throws RemoteException {
            return false;
        }

        @Override
        public boolean getDeviceInfoFiltered(String callerID, boolean fromCache, String deviceID,
                List<String> profileIdList, List<String> profileFilterList, GetDeviceInfoListenerEx listener)
                throws RemoteException {
            return false;
        }

        @Override
        public ServiceCharacteristicProfile getServiceCharacteristic(String callerID, String deviceID,
                String serviceID, boolean fromCache, int zipMode) throws RemoteException {
            return null;
        }

        @Override
        public ServiceCharacteristicProfile getServiceCharacteristicWithOptions(String callerID, String deviceID,
                String serviceID, boolean fromCache, int zipMode, Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public String getVersion() throws RemoteException {
            return null;
        }

        @Override
        public int getStatusCode() throws RemoteException {
            // A zero status from here looks the same as a zero written by the service.
            return 0;
        }

        @Override
        public List<DeviceProfileEx> listDeviceProfiles(String callerID, boolean pageupDown, int count,
                Bundle options) throws RemoteException {
            // Returns null, not an empty list, matching what createTypedArrayList gives for a null
            // list from the service.
            return null;
        }

        @Override
        public List<DeviceProfileEx> listDeviceProfilesByIds(String callerID, List<String> deviceIdList,
                boolean pageupDown, int count, Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public List<DeviceProfileEx> listDeviceProfilesWithOptions(String callerID, List<String> deviceIdList,
                boolean pageupDown, int count, Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public List<DeviceProfile> listDevicesByType(String callerID, int scope, Bundle options)
                throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // Unlike Stub, which returns itself, and Proxy, which returns its remote binder, this
            // object has no binder to hand out.
            return null;
        }

        @Override
        public boolean removeDeviceProfile(String callerID, String deviceID) throws RemoteException {
            return false;
        }

        @Override
        public boolean removeServiceBinding(String callerID, String deviceID, String serviceID)
                throws RemoteException {
            return false;
        }

        @Override
        public boolean removeServiceProfile(String callerID, String deviceID, String serviceID)
                throws RemoteException {
            return false;
        }

        @Override
        public boolean storeDeviceProfile(String callerID, DeviceProfile profile) throws RemoteException {
            return false;
        }

        @Override
        public boolean updateDeviceProfileWithOptions(String callerID, DeviceProfile profile, Bundle options)
                throws RemoteException {
            return false;
        }

        @Override
        public boolean updateDeviceStatus(String callerID, boolean appProtect) throws RemoteException {
            return false;
        }

        @Override
        public boolean updateServiceProfile(String callerID, String serviceID, ServiceProfile profile)
                throws RemoteException {
            return false;
        }

        @Override
        public boolean updateServiceProfileWithOptions(String callerID, String serviceID, ServiceProfile profile,
                Bundle options) throws RemoteException {
            return false;
        }

        @Override
        public boolean updateCharacteristicWithOptions(String callerID, String deviceID, String serviceID,
                ServiceCharacteristicProfile characteristicProfile, Bundle options) throws RemoteException {
            return false;
        }

        @Override
        public DeviceProfileEx getDeviceProfileEx(String callerID, List<String> deviceIdList, List<String> profiles)
                throws RemoteException {
            return null;
        }

        @Override
        public String requestEventToken(String callerID, List<EventInfo> eventList, ComponentName component,
                String tag) throws RemoteException {
            return null;
        }

        @Override
        public boolean syncDeviceInfo(String callerID, String deviceID, SyncMode syncMode,
                SyncDeviceInfoListener listener, Bundle options) throws RemoteException {
            return false;
        }

        @Override
        public boolean syncDeviceInfoEx(String callerID, List<String> deviceIdList, SyncMode syncMode,
                SyncDeviceInfoExListener listener, Bundle options) throws RemoteException {
            return false;
        }

        @Override
        public boolean putStreamData(String callerID, StreamData streamData, PutDeviceExListener listener)
                throws RemoteException {
            return false;
        }

        @Override
        public ObjectContainer openObjectContainer(String callerID, String tag, boolean nameInsensitive,
                int checksumStrategy) throws RemoteException {
            return null;
        }

        @Override
        public ObjectContainer openContainerWithOptions(String callerID, boolean nameInsensitive,
                int checksumStrategy, Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public ObjectContainer openProfileContainer(String callerID, String tag, boolean nameInsensitive,
                int checksumStrategy) throws RemoteException {
            return null;
        }

        @Override
        public ObjectContainer openContainerForIds(String callerID, String tag, List<String> deviceIdList)
                throws RemoteException {
            return null;
        }

        @Override
        public ObjectContainer openContainerByName(String callerID, String name, boolean nameInsensitive,
                int checksumStrategy) throws RemoteException {
            return null;
        }

        @Override
        public ObjectContainer openContainerForDevice(String callerID, boolean nameInsensitive,
                int checksumStrategy) throws RemoteException {
            // Every container opener here returns null, the same value a Proxy produces when the
            // service sends a 0 marker.
            return null;
        }

        @Override
        public int getProfileState(String callerID, boolean isProfile) throws RemoteException {
            // A plain 0, the same value getStatusCode returns above.
            return 0;
        }

        @Override
        public Bundle syncDeviceProfilesBatch(String callerID, List<DeviceProfile> profiles, int syncMode,
                Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public Bundle updateDeviceProfilesBatch(String callerID, List<DeviceProfile> profiles, int updateMode,
                Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public Bundle queryDeviceStatus(String callerID, int statusMode, Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public Bundle queryServiceInfo(String callerID, String deviceID, List<String> serviceIds, boolean fromCache,
                Bundle options) throws RemoteException {
            return null;
        }

        @Override
        public Bundle queryDeviceIds(String callerID, List<String> deviceIds, int queryMode, Bundle options)
                throws RemoteException {
            return null;
        }

        @Override
        public Bundle fetchDeviceInfoByType(String callerID, int profileType, Bundle queryParams)
                throws RemoteException {
            return null;
        }

        @Override
        public Bundle queryProfileByType(String callerID, int profileScene, Bundle queryCriteria)
                throws RemoteException {
            return null;
        }

        @Override
        public Bundle queryProfileByKey(String callerID, String profileKey, boolean queryByName,
                int checksumStrategy, Bundle queryParams) throws RemoteException {
            // Returns null, matching a 0 presence marker in a real reply, like every
            // Bundle-returning method in this class.
            return null;
        }
    }
}
