/*
 * Stand-in for the account service's content provider (authority com.huawei.hwid.api.provider), part
 * of the phone's account app and served by no registry. Answers has_login from account.SignIn.
 */
package account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Answers {@code content://com.huawei.hwid.api.provider/has_login} with one row, column
 * {@code hasLogin}: 1 when the run signed in ({@link SignIn}), else 0. Register it in a Robolectric
 * run with {@code Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY)}.
 */
public class HwIdProvider extends ContentProvider {
    /** The provider's authority. */
    public static final String AUTHORITY = "com.huawei.hwid.api.provider";

    private static final String PATH_HAS_LOGIN = "has_login";

    private static final String COLUMN_HAS_LOGIN = "hasLogin";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The sign-in state for has_login; null for any other path.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!PATH_HAS_LOGIN.equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_HAS_LOGIN});
        cursor.addRow(new Object[] {SignIn.accountName() != null ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
