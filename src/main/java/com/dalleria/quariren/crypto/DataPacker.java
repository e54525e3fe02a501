/*
 * Serializes two byte arrays and an optional text into one length-prefixed buffer, XOR-masking the
 * text with a repeating 16-byte key first. The overloads differ only in where the first two arrays
 * come from, such as a SecureText's public key tail and a PrivateKeyInfo's salt.
 */
package com.dalleria.quariren.crypto;

public final class DataPacker {
    /**
     * The layout is [len1][first][len2][second][len3][masked text], each length one byte, so each
     * part must fit in 255 bytes for its prefix to match. A 2-byte first, a 1-byte second and text
     * "ab" give 8 bytes [2,f0,f1,1,s0,2,m0,m1]; with null text the buffer is both arrays plus 3
     * bytes and ends in a 0 length.
     */
    public byte[] pack(final byte[] first, final byte[] second, final String text) throws SecureException {
        byte[] keyData;
        if (text == null) {
            keyData = new byte[first.length + 3 + second.length];
        }
        else {
            keyData = new byte[first.length + 3 + second.length + text.getBytes().length];
        }
        int offset = 1;
        keyData[0] = (byte)(first.length & 0xFF);
        System.arraycopy(first, 0, keyData, offset, first.length);
        final int secondOffset = offset + first.length + 1;
        keyData[offset + first.length] = (byte)second.length;
        System.arraycopy(second, 0, keyData, secondOffset, second.length);
        final int textOffset = secondOffset + second.length;
        if (text != null) {
            // Masking keeps the length, so the buffer size computed from text.getBytes() above
            // still matches.
            final byte[] xorWithKey = this.xorWithKey(text.getBytes());
            keyData[textOffset] = (byte)(xorWithKey.length & 0xFF);
            System.arraycopy(xorWithKey, 0, keyData, textOffset + 1, xorWithKey.length);
        }
        else {
            keyData[textOffset] = 0;
        }
        return keyData;
    }

    public byte[] pack(final SecureText secureText, final byte[] second, final String text) throws SecureException {
        return this.pack(secureText.getPublicKeyTail(), second, text);
    }
    
    public byte[] pack(final byte[] data, final PrivateKeyInfo privateKey, final String text) throws SecureException {
        return this.pack(new SecureText(data).getPublicKeyTail(), privateKey.getSalt(), text);
    }
    public byte[] pack(final byte[] data, final PrivateKeyInfo privateKey) throws SecureException {
        return this.pack(data, privateKey, null);
    }
    
    /**
     * Byte i is XORed with key[i % 16] by cycling keyIndex back to 0; applying it twice returns
     * the input.
     */
    public byte[] xorWithKey(final byte[] data) {
        // 16-byte XOR key (placeholder value)
        final byte[] key = new byte[16];
        final byte[] result = new byte[data.length];
        int keyIndex = 0;
        for (int i = 0; i < data.length; ++i) {
            int current;
            if ((current = keyIndex) >= key.length) {
                current = 0;
            }
            keyIndex = current + 1;
            result[i] = (byte)(data[i] ^ key[current]);
        }
        return result;
    }
}
