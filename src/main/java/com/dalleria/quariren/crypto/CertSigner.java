/*
 * Decrypts a password-protected private-key file through the inherited decryptData, caches the
 * decrypted key, and lets a caller change the file's password. A password change first runs the
 * new password through a fixed chain of strength checks in validatePattern. It then decrypts with
 * the old password, re-envelopes the key bytes under the new password with the key's own salt via
 * buildKeyEnvelope, and overwrites the file. Public entry points report status as ints: 0 for
 * success, -102 when decryption yields null, and -401 to -405 for a rejected new password.
 * getResult succeeds only after extractBlock has decrypted a key.
 */
package com.dalleria.quariren.crypto;

import java.io.IOException;

public final class CertSigner extends EnvelopeCodec {
    static final String CERT_FILE_NAME = "signCert.der";
    static final String KEY_FILE_NAME = "signPri.key";
    static final String systemProperty = System.getProperty(Asn1Codec.unscramble(""));
    
    PrivateKeyInfo certificate;
    /**
     * Set only by extractBlock after a successful decrypt, so it stays null until then; a later
     * failed decrypt leaves the earlier key in place.
     */
    PrivateKeyInfo cachedResult;

    public CertSigner() {
        super();
        this.cachedResult = null;
    }
    
    /**
     * Returns the decrypted key's bytes, or null when decryptData returns null for this file and
     * password; exceptions from decryptData propagate.
     */
    public byte[] extractBlock(final byte[] keyFile, final byte[] password) throws SecureException {
        PrivateKeyInfo privateKey = this.decryptData(keyFile, password);
        if (privateKey == null) {
            return null;
        }
        
        this.cachedResult = privateKey;
        return privateKey.getBytes();
    }

    /**
     * Returns -1 when no ASCII digit appears in the first range bytes, -2 when there are digits
     * but no ASCII letter, and 1 otherwise; e.g. "abcdef" gives -1 and "123456" gives -2.
     */
    private int checkCharClasses(final byte[] data, final int range) {
        int countDigits = this.countDigits(data, range);
        int countUppercase = this.countUppercase(data, range);
        int countLowercase = this.countLowercase(data, range);
        if (countDigits == 0) {
            return -1;
        }
        if (countUppercase == 0 && countLowercase == 0) {
            return -2;
        }
        return 1;
    }

