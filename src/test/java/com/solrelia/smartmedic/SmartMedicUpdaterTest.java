/*
 * Runs the second engine's signature update against a file: URL. The updater fetches the list,
 * posts progress Bundles to the handler set on it and writes the live signatures file in the app's
 * files dir. A missing remote file or a text that is not a list makes it return false and leaves
 * the live file as it was. On a freshly built updater, checkUpdate is expected to do the same
 * update.
 */
package com.solrelia.smartmedic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bitdefender.antimalware.BDAVSDK;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The second engine's signature update through SmartMedicUpdaterImpl and the SDK's Updater. */
@RunWith(RobolectricTestRunner.class)
public class SmartMedicUpdaterTest {

    @Test
    public void signatureUpdateSwapsTheListInWithProgressAndKeepsItOnFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File server = Files.createTempDirectory("bdav").toFile();
        byte[] list = "version 8.1 1700000000000\n00ff 2 2 Test.Threat\n".getBytes(StandardCharsets.UTF_8);
        File remote = new File(server, "signatures");
        Files.write(remote.toPath(), list);

        List<Bundle> progress = new ArrayList<>();
        SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context);
        // Each progress message carries a Bundle as obj; the handler is bound to the main looper,
        // so messages are collected only when that looper runs.
        updater.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add((Bundle) msg.obj);
            }
        });
        updater.setServerUrl(remote.toURI().toString());
        assertTrue(updater.updateSignatures());
        // Idling the main looper delivers the queued progress messages to the handler under
        // Robolectric.
        shadowOf(Looper.getMainLooper()).idle();

        File live = new File(context.getFilesDir(), BDAVSDK.SIGNATURES);
        assertArrayEquals(list, Files.readAllBytes(live.toPath()));
        assertFalse(progress.isEmpty());
        // The last progress Bundle holds 100 under the empty-string key.
        assertEquals(100, progress.get(progress.size() - 1).getInt(""));

        // A URL to a file that does not exist must fail the update.
        updater.setServerUrl(new File(server, "missing").toURI().toString());
        assertFalse(updater.updateSignatures());
        // The same URL now serves text without a version header, which must also fail.
        Files.write(remote.toPath(), "not a list".getBytes(StandardCharsets.UTF_8));
        updater.setServerUrl(remote.toURI().toString());
        assertFalse(updater.updateSignatures());
        // The live file still equals the first list byte for byte, so neither failure touched it.
        assertArrayEquals(list, Files.readAllBytes(live.toPath()));
    }

    @Test
    public void checkUpdateOnAFreshUpdaterRunsTheSignatureUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File remote = Files.createTempFile("signatures", "").toFile();
        byte[] list = "version 8.2 1700000000000\n00ff 2 2 Test.Threat\n".getBytes(StandardCharsets.UTF_8);
        Files.write(remote.toPath(), list);

        SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context);
        updater.setServerUrl(remote.toURI().toString());
        // No handler is set here; the test expects checkUpdate to fetch and install the list
        // anyway.
        updater.checkUpdate();
        assertArrayEquals(list, Files.readAllBytes(new File(context.getFilesDir(), BDAVSDK.SIGNATURES).toPath()));
    }
}
