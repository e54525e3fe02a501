/*
 * Downloads an update file, decompresses it and loads it as a map through Util, and separately
 * reads a locally stored map. fetch runs its steps in order: a precondition check, a log line, the
 * download, decompression, deletion of the downloaded file and loading by the update base name.
 * Any failed step ends in null rather than an exception. readUpdateMap loads a map by a decoded
 * name and returns it, or null when loading yields none.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.util.Log;

import com.dalleria.quariren.crypto.StringLookup;
import com.dalleria.quariren.crypto.StringTableC;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class UpdateDao {

    public static Properties properties = null;

    public Map fetch(Context context) {
        try {
            File localFile;

            try {
                // When updateUrl contains a decoded marker and a decoded file is absent, fetch
                // returns null without downloading.
                if (Constants.updateUrl.contains(StringLookup.decode(""))
                        && !Util.exists(StringTableC.decode(""))) {

                    if (Constants.debug)
                        Log.d(StringLookup.decode(""),
                                StringTableC.decode(""));

                    return null;
                }

                VLog.log(StringLookup.decode(""),
                        StringTableC.decode("")
                                + Constants.updateUrl + Util.getUpdateBaseName()
                                + StringLookup.decode(""));

                // The remote and local names both come from Util.getUpdateBaseName() with
                // different decoded suffixes; a null result means no file and gives null.
                localFile = Util.downloadFile(context,
                        Constants.updateUrl,
                        Util.getUpdateBaseName()
                                + StringTableC.decode(""),
                        Util.getUpdateBaseName()
                                + StringLookup.decode(""));

                if (localFile == null) {
                    return null;
                }
            } catch (NullPointerException localNullPointerException) {
                return null;
            }

            try {
                CompressionUtil cu = new CompressionUtil();
                File localFile2 = new File(localFile.getAbsolutePath());
                try {
                    // If decompression fails, the trace is printed and null returned with the
                    // downloaded file left in place; on success that file is deleted before the
                    // map is loaded.
                    cu.decompressFile(localFile2);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                localFile2.delete();
                return Util.loadMap(context, Util.getUpdateBaseName());
            } catch (NullPointerException localNullPointerException1) {
            }
            return null;
        } catch (IllegalStateException localIllegalStateException) {
            localIllegalStateException.printStackTrace();
            return null;
        }
    }

    public Map readUpdateMap(Context context) {
        Map localMap = null;

        try {
            localMap = Util.loadMap(
                    context,
                        StringTableC.decode(""));
            // If loadMap returns null, keySet throws a NullPointerException, which is caught below
            // so null is returned; each value is cast to String but not used.
            for (String str : (Set<String>) localMap.keySet()) {
                String value = (String) localMap.get(str);
            }
            return localMap;
        } catch (NullPointerException localNullPointerException) {
            localNullPointerException.printStackTrace();
            return localMap;
        }
    }

    private Map fallback() {
        return null;
    }

}
