/*
 * Downloads each address in turn on the background thread and decodes it into a Bitmap, then
 * passes the whole list and the constructor's type to onSetBannerImage on the UI thread. Index i
 * of the list always belongs to urls[i].
 */
package com.WellaVik.quariRen.b2b2c.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Downloads the banner images; an image that fails stays null so that the list keeps the banners' order. */
public final class BannerDownloadAsyncTask extends AsyncTask<String, Void, List> {
    private final String type;
    private final BannerCallback callback;

    /**
     * The context is not kept; only type and callback are needed later.
     */
    public BannerDownloadAsyncTask(Context context, String type, BannerCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected List doInBackground(String... urls) {
        List images = new ArrayList();
        for (String url : urls) {
            try (InputStream in = new URL(url).openStream()) {
                // BitmapFactory.decodeStream returns null for data it cannot decode, so a
                // non-image response also gives a null entry.
                images.add(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                e.printStackTrace();
                // Adding null instead of skipping keeps later images at their banner's index, for
                // example a failed second of three gives [bitmap, null, bitmap].
                images.add(null);
            }
        }
        return images;
    }

    @Override
    protected void onPostExecute(List images) {
        callback.onSetBannerImage(type, images);
    }
}
