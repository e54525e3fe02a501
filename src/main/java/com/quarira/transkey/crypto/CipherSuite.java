/*
 * Abstract holder for a cipher, a MAC and their two keys, which subclasses share as protected
 * fields. Keys arrive in one of three ways: a raw key block through setKeyBytes, two ready keys
 * through setKeys, or password-based derivation through derive. mac and the keys stay null until
 * one of these runs. newInstance creates a fresh suite of the same kind, and getIterations reports
 * the derivation count.
 */
package com.quarira.transkey.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherSuite {
	
	protected Cipher cipher;
	protected Mac mac;
	protected SecretKeySpec cipherKey, macKey;
	
	public abstract boolean isAvailable();
	
	public abstract void setKeys(SecretKeySpec ckey, SecretKeySpec mkey) throws 
		NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, 
		GeneralSecurityException;
	
	public abstract void setKeyBytes(byte[] key) throws NoSuchAlgorithmException, 
		InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;
	
	public abstract void derive(String password, int iterationCount) 
		throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, 
		GeneralSecurityException;
	
	public abstract int getKeyLength();

	public abstract int getIterations();

	public abstract CipherSuite newInstance();

	public abstract String getProvider();

}
