// Stand-in for the validated crypto module (CMVP) that TransKeyCipher uses when Global.useModule is 1:
// the module can't be had, so this does the same SEED block work through the keypad's CryptoEngine (BouncyCastle's SEEDEngine).
package com.quarira.transkey.cmvp;

import com.quarira.transkey.CryptoEngine;

import java.security.SecureRandom;

public class CMVP_Wrapper {

	private static final CMVP_Wrapper instance = new CMVP_Wrapper();
	private final SecureRandom random = new SecureRandom();

	public static CMVP_Wrapper getInstance() {
		return instance;
	}

	public byte[] encryptData(byte[] in, int len, byte[] key) {
		return block(true, in, len, key);
	}

	public byte[] decryptData(byte[] in, int len, byte[] key) {
		return block(false, in, len, key);
	}

	public byte[] GenerateSecureKey() {
		byte[] key = new byte[16];
		random.nextBytes(key);
		return key;
	}

	public int getRandomIntData(int bound) {
		return random.nextInt(bound);
	}

	private static byte[] block(boolean encrypt, byte[] in, int len, byte[] key) {
		CryptoEngine engine = new CryptoEngine();
		engine.setKey(key);
		byte[] out = new byte[16];
		if (encrypt)
			engine.encrypt(new byte[0], in, len, out);
		else
			engine.decrypt(new byte[0], in, len, out);
		return out;
	}

}
