/*
 * Parses a decimal int and returns fallback when the text is null, empty, malformed or out of int
 * range.
 */
package app.kit.task.util;

public class NumberParser {
    public static int parseIntOr(String number, int fallback) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
