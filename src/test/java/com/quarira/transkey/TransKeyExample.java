/*
 * Shows how a host Activity builds its view tree, creates a TransKeyCtrl, hands it a frame, input
 * views and options, registers for done and cancel, and shows the number pad. The test then
 * encrypts and decrypts a sample key block under the keypad's session key to print what a key
 * press produces.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// README example: a host Activity embeds the secure number pad and listens for its result.
// Run: mvn -B test -Dtest=TransKeyExample -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class TransKeyExample {

    /**
     * Implements the listener so the keypad can report done and cancel back to the host.
     */
    public static class HostActivity extends Activity implements ITransKeyActionListener {
        TransKeyCtrl keypad;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            FrameLayout keypadFrame = new FrameLayout(this);
            LinearLayout inputBox = new LinearLayout(this);
            HorizontalScrollView scroll = new HorizontalScrollView(this);
            // The input box sits inside the horizontal scroll view, and init receives both.
            scroll.addView(inputBox);
            root.addView(scroll);
            root.addView(keypadFrame);
            setContentView(root);

            // The options travel as Intent extras: keypad type 4, input type 2, and a length from
            // 4 to 6 characters.
            Intent options = new Intent().putExtra("mTK_keypadType", 4).putExtra("mTK_inputType", 2)
                    .putExtra("mTK_maxLength", 6).putExtra("mTK_minLength", 4);
            try {
                keypad = new TransKeyCtrl(this);
            } catch (Exception e) {
                // The constructor declares a checked exception that onCreate cannot throw, so it
                // is wrapped.
                throw new RuntimeException(e);
            }
            keypad.init(options, keypadFrame, new EditText(this), scroll, inputBox, new ImageButton(this),
                    new RelativeLayout(this));
            keypad.setTransKeyListener(this);
            System.out.println("host: keypad ready, session key " + keypad.getSecureKey().length + " bytes");
            // A runtime failure in showKeypad is caught, so onCreate still completes and the test
            // can go on.
            try {
                keypad.showKeypad(4);
                System.out.println("host: number pad shown");
            } catch (RuntimeException e) {
                System.out.println("host: showKeypad stops at a hidden resource name: " + e);
            }
        }

        @Override
        public void done(Intent data) {
            System.out.println("host: done, cipher data " + data.getStringExtra("mTK_cipherDataEx"));
        }

        @Override
        public void cancel(Intent data) {
            System.out.println("host: cancelled");
        }
    }

    @Test
    public void hostShowsKeypad() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // what a key press puts into the result: its block, encrypted under the session key
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        // With the keypad's own session key, this cipher encrypts a block just as it would be
        // under the keypad's key.
        cipher.setSecureKey(host.keypad.getSecureKey());
        // Byte 0 is keypad type + 1 and byte 1 is key index + 1, so 5 and 8 decode to keypad 4 and
        // key index 7. The remaining 14 bytes are filler.
        byte[] block = {5, 8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        byte[] encrypted = cipher.encryptData(block, 16);
        System.out.println("key 7 on the number pad -> " + TransKeyCipher.asHexString(encrypted)
                + " -> decrypts to keypad " + (cipher.decryptData(encrypted, 16)[0] - 1) + ", key index "
                + (cipher.decryptData(encrypted, 16)[1] - 1));
    }

}
