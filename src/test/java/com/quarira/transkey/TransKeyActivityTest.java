package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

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

    // the dummy characters reach the keypad (KeypadView reads them from TransKeyActivity) from each front-end
    @Test
    public void dialogAndPopOverHandDummyCharsToKeypad() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new TransKeyDialog(host).init(new Intent().putExtra("mTK_use_dummy_string", "ab"));
        assertEquals("ab", TransKeyActivity.disabledChars);
        new TransKeyPopOver(host).init(new Intent().putExtra("mTK_use_dummy_string", "cd"), new EditText(host),
                new HorizontalScrollView(host), new LinearLayout(host), new ImageButton(host));
        assertEquals("cd", TransKeyActivity.disabledChars);
        TransKeyActivity.disabledChars = null;
    }

}
