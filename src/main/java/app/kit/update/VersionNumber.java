/*
 * Parses a dotted version of three or four integer parts; any failure leaves major, minor and
 * patch at -1, which isValid rejects.
 */
package app.kit.update;

import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public class VersionNumber {
    private int major = -1;
    private int minor = -1;
    private int patch = -1;
    private int build = 0;

    public VersionNumber(String versionNumber) {
        if (versionNumber == null) {
            return;
        }
        try {
            String[] numbers = versionNumber.split("\\.");
            // Example: "10.0.1" gives 10, 0, 1 with build 0, while "1.2" or "1.2.3.4.5" leave
            // every part at its initial value.
            if (numbers.length < 3 || numbers.length > 4) {
                return;
            }
            major = Integer.parseInt(numbers[0]);
            minor = Integer.parseInt(numbers[1]);
            patch = Integer.parseInt(numbers[2]);
            if (numbers.length == 4) {
                build = Integer.parseInt(numbers[3]);
            }
        } catch (NumberFormatException | PatternSyntaxException e) {
            reset();
        }
        // Example: "1.100.0" is rejected. Major has no upper limit, and a negative part such as in
        // "1.-2.3" passes this check but then fails isValid.
        if (minor > 99 || patch > 99 || build > 999) {//超出范围视为非法,重置
            reset();
        }
    }

    private void reset() {
        major = -1;
        minor = -1;
        patch = -1;
        build = 0;
    }

    public boolean isValid() {
        return major > -1 && minor > -1 && patch > -1;
    }

    @Override
    public String toString() {
        if (build == 0) {
            return String.format(Locale.ENGLISH, "%d.%d.%d", major, minor, patch);
        } else {
            return String.format(Locale.ENGLISH, "%d.%d.%d.%d", major, minor, patch, build);
        }
    }
}
