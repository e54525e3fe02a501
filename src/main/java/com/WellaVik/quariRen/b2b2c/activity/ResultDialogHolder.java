/*
 * Builds and shows the result log's first dialog, which cannot be cancelled, so one of its buttons
 * must be pressed. The buttons depend on the activity's resultList, so onCreate loads the results
 * before calling show. With an empty list there is one OK button; otherwise the count is shown
 * with view and close buttons.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.AlertDialog;

import kr.co.zendero.smartoffice.R;

/** The result log's opening dialog: how many threats were found; with none, OK closes the log. */
final class ResultDialogHolder {
    final ResultLogActivity activity;

    ResultDialogHolder(ResultLogActivity resultLogActivity) {
        this.activity = resultLogActivity;
    }

    void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.quariren_result_title).setCancelable(false);
        if (activity.resultList.isEmpty()) {
            builder.setMessage(R.string.quariren_result_none)
                    .setPositiveButton(android.R.string.ok, new ResultOkListener(this));
        } else {
            builder.setMessage(activity.getString(R.string.quariren_result_found, activity.resultList.size()))
                    .setPositiveButton(R.string.quariren_result_view, new DismissResultDialogListener(this))
                    .setNegativeButton(R.string.quariren_result_close, new CloseResultDialogListener(this));
        }
        // Showing a dialog on a finishing activity can fail, so the dialog is skipped in that
        // case.
        if (!activity.isFinishing()) {
            builder.show();
        }
    }
}