    /**
     * Returns -1 when every byte in the first range equals data[0], and 1 at the first byte that
     * differs; data must hold at least one byte, and a range of 1 yields -1.
     */
    private int checkAllSame(byte[] data, int range) {
        byte first = data[0];
        int i = 1;
        while (i < range) {
            if (data[i] != first) {
                return 1;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Decrypts with the current password and re-envelopes the same key bytes under newPassword,
     * reusing the key's salt; returns null when the current password does not decrypt.
     */
    private byte[] wrapKey(final byte[] keyFile, final byte[] password, final byte[] newPassword) throws SecureException, IOException {
        final PrivateKeyInfo privateKey = this.decryptData(keyFile, password);
        if (privateKey == null) {
            return null;
        }
        
        final byte[] keyBytes = privateKey.getBytes();
        return this.buildKeyEnvelope(keyBytes, newPassword, privateKey.getSalt());
    }

    /**
     * Requires an earlier successful extractBlock or encryptString call; otherwise it throws
     * SecureException.
     */
    public PrivateKeyInfo getResult() throws SecureException {
        if (this.cachedResult == null) {
            throw new SecureException(StringTableC.unscramble(""));
        }
        return this.cachedResult;
    }

    /**
     * Passes the string's bytes in the platform default charset as the password to extractBlock,
     * so it returns the decrypted key bytes or null.
     */
    public byte[] encryptString(byte[] keyFile, final String s) throws SecureException {
        return this.extractBlock(keyFile, s.getBytes());
    }

    /**
     * Checks whether the password decrypts the key file under directory s, writing nothing: 0 when
     * it does, -102 when decryptData returns null.
     */
    public int verifyKeyFile(final String s, final byte[] password) throws SecureException, IOException {
        // KEY_FILE_NAME is appended directly, so s must already end with a path separator:
        // "/data/keys/" gives "/data/keys/signPri.key".
        final String keyPath = s + "" + KEY_FILE_NAME;
        final byte[] file = FileUtil.readFile(keyPath);
        if (this.decryptData(file, password) == null) {
            return -102;
        }
        return 0;
    }

    public int wrapAndStore(final String s, final byte[] password, final byte[] newPassword) throws SecureException, IOException {
        // The new password is checked before the file is read, so a weak password returns its
        // -401..-405 code without touching the file.
        final int patternResult = validatePattern(newPassword, newPassword.length);
        if (patternResult < 0) {
            return patternResult;
        }
        
        final String keyPath = s + "" + KEY_FILE_NAME;
        final byte[] file = FileUtil.readFile(keyPath);
        LogUtil.logDebug(Asn1Codec.unscramble(""));
        // A null result means the old password did not decrypt, and the file is left unchanged
        // with -102 returned.
        final byte[] encryptedKey = this.wrapKey(file, password, newPassword);
        if (encryptedKey == null) {
            LogUtil.logDebug(StringTableC.unscramble(""));
            return -102;
        }
        
        LogUtil.logDebug(StringTableC.unscramble("") + keyPath + Asn1Codec.unscramble(""));
        // Overwrites the key file in place with the re-enveloped key; success returns 0.
        FileUtil.writeFile(keyPath, encryptedKey, false);
        return 0;
    }
    
    private int countDigits(final byte[] data, final int length) {
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (data[i] >= 48 && data[i] <= 57) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns -1 when every byte is exactly one below the one before it, counting '9' after '0' as
     * a step so the run can wrap; "3210987" gives -1 and "3219" gives 1. It compares raw byte
     * values, so a letter run such as "cba" also gives -1, and length 1 always gives -1.
     */
    private int checkDescendingDigits(final byte[] data, final int length) {
        int i = 1;
        while (i < length) {
            if ((data[i] != 57 || data[i - 1] != 48) && data[i] != data[i - 1] - 1) {
                return 1;
            }
            ++i;
        }
        return -1;
    }

    private int checkSequentialDigits(final byte[] data, final int length) {
        final int checkAscendingDigits = this.checkAscendingDigits(data, length);
        if (checkAscendingDigits < 0) {
            return -1;
        }
        final int checkDescendingDigits = this.checkDescendingDigits(data, length);
        if (checkDescendingDigits < 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Mirrors checkDescendingDigits for rising runs, allowing '0' after '9': "7890123" gives -1,
     * "abc" also gives -1, and "1245" gives 1.
     */
    private int checkAscendingDigits(final byte[] data, final int length) {
        int i = 1;
        while (i < length) {
            if ((data[i] != 48 || data[i - 1] != 57) && data[i] != data[i - 1] + 1) {
                return 1;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Returns the code of the first check that fails, or 1 if none do: -401 all bytes equal, -402
     * rising or falling run, -403 repeated pairs, -404 missing digit or letter, -405 too many
     * equal-digit pairs. The order decides the code: "aaaa" fails both the all-same and the pairs
     * checks but returns -401.
     */
    private int validatePattern(final byte[] data, final int length) {
        if (this.checkAllSame(data, length) < 0) {
            return -401;
        }
        if (this.checkSequentialDigits(data, length) < 0) {
            return -402;
        }
        if (this.checkPairs(data, length) < 0) {
            return -403;
        }
        if (this.checkCharClasses(data, length) < 0) {
            return -404;
        }
        if (this.checkRepeatedDigits(data, length) < 0) {
            return -405;
        }
        return 1;
    }

    /**
     * Returns 1 only when every byte in range is an ASCII digit or letter, since only then do the
     * three counts add up to range; "ab1!" counts 3 against 4 and returns -1.
     */
    private int checkCharTypeSum(final byte[] data, final int range) {
        final int countDigits = this.countDigits(data, range);
        final int countUppercase = this.countUppercase(data, range);
        final int countLowercase = this.countLowercase(data, range);
        if (countDigits + countUppercase + countLowercase != range) {
            return -1;
        }
        return 1;
    }

    private int checkRepeatedDigits(final byte[] data, final int length) {
        final StringBuilder message = new StringBuilder(Asn1Codec.unscramble("")).append(data.length).append(StringTableC.unscramble("")).append(length).append(Asn1Codec.unscramble(""));
        int result = 0;
        LogUtil.logDebug(message.toString());
        int repeats = 0;
        // Counts adjacent positions where a digit is followed by the same digit; runs overlap, so
        // "111" counts 2 and "11122" counts 3.
        for (int i = 0; i < length - 1; ++i) {
            if (data[i] >= 48 && data[i] <= 57 && data[i + 1] >= 48 && data[i + 1] <= 57 && data[i] == data[i + 1]) {
                ++repeats;
            }
        }
        // Up to two such pairs pass and a third fails: "a111b" passes with 2, and "11a22b33" fails
        // with 3.
        if (repeats > 2) {
            result = -1;
        }
        else {
            result = 1;
        }
        return result;
    }

    /**
     * Returns -1 only for an even length whose aligned pairs each hold two equal bytes, e.g.
     * "aabb11", and for length 0; odd lengths, and "abab" whose pairs differ, give 1.
     */
    private int checkPairs(final byte[] data, final int length) {
        if (length % 2 != 0) {
            return 1;
        }
        for (int i = 0; i < length; i += 2) {
            if (data[i] != data[i + 1]) {
                return 1;
            }
        }
        return -1;
    }

    private int countLowercase(final byte[] data, final int length) {
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (data[i] >= 97 && data[i] <= 122) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Works like verifyKeyFile but takes the key file's bytes directly, and the password as a
     * string encoded with the platform default charset.
     */
    public int verifyKey(final byte[] keyFile, final String s) throws SecureException {
        if (this.decryptData(keyFile, s.getBytes()) == null) {
            return -102;
        }
        return 0;
    }

    private int countUppercase(final byte[] data, final int length) {
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (data[i] >= 65 && data[i] <= 90) {
                ++count;
            }
        }
        return count;
    }
}
