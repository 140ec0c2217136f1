/*
 * Stand-in for the remote-ability client SDK's RemoteAbility (remote.ability.client.sdk.model.bean), which the
 * phone provides: an ability a device offers.
 */
package remote.ability.client.sdk.model.bean;

/**
 * An ability a device offers: the app and ability names.
 */
public class RemoteAbility {
    private final String mPackageName;

    private final String mAbilityName;

    /**
     * An ability of an app.
     */
    public RemoteAbility(String packageName, String abilityName) {
        mPackageName = packageName;
        mAbilityName = abilityName;
    }

    @Override
    public String toString() {
        return "RemoteAbility{" + mPackageName + "/" + mAbilityName + "}";
    }
}
