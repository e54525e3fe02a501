package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Per-key encryption (job 5) and the host/server helpers (job 9). The number pad's code table is stripped
// in the main code; the tests fill it with an arbitrary table of their own so that the decoders can be followed.
@RunWith(RobolectricTestRunner.class)
public class TransKeyCipherTest {

    // the characters of the test's number pad, by key index (not the real table)
    private static final String KEYS = "k#Q7@mZ!p2";

    private final Random random = new Random(7);
    private TransKeyCipher cipher;

    @Before
    public void setUp() {
        int[] codes = new int[KEYS.length()];
        for (int i = 0; i < codes.length; i++)
            codes[i] = TransKeyCipher.encodeWord(KEYS.charAt(i));
        KeypadView.numberKeyCodes = codes;
        cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(new byte[] {21, 34, 55, 89, 44, 33, 22, 111, 77, 66, 99, 88, 123, 17, 18, 19});
    }

    @After
    public void tearDown() {
        KeypadView.numberKeyCodes = new int[] {};
        Global.useModule = 0;
    }

    // a key block as TransKeyCtrl.appendKey makes it: keypad type + 1, key index + 1, 14 filler bytes
    private byte[] keyBlock(int keypadType, int keyIndex) {
        byte[] block = new byte[16];
        random.nextBytes(block);
        block[0] = (byte) (keypadType + 1);
        block[1] = (byte) (keyIndex + 1);
        return block;
    }

    // the cipher data in hex, as mTK_cipherData, of the keys at the given indexes (digits); asHexString drops the pad of bytes below 0x10
    // (a hidden value), so the filler is drawn again until every byte prints as two digits
    private String cipherData(String indexes) {
        while (true) {
            StringBuilder hex = new StringBuilder();
            for (char c : indexes.toCharArray())
                hex.append(TransKeyCipher.asHexString(cipher.encryptData(keyBlock(4, c - '0'), 16)));
            String mac = TransKeyCipher.asHexString(CryptoUtils.computeMac(hex.toString().toLowerCase(), cipher.getSecureKey(), 16));
            if (hex.length() == 32 * indexes.length() && mac.length() == CryptoUtils.prefixLength())
                return mac + hex;
        }
    }

    @Test
    public void keyBlockIsEncryptedAndDecryptedBack() {
        byte[] block = keyBlock(5, 12);
        byte[] encrypted = cipher.encryptData(block, 16);
        assertEquals(16, encrypted.length);
        assertFalse(Arrays.equals(block, encrypted));
        assertArrayEquals(block, cipher.decryptData(encrypted, 16));

        // the CMVP module (Global.useModule 1) does the same SEED block work with the same session key
        Global.useModule = 1;
        assertArrayEquals(block, cipher.decryptData(encrypted, 16));
        assertArrayEquals(encrypted, cipher.encryptData(block, 16));
    }

    @Test
    public void cipherDataWithMacIsCheckedAndDecoded() {
        String cipherDataEx = cipherData("4207"); // the keys @, Q, k and !
        byte[] out = new byte[4];
        assertTrue(cipher.getDecryptCipherDataEx(cipherDataEx, out));
        assertEquals("@Qk!", new String(out));

        String cipherData = cipherDataEx.substring(CryptoUtils.prefixLength());
        Arrays.fill(out, (byte) 0);
        assertTrue(cipher.getDecryptCipherData(cipherData, out));
        assertEquals("@Qk!", new String(out));
        assertEquals("@Qk!", cipher.getDecryptCipherDataOld(cipherData));

        // re-encrypted under the session key: the characters in one zero-padded block
        String reEncrypted = cipher.getPBKDF2DataEncryptCipherDataEx(cipherDataEx);
        byte[] plain = cipher.decryptData(TransKeyCipher.toByteArray(reEncrypted), 16);
        assertEquals("@Qk!", new String(plain, 0, 4));
        assertEquals(0, plain[4]);
    }

    @Test
    public void wrongMacAndWrongLengthAreRefused() {
        String cipherDataEx = cipherData("13");
        char first = cipherDataEx.charAt(0);
        String wrongMac = (first == 'f' ? 'e' : 'f') + cipherDataEx.substring(1);
        byte[] out = new byte[2];
        assertFalse(cipher.getDecryptCipherDataEx(wrongMac, out));
        assertFalse(cipher.getDecryptCipherDataExWithPadding(wrongMac, out));
        assertNull(cipher.getPBKDF2DataEncryptCipherDataEx(wrongMac));

        String cipherData = cipherDataEx.substring(CryptoUtils.prefixLength());
        String cut = cipherData.substring(0, cipherData.length() - 2);
        assertFalse(cipher.getDecryptCipherData(cut, out));
        assertEquals("", cipher.getDecryptCipherDataOld(cut));
        assertNull(cipher.getPBKDF2DataEncryptCipherData(cut));
        assertFalse(cipher.getDecryptCipherDataEx(cipherDataEx.substring(0, 70), out));
    }

}
