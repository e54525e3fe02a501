/*
 * Checks Asn1Codec's DER encoder and decoder by building nested elements and decoding them back at
 * computed offsets, and checks that cut or mistagged input is rejected with CodecException. It
 * also compares Sha1Digest with the platform SHA-1 over sizes that straddle block padding.
 */
package com.dalleria.quariren.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.MessageDigest;

import org.junit.Test;

/** Jobs 2 and 3: DER encoding and decoding, SHA-1. */
public class Asn1CodecTest {
    private final Asn1Codec codec = new Asn1Codec();

    @Test
    public void encodesAndDecodesNestedElements() throws Exception {
        // 300 bytes is more than 255, so the OCTET STRING needs a long-form length of tag, 0x82
        // and two length bytes, which makes 304 bytes in all. The 7 in the last byte shows the
        // value is read to its very end.
        byte[] big = new byte[300];
        big[299] = 7;
        byte[] der = codec.encodeSequence(concat(codec.encodeInteger(0x0180), codec.encodeOctetString(big),
                codec.encodeContextSpecific(new byte[] {9}, (byte) 1)));
        // The content is 4 + 304 + 3 = 311 bytes, which is more than 255, so the sequence header
        // is also 4 bytes: tag, 0x82 and two length bytes.
        TlvNode seq = codec.decodeSequence(der, 0);
        assertEquals(4, seq.headerLength);
        assertEquals(der.length - 4, seq.length);
        TlvNode integer = codec.decodeInteger(der, seq.headerLength);
        assertEquals(0x0180, integer.intValue);
        // For the sequence, headerLength covers only tag and length, so adding it steps into the
        // content. For the INTEGER, the next line adds it to reach the next element, so here it
        // spans tag, length and the two value bytes 0x01 0x80, which gives 4.
        assertEquals(4, integer.headerLength);
        int pos = seq.headerLength + integer.headerLength;
        TlvNode octets = codec.decodeOctetString(der, pos);
        assertArrayEquals(big, octets.value);
        TlvNode tagged = codec.decodeContextTag(der, pos + octets.headerLength);
        assertEquals(1, tagged.kind);
        assertEquals(1, tagged.length);
    }

    @Test
    public void positiveIntegerWithHighBitKeepsALeadingZero() {
        // 128 is 0x80, and its high bit would read as negative in two's complement, so a 0x00 byte
        // is put in front and the length becomes 2.
        assertArrayEquals(new byte[] {2, 2, 0, (byte) 0x80}, codec.encodeInteger(128));
    }

    @Test
    public void truncatedOrMistaggedInputIsRejected() {
        byte[] der = codec.encodeOctetString(new byte[40]);
        byte[] cut = new byte[20];
        System.arraycopy(der, 0, cut, 0, cut.length);
        // The cut copy keeps a header that promises 40 bytes while only 18 follow it. The sequence
        // is well formed and fails only because its tag is not OCTET STRING.
        for (byte[] bad : new byte[][] {cut, codec.encodeSequence(new byte[3])}) {
            try {
                codec.decodeOctetString(bad, 0);
                fail();
            } catch (CodecException expected) {
            }
        }
    }

    @Test
    public void sha1MatchesTheStandardDigest() throws Exception {
        Sha1Digest sha1 = new Sha1Digest();
        // At 55 bytes there is just room for the 0x80 byte and the 8-byte length in one 64-byte
        // block. At 56 a second block is needed.
        for (int n : new int[] {0, 3, 55, 56, 64, 1000}) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = (byte) (i * 31);
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), sha1.digest(data));
        }
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.encode(sha1.digest("abc".getBytes())));
    }

    static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
