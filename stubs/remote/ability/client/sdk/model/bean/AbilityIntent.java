/*
 * Stand-in for the remote-ability client SDK's AbilityIntent (remote.ability.client.sdk.model.bean), which the
 * phone provides: which ability of which app on which device a query asks for.
 */
package remote.ability.client.sdk.model.bean;

/**
 * The ability a query asks for: a device (network id), an app and an ability name.
 */
public class AbilityIntent {
    private String mNetworkId;

    private String mPackageName;

    private String mAbilityName;

    /**
     * Sets the device's network id.
     */
    public void setNetworkId(String networkId) {
        mNetworkId = networkId;
    }

    /**
     * Sets the app's package name.
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Sets the ability's name.
     */
    public void setAbilityName(String abilityName) {
        mAbilityName = abilityName;
    }

    /**
     * The device's network id.
     */
    public String getNetworkId() {
        return mNetworkId;
    }

    /**
     * The app's package name.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The ability's name.
     */
    public String getAbilityName() {
        return mAbilityName;
    }
}
