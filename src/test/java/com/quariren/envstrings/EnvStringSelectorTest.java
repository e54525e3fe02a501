/*
 * Checks EnvStringSelector's version string. It names the device model and SDK level, adds the
 * package name only when the owner flag is true, appends extra fields after a semicolon, and comes
 * out the same with no extras as with null.
 */
package com.quariren.envstrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the Application context and the Build values with no device attached.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvStringSelectorTest {

    @Test
    public void versionStringNamesDeviceAndForTheOwnerTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        EnvStringSelector selector = new EnvStringSelector();

        String owner = selector.getVersionString(context, true, new String[]{"site=7"});
        assertTrue(owner, owner.contains(Build.MODEL));
        assertTrue(owner, owner.contains("sdk=" + Build.VERSION.SDK_INT));
        assertTrue(owner, owner.contains("package=" + context.getPackageName()));
        assertTrue(owner, owner.endsWith(";site=7"));

        String device = selector.getVersionString(context, false);
        assertTrue(device, device.contains(Build.MODEL));
        assertFalse(device, device.contains(context.getPackageName()));
        assertEquals(device, selector.getVersionString(context, false, null));
    }
}
