/*
 * Wraps SweetAlertDialog with factory methods that show non-cancelable progress or alert dialogs
 * and record each one under its Activity in a static map. removeDialogsForActivity later dismisses
 * every recorded dialog for that Activity and drops its entry. The factories cast the context to
 * Activity, so any other Context throws ClassCastException.
 */
package com.dordavo.wyfi.helper;

import android.app.Activity;
import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dordavo.wyfi.R;

import java.util.ArrayList;

public class WFDialog extends SweetAlertDialog {

    private static MultiHashMap<WFDialog> mDialogMap = new MultiHashMap<>();

    public WFDialog(Context context, int alertType) {
        super(context, alertType);
    }

    public static WFDialog showProgress(Context context, String title) {
        WFDialog dialog = new WFDialog(context, WFDialog.PROGRESS_TYPE);
        dialog.setTitleText(title);
        dialog.setCancelable(false);
        dialog.show();

        mDialogMap.put((Activity) context, dialog);
        return dialog;
    }

    public static WFDialog showAlert(Context context, String title) {
        WFDialog dialog = new WFDialog(context, WFDialog.NORMAL_TYPE);
        // The title is always the app name; the title argument becomes the content text.
        dialog.setTitleText(context.getString(R.string.app_name))
                .setContentText(title);
        dialog.setCancelable(false);
        dialog.show();

        mDialogMap.put((Activity) context, dialog);
        return dialog;
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing, so removeDialogsForActivity can
        // safely reach dialogs the user already closed.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public static void removeDialogsForActivity(Activity activity) {
        ArrayList<WFDialog> dialogs = mDialogMap.get(activity);
        if (dialogs != null) {
            for (WFDialog dialog : dialogs) {
                dialog.dismiss();
            }
            mDialogMap.remove(activity);
        }
    }
}
