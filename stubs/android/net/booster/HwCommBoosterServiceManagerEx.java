/*
 * Stand-in for the phone framework's HwCommBoosterServiceManagerEx (android.net.booster), the vendor's
 * network booster that is told about connections to tune the radio; part of the device's system image
 * and not served by any registry. An ordinary phone has no booster: the report goes nowhere.
 */
package android.net.booster;

import android.os.Bundle;

/**
 * Network-booster API: only the member the app calls.
 */
public final class HwCommBoosterServiceManagerEx {
    private HwCommBoosterServiceManagerEx() {
    }

    /**
     * Reports a parameter to the booster: there is none on an ordinary phone, so nothing is sent.
     */
    public static void reportBoosterPara(String packageName, int dataType, Bundle data) {
    }
}
