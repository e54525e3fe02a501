/*
 * Cipher suite that derives its cipher key and its MAC key in two separate PBKDF2 runs from the
 * same password. Each run has its own salt getter and is sized by its own bit count. The suite
 * also accepts a raw key block, split by the configured bit sizes, or two ready keys. iterations
 * is private, so subclasses read it only through getIterations; it is -1 unless the current keys
 * came from derive.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.StringDecoderAlt;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DerivedCipherSuite extends CipherSuite {

	private int iterations = -1;

	@Override
	public void setKeyBytes(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException,
			UnsupportedEncodingException, GeneralSecurityException {
		int encLen = getCipherKeyBits() / 8;
		int macLen = getMacKeyBits() / 8;
		// The default sizes require exactly 32 + 32 = 64 bytes, and the first encLen bytes form
		// the cipher key under getKeyAlgorithm.
		if (key.length != encLen + macLen)
			throw new InvalidKeySpecException(StringDecoder.decodeString(""));
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(key, 0, encLen, getKeyAlgorithm());
		mac = Mac.getInstance(getMacAlgorithm());
		macKey = new SecretKeySpec(key, encLen, macLen, getMacAlgorithm());
		iterations = -1;
	}

	protected String getPrfAlgorithm() {
		return StringDecoderAlt.decodeString("");
	}

	@Override
	public void derive(String password, int iterationCount)
			throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException,
			GeneralSecurityException {
		// If the MAC derivation throws, cipher and cipherKey already hold new values while mac,
		// macKey and iterations keep their previous ones.
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = deriveSecretKey(getPrfAlgorithm(), getKeyAlgorithm(), password,
				getCipherSalt(), iterationCount, getCipherKeyBits());
		mac = Mac.getInstance(getMacAlgorithm());
		// The PBKDF2 iteration cost is paid twice, once for each key.
		macKey = deriveSecretKey(getPrfAlgorithm(), getMacAlgorithm(), password, getMacSalt(),
				iterationCount, getMacKeyBits());
		iterations = iterationCount;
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

	@Override
	public int getKeyLength() {
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	protected byte[] getCipherSalt() {
		return new byte[] {};
	}

	protected String getCipherAlgorithm() {
		return StringDecoderAlt.decodeString("");
	}

	protected String getKeyAlgorithm() {
		return StringDecoder.decodeString("");
	}

	// Iteration counts below 32 are taken as a power of two; 32..63 are rejected
	private static SecretKeySpec deriveSecretKey(String prfAlgorithm, String keyAlgorithm,
			String password, byte[] salt, int c, int bitLen) throws NoSuchAlgorithmException,
			InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {

		// A rejected password or count makes the first call throw after cipher has been replaced
		// but before cipherKey is.
		if (password.length() == 0)
			throw new IllegalArgumentException(StringDecoder.decodeString(""));

		if (c < 1 || (c >= 32 && c < 64))
			throw new IllegalArgumentException(
					StringDecoderAlt.decodeString(""));

		// Counts are mapped as in DefaultCipherSuite: 5 becomes 1 << 5 = 32 rounds, and 100 stays
		// 100. A bitLen of 256 asks for 32 bytes.
		byte[] derived = Pbkdf2.pbkdf2(prfAlgorithm, 
				password.getBytes(StringDecoder.decodeString("")), 
				salt, c < 64 ? 1 << c : c, bitLen/8);
		
		SecretKeySpec secretKey = new SecretKeySpec(derived, keyAlgorithm);
		return secretKey;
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

	@Override
	public CipherSuite newInstance() {
		return new DerivedCipherSuite();
	}

	@Override
	public String getProvider() {
		return StringDecoder.decodeString("");
	}

	protected byte[] getMacSalt() {
		return new byte[] {};
	}

	protected String getMacAlgorithm() {
		return StringDecoderAlt.decodeString("");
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
	
}
