/*
 * Implements PBKDF2 key derivation on top of javax.crypto.Mac and holds a string decoder used
 * across the package. pbkdf2 keys a Mac with the password bytes and hands it to deriveBlocks,
 * which writes the requested number of bytes into the caller's array.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.StringDecoderAlt;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2 {
	
	// Fills result with the PBKDF2 output blocks computed with the given keyed MAC
	public static void deriveBlocks(Mac mac, byte[] salt, int iterationCount, byte[] result,
			int length) throws GeneralSecurityException {
		int macLen = mac.getMacLength();
		// PBKDF2 limits output to 2^32 - 1 blocks of the MAC length, so longer requests throw.
		if (length > (Math.pow(2, 32) - 1) * macLen)
			throw new GeneralSecurityException(StringDecoderAlt.decodeString(""));

		byte[] u = new byte[macLen];
		byte[] t = new byte[macLen];
		byte[] saltBuf = new byte[salt.length + 4];
		// With a 32-byte MAC, a length of 40 needs 2 blocks and copies only 8 bytes of the last
		// one. A length of 64 needs 2 full blocks.
		int blocks = (int) Math.ceil((double) length / macLen);
		int lastBlockLength = length - (blocks-1) * macLen;
		
		System.arraycopy(salt, 0, saltBuf, 0, salt.length);

		for (int i = 1; i <= blocks; i++) {
			// The 1-based block index is appended to the salt as four big-endian bytes. saltBuf is
			// reused, so only these four bytes change from block to block.
			saltBuf[salt.length + 0] = (byte) ((i >> 24) & 0xff);
			saltBuf[salt.length + 1] = (byte) ((i >> 16) & 0xff);
			saltBuf[salt.length + 2] = (byte) ((i >> 8) & 0xff);
			saltBuf[salt.length + 3] = (byte) ((i >> 0) & 0xff);

			mac.update(saltBuf);
			// doFinal resets the Mac to its key, so each update below starts a fresh computation.
			// An iterationCount of 1 or less leaves t equal to the first MAC value.
			mac.doFinal(u, 0);
			System.arraycopy(u, 0, t, 0, macLen);

			for (int j = 1; j < iterationCount; j++) {
				mac.update(u);
				mac.doFinal(u, 0);
				for (int k = 0; k < macLen; ++k) {
					t[k] ^= u[k];
				}
			}

			System.arraycopy(t, 0, result, (i-1) * macLen, 
					(i == blocks) ? lastBlockLength : macLen);
		}
	}
	
	public static byte[] pbkdf2(String prfAlgorithm, byte[] password, byte[] salt,
			int iterationCount, int length) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(prfAlgorithm);
		SecretKeySpec passwordKey = new SecretKeySpec(password, prfAlgorithm);
		mac.init(passwordKey);

		byte[] result = new byte[length];
		deriveBlocks(mac, salt, iterationCount, result, length);
		return result;
	}	
	
	// Undoes the obfuscation of embedded strings: working from the end, characters are
	// XORed alternately with 0x61 and 0x55
	public static String decodeString(String data) {
		int length = data.length();
		char[] d = new char[length];
		int j = length-1;
		while (j >= 0)
		{
			d[j]=(char)(data.charAt(j--)^(0x61));
			if ( j < 0 ){
				break;
			}
			d[j]=(char)(data.charAt(j--)^(0x55));
		}
		return new String(d);
	}

}
