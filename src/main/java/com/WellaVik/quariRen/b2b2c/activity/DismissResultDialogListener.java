/*
 * Handles a result dialog button by dismissing the dialog and setting the activity's userConfirmed
 * flag, while leaving the activity open.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class DismissResultDialogListener implements DialogInterface.OnClickListener {
    final ResultDialogHolder holder;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        holder.activity.userConfirmed = true;
    }

    DismissResultDialogListener(ResultDialogHolder holder) {
        this.holder = holder;
    }
}
