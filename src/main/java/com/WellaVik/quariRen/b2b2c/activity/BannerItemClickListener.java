/*
 * Click handler for one banner view that opens the banner's key with an ACTION_VIEW intent; if no
 * app can handle the intent, the error is only logged.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.WellaVik.quariRen.b2b2c.util.StringHolder;

/** A banner: opens its link, or the market page of its package. */
final class BannerItemClickListener implements View.OnClickListener {
    final BackgroundScanActivity scanActivity;
    final StringHolder banner;

    BannerItemClickListener(BackgroundScanActivity activity, StringHolder banner) {
        this.scanActivity = activity;
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        String link = banner.getKey();
        // A key containing a colon is used as a full URI; a key without one, such as a bare
        // package name, becomes a market details URI with the key as its id.
        Uri uri = Uri.parse(link.contains(":") ? link : "market://details?id=" + link);
        try {
            scanActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
