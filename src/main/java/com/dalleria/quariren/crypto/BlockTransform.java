/*
 * Runs RSA through the JDK's default provider, with private keys held as arrays of big-endian
 * 32-bit words. Those arrays are rebuilt into BigIntegers and then into JCA key objects; toWords
 * does the packing and fromWords the reverse. Each public method builds a fresh Signature or
 * Cipher, runs one operation and turns any GeneralSecurityException into an EnvelopeException.
 * Signing and verifying use SHA1withRSA, while encryption and decryption use PKCS#1 v1.5 padding,
 * so the data must fit in one RSA block or doFinal throws.
 */
package com.dalleria.quariren.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/** RSA with the keys of KeySchedule (private) and KeyHolder (public), through the JDK's provider. */
public final class BlockTransform {

    /** Big-endian 32-bit words of the magnitude mag[skip..]. */
    public static int[] toWords(byte[] mag, int skip) {
        // Rounds up to whole words: a 5-byte magnitude with skip 0 gives (5 + 3) / 4 = 2 words,
        // and the first word holds only the top byte.
        int n = (mag.length - skip + 3) / 4;
        int[] words = new int[n];
        // Walks from the least significant byte at the end; bit counts how far up the number that
        // byte sits.
        for (int i = mag.length - 1, bit = 0; i >= skip; i--, bit += 8) {
            // bit / 32 picks the word counted from the end and bit % 32 the shift inside it. In
            // the 5-byte case the leading byte has bit 32, so it lands in the low 8 bits of word
            // 0.
            words[n - 1 - bit / 32] |= (mag[i] & 0xFF) << (bit % 32);
        }
        return words;
    }

    private static BigInteger fromWords(int[] words) {
        // Four bytes per word, most significant first, so leading zero words simply become leading
        // zero bytes.
        byte[] mag = new byte[words.length * 4];
        for (int i = 0; i < mag.length; i++) {
            mag[i] = (byte) (words[i / 4] >>> (24 - 8 * (i % 4)));
        }
        // Signum 1 reads the bytes as a magnitude, so a set top bit in the first word does not
        // make the value negative.
        return new BigInteger(1, mag);
    }

    private static PrivateKey privateKey(KeySchedule ks) throws GeneralSecurityException {
        // The CRT spec needs all eight parts, and each word array of the schedule is converted on
        // its own.
        return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(fromWords(ks.modulusWords),
                fromWords(ks.publicExponentWords), fromWords(ks.privateExponentWords), fromWords(ks.pWords),
                fromWords(ks.qWords), fromWords(ks.dpWords), fromWords(ks.dqWords), fromWords(ks.qInvWords)));
    }

    private static PublicKey publicKey(KeyHolder key) throws GeneralSecurityException {
        // The public key is built straight from the holder's BigIntegers, with no word conversion.
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.modulus, key.exponent));
    }

    /** The SHA1withRSA signature of the data (the CMS signature value). */
    public byte[] privateEncrypt(KeySchedule ks, byte[] data) throws EnvelopeException {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey(ks));
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            // Only the exception's text is kept; the cause is not chained.
            throw new EnvelopeException(e.toString());
        }
    }

    /** PKCS#1 v1.5 encryption with the public key. */
    public byte[] publicEncrypt(KeyHolder key, byte[] data) throws EnvelopeException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(key));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new EnvelopeException(e.toString());
        }
    }

    /** PKCS#1 v1.5 decryption with the private key. */
    public byte[] privateDecrypt(KeySchedule ks, byte[] data) throws EnvelopeException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey(ks));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new EnvelopeException(e.toString());
        }
    }

    /** Checks a SHA1withRSA signature of the data: 0 when it holds, -1 when not. */
    public int verify(KeyHolder key, byte[] data, byte[] sig) throws EnvelopeException {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey(key));
            signature.update(data);
            // A mismatch returns -1, but a badly encoded signature can throw instead and surface
            // as EnvelopeException.
            return signature.verify(sig) ? 0 : -1;
        } catch (GeneralSecurityException e) {
            throw new EnvelopeException(e.toString());
        }
    }
}
