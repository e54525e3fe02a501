/*
 * Runs SEED in CBC mode over 16-byte blocks through Bouncy Castle, using the key last passed to
 * setKey. All three public calls go through one private CBC loop.
 */
package com.quarira.transkey;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

// SEED (128-bit key and block) in CBC mode; an IV shorter than a block counts as zero bytes.
public class CryptoEngine {

	private byte[] key;

	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * Ignores len: in is cut or zero-padded to exactly one 16-byte block, so out must have room
	 * for 16 bytes.
	 */
	public void encrypt(byte[] iv, byte[] in, int len, byte[] out) {
		run(true, iv, Arrays.copyOf(in, 16), 16, out);
	}

	public void decrypt(byte[] iv, byte[] in, int len, byte[] out) {
		run(false, iv, Arrays.copyOf(in, 16), 16, out);
	}

	// len is a multiple of 16
	public void encryptBlocks(byte[] iv, byte[] in, int len, byte[] out) {
		run(true, iv, in, len, out);
	}

	private void run(boolean encrypt, byte[] iv, byte[] in, int len, byte[] out) {
		SEEDEngine seed = new SEEDEngine();
		// Only the first 16 bytes of key are read, so setKey must first be given an array of at
		// least 16 bytes.
		seed.init(encrypt, new KeyParameter(key, 0, 16));
		byte[] chain = Arrays.copyOf(iv, 16);
		byte[] block = new byte[16];
		for (int off = 0; off < len; off += 16) {
			if (encrypt) {
				for (int i = 0; i < 16; i++)
					block[i] = (byte) (in[off + i] ^ chain[i]);
				seed.processBlock(block, 0, out, off);
				// The ciphertext just written becomes the chain for the next block; decryption
				// takes that ciphertext from in instead.
				System.arraycopy(out, off, chain, 0, 16);
			} else {
				seed.processBlock(in, off, block, 0);
				for (int i = 0; i < 16; i++)
					out[off + i] = (byte) (block[i] ^ chain[i]);
				System.arraycopy(in, off, chain, 0, 16);
			}
		}
	}

}
