/*
 * Parses a DER private key, laid out as a SEQUENCE of INTEGERs, into one word array and one word
 * count per component. parseKey walks the input once with a running offset and calls parseWords
 * for each INTEGER in turn. parseWords returns its counts through the wordCount and chunkLength
 * fields, so parseKey copies them before the next call overwrites them.
 */
package com.dalleria.quariren.crypto;

/**
 * Private key components parsed from a DER-encoded key, stored as arrays of words.
 */
public final class KeySchedule {

    public int[] modulusWords;
    public int[] qInvWords;
    public int[] dqWords;
    public int[] dpWords;
    public int[] qWords;
    public int[] pWords;
    public int[] privateExponentWords;
    public int[] publicExponentWords;
    public int modulusLength;
    public int qInvLength;
    public int dqLength;
    public int dpLength;
    public int qLength;
    public int pLength;
    public int privateExponentLength;
    public int publicExponentLength;
    /**
     * Each word holds four bytes, so 0x40 words caps every component at 256 significant bytes.
     */
    public static final int MAX_LIMBS = 0x40;
    int chunkLength;
    int wordCount;

    /**
     * Reads an INTEGER at the offset and converts it to words, skipping leading zero bytes.
     */
    public int[] parseWords(byte[] in, int off) throws EnvelopeException {
        int i = 0;
        Asn1Codec codec = new Asn1Codec();
        TlvNode m = codec.decodeInteger(in, off);
        int end = m.headerLength + off;

        while ((m.value[i] == 0)) ++i;
        // Rounds the remaining bytes up to whole words: a 129-byte value with one leading zero
        // gives (128 + 3) / 4 = 32 words.
        this.wordCount = (m.length - i + 3) / 4;

        if (this.wordCount > MAX_LIMBS) {
            throw new EnvelopeException(KeyHolder.decodeString("") + wordCount);
        }

        this.chunkLength = end - off;
        return BlockTransform.toWords(m.value, i);

    }

    public KeySchedule() {
        // The modulus and private exponent get MAX_LIMBS + 1 words; the other six components get
        // half of MAX_LIMBS plus one.
        this.modulusWords = new int[MAX_LIMBS + 1];
        this.publicExponentWords = new int[MAX_LIMBS / 2 + 1];
        this.privateExponentWords = new int[MAX_LIMBS + 1];
        this.pWords = new int[MAX_LIMBS / 2 + 1];
        this.qWords = new int[MAX_LIMBS / 2 + 1];
        this.dpWords = new int[MAX_LIMBS / 2 + 1];
        this.dqWords = new int[MAX_LIMBS / 2 + 1];
        this.qInvWords = new int[MAX_LIMBS / 2 + 1];
    }

    public KeySchedule(byte[] data) throws EnvelopeException {
        parseKey(data);
    }

    public void parseKey(byte[] in) throws EnvelopeException {
        int offset = 0;
        Asn1Codec codec = new Asn1Codec();

        if (in == null) {
            throw new EnvelopeException(KeyHolder.decodeString(""));
        }
        TlvNode m = codec.decodeSequence(in, offset);
        offset += m.headerLength;

        // The outer SEQUENCE must end exactly at the end of the input, so any trailing bytes are
        // rejected.
        if (offset + m.length != in.length) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }

        // The first INTEGER, the version, is stepped over and not stored.
        m = codec.decodeInteger(in, offset);
        offset += m.headerLength;

        // A component longer than MAX_LIMBS words throws here, and components already parsed stay
        // assigned.
        this.modulusWords = parseWords(in, offset);
        this.modulusLength = this.wordCount;
        offset += this.chunkLength;

        this.publicExponentWords = parseWords(in, offset);
        this.publicExponentLength = this.wordCount;
        offset += this.chunkLength;

        this.privateExponentWords = parseWords(in, offset);
        this.privateExponentLength = this.wordCount;
        offset += this.chunkLength;

        this.pWords = parseWords(in, offset);
        this.pLength = this.wordCount;
        offset += this.chunkLength;

        this.qWords = parseWords(in, offset);
        this.qLength = this.wordCount;
        offset += this.chunkLength;

        this.dpWords = parseWords(in, offset);
        this.dpLength = this.wordCount;
        offset += this.chunkLength;

        this.dqWords = parseWords(in, offset);
        this.dqLength = this.wordCount;
        offset += this.chunkLength;

        this.qInvWords = parseWords(in, offset);
        this.qInvLength = this.wordCount;
        offset += this.chunkLength;

    }

}
