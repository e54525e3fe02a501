/*
 * Handles a result dialog button by dismissing the dialog, then setting result 1200 on the
 * holder's activity and finishing that activity.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class CloseResultDialogListener implements DialogInterface.OnClickListener {
    final ResultDialogHolder holder;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        holder.activity.setResult(1200);
        holder.activity.finish();
    }

    CloseResultDialogListener(ResultDialogHolder holder) {
        this.holder = holder;
    }
}
