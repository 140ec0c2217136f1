/*
 * Stand-in for the phone framework's column system (huawei.android.widget.columnsystem.HwColumnSystem),
 * the layout grid of the vendor's UI; part of the vendor's system image and not served by any registry.
 * The app names this one helper under several packages; all of them use this class. It computes a
 * 4/8/12-column grid from the display width in dp, and the display's safe insets from Android's cutout.
 */
package huawei.android.widget.columnsystem;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;

/**
 * Layout grid over the display's width: a width class gives the total column count (4 below 600 dp, 8
 * below 840 dp, 12 from there on) with its margins and gutters in dp; the columns share what the two
 * margins and the gutters leave. The column type is the number of columns the caller's element spans
 * (0: all of them); it decides the suggested width.
 */
public class HwColumnSystem {
    private static final int SMALL_WIDTH_DP = 600;

    private static final int MEDIUM_WIDTH_DP = 840;

    private static final int SMALL_COLUMNS = 4;

    private static final int MEDIUM_COLUMNS = 8;

    private static final int LARGE_COLUMNS = 12;

    private static final int SMALL_MARGIN_DP = 16;

    private static final int SMALL_GUTTER_DP = 16;

    private static final int WIDE_MARGIN_DP = 24;

    private static final int WIDE_GUTTER_DP = 24;

    private final Context mContext;

    private int mColumnType;

    /**
     * Creates the grid of the context's display, for an element spanning all columns.
     */
    public HwColumnSystem(Context context) {
        this(context, 0);
    }

    /**
     * Creates the grid of the context's display, for an element spanning the given number of columns.
     */
    public HwColumnSystem(Context context, int columnType) {
        mContext = context;
        mColumnType = columnType;
    }

    /**
     * Sets the number of columns the element spans (0: all of them).
     */
    public void setColumnType(int columnType) {
        mColumnType = columnType;
    }

    /**
     * Returns the total number of columns of the display's width class: 4, 8 or 12.
     */
    public int getTotalColumnCount() {
        float widthDp = getWidthDp();
        if (widthDp < SMALL_WIDTH_DP) {
            return SMALL_COLUMNS;
        }
        return widthDp < MEDIUM_WIDTH_DP ? MEDIUM_COLUMNS : LARGE_COLUMNS;
    }

    /**
     * Returns the margin at each side of the grid in pixels.
     */
    public int getMargin() {
        return dpToPx(getTotalColumnCount() == SMALL_COLUMNS ? SMALL_MARGIN_DP : WIDE_MARGIN_DP);
    }

    /**
     * Returns the gutter between two columns in pixels.
     */
    public int getGutter() {
        return dpToPx(getTotalColumnCount() == SMALL_COLUMNS ? SMALL_GUTTER_DP : WIDE_GUTTER_DP);
    }

    /**
     * Returns the width of one column in pixels.
     */
    public float getSingleColumnWidth() {
        int total = getTotalColumnCount();
        float content = getMetrics().widthPixels - 2.0f * getMargin() - (total - 1) * getGutter();
        return Math.max(0.0f, content / total);
    }

    /**
     * Returns the width in pixels of the given number of columns with the gutters between them.
     */
    public float getColumnWidth(int columns) {
        if (columns <= 0) {
            return 0.0f;
        }
        return columns * getSingleColumnWidth() + (columns - 1) * getGutter();
    }

    /**
     * Returns the suggested width in pixels of the element: the width of the columns it spans, at most
     * all of them.
     */
    public int getSuggestWidth() {
        int total = getTotalColumnCount();
        int columns = mColumnType <= 0 || mColumnType > total ? total : mColumnType;
        return (int) getColumnWidth(columns);
    }

    /**
     * Returns the insets in pixels that keep content clear of the default display's cutout; all 0
     * when the display has none.
     */
    public static Rect getDisplaySafeInsets() {
        Application app = ActivityThread.currentApplication();
        Display display = app == null ? null
            : app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        DisplayCutout cutout = display == null ? null : display.getCutout();
        if (cutout == null) {
            return new Rect();
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
            cutout.getSafeInsetBottom());
    }

    private DisplayMetrics getMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    private float getWidthDp() {
        DisplayMetrics metrics = getMetrics();
        return metrics.widthPixels / metrics.density;
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getMetrics().density);
    }
}
