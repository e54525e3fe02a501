/*
 * Computes a SHA-1 digest incrementally. Bytes collect in a four-byte buffer, and processWords
 * packs each full word big-endian into schedule; every sixteenth word triggers processBlock, which
 * expands the schedule to 80 words, runs the rounds and folds the result into stateA to stateE.
 * digest completes the padding, writes the five state words big-endian and resets, so one instance
 * can hash message after message.
 */
package com.dalleria.quariren.crypto;

public final class Sha1Digest
{
    private static final int ROUND0_K = 1518500249;
    private static final int ROUND1_K = -1894007588;
    private static final int ROUND2_K = 1859775393;
    private static final int ROUND4_K = -899497514;

    private static final int DIGEST_LENGTH = 20;
    /**
     * Total bytes taken in, which finish turns into the bit length in the padding.
     */
    private long byteCount;
    private int[] schedule;
    /**
     * Number of words filled in the current block, from 0 to 16; processBlock resets it to 0.
     */
    private int wordIndex;
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int stateE;
    private byte[] buffer;
    private int bufferOffset;

    public Sha1Digest()
    {
        this.schedule = new int[80];
        this.buffer = new byte[4];
        this.reset();
    }

    public void update(final byte in) {
        this.buffer[this.bufferOffset++] = in;
        if (this.bufferOffset == this.buffer.length) {
            this.processWords(this.buffer, 0);
            this.bufferOffset = 0;
        }
        ++this.byteCount;
    }

    /**
     * First completes any partly filled word byte by byte, then hashes whole words straight from
     * the input. Example: 10 bytes with an empty buffer give two direct words and leave 2 bytes
     * buffered.
     */
    public void update(final byte[] in, final int inOff, final int len) {
        int length = len;
        int n = inOff;
        while (this.bufferOffset != 0 && length > 0) {
            this.update(in[n]);
            --length;
            ++n;
        }
        // The test is strictly greater, so a final full word goes through the byte path. byteCount
        // is added here because processWords does not count bytes.
        while (length > this.buffer.length) {
            this.processWords(in, n);
            n += this.buffer.length;
            length -= this.buffer.length;
            this.byteCount += this.buffer.length;
        }
        while (length > 0) {
            this.update(in[n]);
            --length;
            ++n;
        }
    }

    public void finish() {
        // The length is captured before the pad bytes, which update also counts.
        final long bitLength = this.byteCount << 3;
        
        // Add the pad bytes.
        this.update((byte)(128));
        // Zeros fill out the current word. Example: after 5 bytes, 0x80 is the sixth and two zeros
        // complete the second word.
        while (this.bufferOffset != 0) {
            this.update((byte)(0));
        }
        
        this.padLength(bitLength);
        this.processBlock();
    }

    public void reset() {
        this.byteCount = 0L;
        this.bufferOffset = 0;
        for (int i = 0; i < this.buffer.length; ++i) {
            this.buffer[i] = 0;
        }
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        stateE = 0xc3d2e1f0;
        wordIndex = 0;
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    protected void processWords(final byte[] in, final int inOff) {
    	schedule[wordIndex++] = ((in[inOff] & 0xff) << 24) | ((in[inOff + 1] & 0xff) << 16) 
    							| ((in[inOff + 2] & 0xff) <<  8) | ((in[inOff + 3] & 0xff));
    	if (wordIndex == 16)
    	{
    		processBlock();
    	}
    }

    protected void padLength(final long bitLength) {
    	// The length needs words 14 and 15. If more than 14 words are used, that block is
    	// processed first and the length goes into a fresh, zeroed block; for example, a 56-byte
    	// message pads to 15 words and spills over.
    	if (wordIndex > 14)
    	{
    		processBlock();
    	}
    	schedule[14] = (int)(bitLength >>> 32);
    	schedule[15] = (int)(bitLength & 0xffffffff);
    }
    
    public int digest(final byte[] out, final int outOff) {
            this.finish();
            this.writeInt(this.stateA, out, outOff);
            this.writeInt(this.stateB, out, outOff + 4);
            this.writeInt(this.stateC, out, outOff + 8);
            this.writeInt(this.stateD, out, outOff + 12);
            this.writeInt(this.stateE, out, outOff + 16);
            this.reset();
            return DIGEST_LENGTH;
    }

    private void writeInt(final int n, final byte[] bytes, final int offset) {
        bytes[offset] = (byte)(n >>> 24);
        bytes[offset + 1] = (byte)(n >>> 16);
        bytes[offset + 2] = (byte)(n >>> 8);
        bytes[offset + 3] = (byte)n;
    }

    protected void processBlock() {

    	// Expands the 16 input words to 80, each the XOR of four earlier words rotated left by
    	// one.
    	for (int i = 16; i <= 79; ++i)
    	{
    		schedule[i] = rotate((schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16]), 1);
    	}

    	int a = stateA;
    	int b = stateB;
    	int c = stateC;
    	int d = stateD;
    	int e = stateE;
    	
    	int t = 0;
    	
    	int tmp = 0;
    	
    	for (;t <= 19; ++t)
    	{
    		tmp = rotate(a, 5) + choose(b, c, d) + e + schedule[t] + ROUND0_K;
    		
    		e = d;
    		d = c;
    		c = rotate(b, 30);
    		b = a;
    		a = tmp;
    	}
 
    	// Rounds 20–39 use ROUND2_K and rounds 40–59 use ROUND1_K, so the constant names do not
    	// follow round order.
    	for (; t <= 39; ++t)
    	{
    		tmp = rotate(a, 5) + parity(b, c, d) + e + schedule[t] + ROUND2_K;
    		
    		e = d;
    		d = c;
    		c = rotate(b, 30);
    		b = a;
    		a = tmp;
    	}
    	
    	for (; t <= 59; ++t)
    	{
    		tmp = rotate(a, 5) + majority(b, c, d) + e + schedule[t] + ROUND1_K;
    		
    		e = d;
    		d = c;
    		c = rotate(b, 30);
    		b = a;
    		a = tmp;
    	}

    	for (; t <= 79; ++t)
    	{
    		tmp = rotate(a, 5) + parity(b, c, d) + e + schedule[t] + ROUND4_K;
    		
    		e = d;
    		d = c;
    		c = rotate(b, 30);
    		b = a;
    		a = tmp;
    	}

    	stateA += a;
    	stateB += b;
    	stateC += c;
    	stateD += d;
    	stateE += e;

    	// ready for next round.
    	wordIndex = 0;
    	// Clearing the schedule leaves zeros that padLength relies on for the spill-over block.
    	for (int i = 0; i != schedule.length; i++) {
    		schedule[i] = 0;
    	}
    }

    private int rotate(final int n, final int n2) {
        // Left rotation by n2; the shift amount parses as n >>> (32 - n2).
        return n >>> 32 - n2 | n << n2;
    }

    private int majority(final int n, final int n2, final int n3) {
        return (n & n3) | (n & n2) | (n2 & n3);
    }

    private int choose(final int n, final int n2, final int n3) {
        return (n & n2) | (~n & n3);
    }

    private int parity(final int n, final int n2, final int n3) {
        return n ^ (n2 ^ n3);
    }
    
    /**
     * output must have at least 20 bytes, starting at index 0.
     */
    public void updateAndDigest(byte[] output, byte[] input) {
    	this.update(input, 0, input.length);
    	this.digest(output, 0);
    }
    
    public byte[] digest(byte[] input) {
    	byte[] output = new byte[DIGEST_LENGTH];

    	update(input, 0, input.length);
    	
        digest(output, 0);
        
        return output;
    }
    
}
