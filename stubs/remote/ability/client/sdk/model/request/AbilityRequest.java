/*
 * Stand-in for the remote-ability client SDK's AbilityRequest (remote.ability.client.sdk.model.request), which
 * the phone provides: a query for abilities.
 */
package remote.ability.client.sdk.model.request;

import remote.ability.client.sdk.model.bean.AbilityIntent;

/**
 * A query for the abilities that match an intent.
 */
public class AbilityRequest {
    private AbilityIntent mIntent;

    /**
     * Sets the intent the abilities must match.
     */
    public void setIntent(AbilityIntent intent) {
        mIntent = intent;
    }

    /**
     * The intent the abilities must match.
     */
    public AbilityIntent getIntent() {
        return mIntent;
    }
}
