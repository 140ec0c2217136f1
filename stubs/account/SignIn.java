/*
 * Shared state of the sign-in stand-ins in stubs/ (account kit, HwID provider): which account, if
 * any, the run signed in with. The phone's account service can't be had here.
 */
package account;

/**
 * The account the run signed in with: the system property {@code account.name} (its display name).
 * Unset or empty means signed out, which is the default.
 */
public final class SignIn {
    /** System property naming the signed-in account. */
    public static final String PROPERTY = "account.name";

    private SignIn() {
    }

    /**
     * The display name of the signed-in account, or null when signed out.
     */
    public static String accountName() {
        String name = System.getProperty(PROPERTY);
        return (name == null || name.isEmpty()) ? null : name;
    }
}
