/*
 * View click handler that sends every click to ResultLogActivity.cureApp, whichever view was
 * clicked.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.view.View;

final class CureAppClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    CureAppClickListener(ResultLogActivity resultLogActivity) {
        this.activity = resultLogActivity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.cureApp();
    }
}
