/*
 * Stores string, int and boolean preferences AES-encrypted in CBC mode inside the private
 * preferences file "secure_prefs". The constructor derives one 128-bit key from a SHA-256 hash of
 * the package name joined with the device's ANDROID_ID. Editor encrypts each value as it is put,
 * and the getters decrypt on read. Ints and booleans go through their string forms, so every
 * stored entry is the Base64 text of a random 16-byte IV followed by the ciphertext. Nothing is
 * written until Editor.commit is called.
 */
package kr.co.zendero.smartoffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// SharedPreferences whose values are kept AES-encrypted in the app's private preferences,
// under a key bound to this app and device.
public class SecurePreferences
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public SecurePreferences(Context context)
    {
        prefs = context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
        // If ANDROID_ID is null, string concatenation appends the text "null", so a key is still
        // derived.
        String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 hash bytes are kept, which gives an AES-128 key. The
            // same package and device always yield the same key, so values written by one run
            // decrypt in later runs.
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        }
        catch (GeneralSecurityException e)
        {
            // SHA-256 is a required JCA algorithm, so this branch only wraps a checked exception
            // and leaves the constructor without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    public Editor edit()
    {
        return new Editor(prefs.edit());
    }

    public String getString(String name, String defValue)
    {
        String stored = prefs.getString(name, null);
        // A missing name gives defValue, but a stored value that fails to decrypt gives null, not
        // defValue, because decrypt returns null.
        return stored == null ? defValue : decrypt(stored);
    }

    public int getInt(String name, int defValue)
    {
        String value = getString(name, null);
        // Both missing and undecryptable entries fall back to defValue, because getString is
        // called with a null default. Decrypted text that is not a number makes parseInt throw
        // NumberFormatException.
        return value == null ? defValue : Integer.parseInt(value);
    }

    public boolean getBoolean(String name, boolean defValue)
    {
        String value = getString(name, null);
        // parseBoolean is true only for "true" in any letter case, so any other decrypted text
        // reads as false rather than defValue.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    private String encrypt(String value)
    {
        try
        {
            byte[] iv = new byte[16];
            // A fresh IV on every write makes the same value encrypt to different text each time.
            // The IV is stored in front of the ciphertext so that decrypt can recover it.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout example: a 5-byte value pads to one 16-byte block, so out holds 16 + 16 = 32
            // bytes, and its Base64 text is 44 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored)
    {
        try
        {
            byte[] in = Base64.getDecoder().decode(stored);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 decoded bytes are the IV that encrypt put in front, and the remaining
            // bytes are the ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            // Bad Base64, input shorter than 16 bytes, a wrong key or a damaged body all end here
            // as null.
            return null;
        }
    }

    /**
     * An inner class, so each put can reach the outer encrypt method and its key.
     */
    public class Editor
    {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor)
        {
            this.editor = editor;
        }

        public Editor putString(String name, String value)
        {
            // A null value makes encrypt throw NullPointerException at getBytes.
            editor.putString(name, encrypt(value));
            return this;
        }

        public Editor putInt(String name, int value)
        {
            // Stored as decimal text, so getString on the same name returns, for example, "42".
            return putString(name, Integer.toString(value));
        }

        public Editor putBoolean(String name, boolean value)
        {
            return putString(name, Boolean.toString(value));
        }

        public boolean commit()
        {
            // Writes synchronously and returns whether storage succeeded. Puts that are never
            // committed are lost.
            return editor.commit();
        }
    }
}
