package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The full-screen keypad (job 6): TransKeyActivity builds TransKeyView from its Intent and answers with a result.
// The view's layouts are looked up by hidden names, so here the answer is the cancel with the error.
@RunWith(RobolectricTestRunner.class)
public class TransKeyActivityTest {

    @Test
    public void activityAnswersWithTheResultIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransKeyActivity.class)
                .putExtra("mTK_keypadType", 4).putExtra("mTK_maxLength", 6).putExtra("mTK_use_auto_focusing", true);
        Activity activity = Robolectric.buildActivity(TransKeyActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(TransKeyCtrl.autoFocusing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("mTK_error", -1));
        assertTrue(result.getStringExtra("mTK_errorMessage").contains("LayoutInflater"));
    }

}
