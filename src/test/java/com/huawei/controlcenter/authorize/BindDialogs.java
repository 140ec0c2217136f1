package com.huawei.controlcenter.authorize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and answers the dialogs of the bind job (J7) as the user does: the rows of the device list,
 * the PIN dialog and its retry dialog.
 */
public final class BindDialogs {
    private BindDialogs() {
    }

    /**
     * The rows of the device list: the items of its RecyclerView that name a device.
     */
    public static List<View> rows(View view) {
        List<View> rows = new ArrayList<>();
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.device_item_name) != null) {
                    rows.add(list.getChildAt(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    /**
     * The device name a row shows.
     */
    public static String name(View row) {
        return ((TextView) row.findViewById(R.id.device_item_name)).getText().toString();
    }

    /**
     * The dialog shown last if it is showing and is (isPin) or is not (!isPin) the PIN dialog; else null.
     */
    public static AlertDialog shownDialog(boolean isPin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || (dialog.findViewById(R.id.authcode_edit) != null) != isPin) {
            return null;
        }
        return (AlertDialog) dialog;
    }

    /**
     * Types the PIN into the PIN dialog digit by digit and confirms it.
     */
    public static void typePin(AlertDialog dialog, String pin) {
        EditText edit = dialog.findViewById(R.id.authcode_edit);
        for (char digit : pin.toCharArray()) {
            edit.append(String.valueOf(digit));
        }
        dialog.findViewById(R.id.button_confirm).performClick();
    }
}
