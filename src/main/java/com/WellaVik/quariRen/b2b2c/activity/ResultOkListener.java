/*
 * Dialog button handler that dismisses the dialog and finishes the activity held by
 * ResultDialogHolder with result 1200, sending no broadcast.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class ResultOkListener implements DialogInterface.OnClickListener {
    final ResultDialogHolder holder;

    @Override
    public void onClick(DialogInterface di, int arg1) {
        di.dismiss();
        this.holder.activity.setResult(1200);
        this.holder.activity.finish();
    }

    ResultOkListener(ResultDialogHolder resultDialogHolder) {
        this.holder = resultDialogHolder;
    }
}
