/*
 * Robolectric test of DBManager's detection list. Rows come back in insert order as maps keyed by
 * DBManager.PACKAGE and DBManager.INFO. checkVList tells stored packages from others, and
 * renewalVList keeps only entries whose package is installed. The install helper is shared with
 * the activity tests: it registers a bare package with the shadow package manager, without an APK
 * file.
 */
package com.WellaVik.quariRen.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package only needs to be known to the package manager, so no sourceDir or file is
        // set.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void vListKeepsDetectionsInOrderAndDropsRemovedApps() {
        Context context = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(context, "vlist-test.db", null, 1);
        db.insertVList("", "com.example.trojan", "Trojan.A", "");
        db.insertVList("", "com.example.gone", "Adware.B", "");
        // checkVList is true for a stored package and false for one that was never inserted.
        assertTrue(db.checkVList("com.example.gone"));
        assertFalse(db.checkVList("com.example.clean"));

        ArrayList list = db.getVList();
        assertEquals(2, list.size());
        assertEquals("com.example.trojan", ((Map) list.get(0)).get(DBManager.PACKAGE));
        assertEquals("Adware.B", ((Map) list.get(1)).get(DBManager.INFO));

        install(context, "com.example.trojan");
        // com.example.gone was never installed, so only com.example.trojan remains.
        ArrayList installed = db.renewalVList(context.getPackageManager(), list);
        assertEquals(1, installed.size());
        assertEquals("com.example.trojan", ((Map) installed.get(0)).get(DBManager.PACKAGE));

        // a screen closes the list in onDestroy while the scan thread still writes: it opens again
        db.closeDatabase();
        // An insert after closeDatabase still works, and the count of three shows the earlier two
        // rows were kept.
        db.insertVList("", "com.example.late", "Spy.C", "");
        assertEquals(3, db.getVList().size());
        db.deleteVList();
        // deleteVList empties the list, and the database is closed again so the file is not left
        // open for later tests.
        assertTrue(db.getVList().isEmpty());
        db.closeDatabase();
    }
}
