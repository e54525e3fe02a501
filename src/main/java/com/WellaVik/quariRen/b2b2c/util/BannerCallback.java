package com.WellaVik.quariRen.b2b2c.util;

import java.util.List;

/** Receives the banner list's image addresses, and then the downloaded images (Bitmaps, in list order). */
public interface BannerCallback {
    void onSetBannerImage(String type, List images);

    void onExeBannerDownloadAsyncTask(String type, String[] imageUrls);

    void onExeBannerDownloadAsyncTask(String type, String imageUrl);
}
