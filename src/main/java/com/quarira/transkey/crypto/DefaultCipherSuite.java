/*
 * Cipher suite holding a 256-bit cipher key and a 256-bit MAC key. The keys are either split from
 * a 64-byte block, passed in directly, or derived in one PBKDF2 run from a password with an empty
 * salt. Subclasses change algorithms and sizes by overriding the protected getters. iterations
 * records the derivation count and is reset to -1 whenever keys are supplied directly.
 */
package com.quarira.transkey.crypto;

import android.annotation.SuppressLint;

import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DefaultCipherSuite extends CipherSuite {

	protected int iterations = -1;

	@Override
	public String getProvider() {
		return RecycleUtils.decodeString("");
	}

	@Override
	public CipherSuite newInstance() {
		return new DefaultCipherSuite();
	}
	
	@Override
	public void setKeyBytes(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		// With the default 256-bit sizes the block must be exactly 64 bytes: bytes 0-31 become the
		// cipher key and bytes 32-63 the MAC key.
		int encLen = getCipherKeyBits() / 8;
		int macLen = getMacKeyBits() / 8;
		if (key.length != encLen + macLen)
			throw new InvalidKeySpecException(StringDecoder.decodeString(""));
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(key, 0, encLen, getCipherKeyAlgorithm());
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(key, encLen, macLen, getMacAlgorithm());
		iterations = -1;
	}

	@Override
	public void setKeys(SecretKeySpec ckey, SecretKeySpec mkey) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = ckey;
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = mkey;
		iterations = -1;
	}

	protected String getMacAlgorithm() {
		return RecycleUtils.decodeString("");
	}

	protected String getPrfAlgorithm() {
		return RecycleUtils.decodeString("");
	}

	protected byte[] getMacSalt() {
		return new byte[] {};
	}

	protected String getCipherAlgorithm() {
		return StringDecoder.decodeString("");
	}
	
	// Derives 64 bytes at once: the first 32 form the cipher key, the last 32 the MAC key
	@Override
	@SuppressLint("NewApi")
	public void derive(String password, int iterationCount)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException {
		// Both checks run before any field changes, so a rejected call leaves the previous keys in
		// place.
		if (password.length() == 0)
			throw new IllegalArgumentException(RecycleUtils.decodeString(""));
		if (iterationCount < 1 || (iterationCount >= 32 && iterationCount < 64))
			throw new IllegalArgumentException(StringDecoder.decodeString(""));

		// Counts below 32 are exponents, so 10 becomes 1 << 10 = 1024 rounds, while counts of 64
		// and above are used as given. Counts 32-63 cannot be shifted, since Java int shifts wrap
		// at 32 and 1 << 32 is 1.
		byte[] bits = Pbkdf2.pbkdf2(getPrfAlgorithm(), password.getBytes(RecycleUtils.decodeString("")), getMacSalt(), 
				iterationCount < 64 ? 1 << iterationCount : iterationCount, 64);
		
		cipher = Cipher.getInstance(getCipherAlgorithm());
		// The 32/64 byte split here is fixed, unlike setKeyBytes, which follows getCipherKeyBits
		// and getMacKeyBits.
		cipherKey = new SecretKeySpec(Utils.copyOfRange(bits, 0, 32), getCipherKeyAlgorithm());
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(Utils.copyOfRange(bits, 32, 64), getMacAlgorithm());
		iterations = iterationCount;
	}

	protected String getCipherKeyAlgorithm() {
		return StringDecoder.decodeString("");
	}
	
	@Override
	public int getKeyLength() {
		// (256 + 256) / 8 = 64 bytes with the default sizes.
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	@Override
	public boolean isAvailable() {
		try {
			// Probing also stores the created Cipher in the cipher field.
			cipher = Cipher.getInstance(getCipherAlgorithm());
		} catch(Exception ex) {
			return false;
		}
		return true;
	}

	@Override
	public int getIterations() {
		return iterations;
	}
	
	protected int getCipherKeyBits() {
		return 256;
	}

	protected int getMacKeyBits() {
		return 256;
	}

}
