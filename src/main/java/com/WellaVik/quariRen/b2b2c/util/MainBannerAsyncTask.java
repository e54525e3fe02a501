/*
 * Reads the list address from resources when built, then on the background thread reads the list
 * line by line and fills the banner list and the image address list in step, so index i of each
 * refers to the same banner. Only a full read replaces Global.mainBtmBanners; the addresses then
 * go to the callback on the UI thread.
 */
package com.WellaVik.quariRen.b2b2c.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kr.co.zendero.smartoffice.R;

/**
 * Loads the banner list from the banner server (the quariren_banner_url setting): one banner a line,
 * link TAB title TAB text TAB image address. Fills Global.mainBtmBanners, then hands the image addresses on.
 */
public final class MainBannerAsyncTask extends AsyncTask<Integer, Void, String[]> {
    private final BannerCallback callback;
    private final String listUrl;

    public MainBannerAsyncTask(BannerCallback callback, Context context) {
        this.callback = callback;
        this.listUrl = context.getString(R.string.quariren_banner_url);
    }

    @Override
    protected String[] doInBackground(Integer... params) {
        List banners = new ArrayList();
        List images = new ArrayList();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(listUrl).openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split("\t");
                // String.split drops trailing empty fields, so a line such as "a\tb\tc\t" gives
                // three fields and is skipped, as is any line with more than four.
                if (fields.length == 4) {
                    banners.add(new StringHolder(fields[0], fields[1], fields[2]));
                    images.add(fields[3]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even after some lines, returns null and leaves the previous
            // Global.mainBtmBanners in place, so a partial list is never published.
            return null;
        }
        // Set on the worker thread before the addresses are returned, so the banners are in place
        // when onPostExecute runs.
        Global.mainBtmBanners = banners;
        return (String[]) images.toArray(new String[0]);
    }

    @Override
    protected void onPostExecute(String[] imageUrls) {
        // Null (failed read) or no valid lines means no callback, so no image download starts.
        if (imageUrls != null && imageUrls.length > 0) {
            callback.onExeBannerDownloadAsyncTask(BannerCountHelper.decode(""), imageUrls);
        }
    }
}
