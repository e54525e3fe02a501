/*
 * KSNative.java declares JNI entry points into a native crypto library for key agreement, password
 * decoding, encryption and PKCS#1 signing and verification. The library loads once, when the class
 * is first initialised. verifyPkcs1 is the only Java-side logic: it maps the key's signature
 * algorithm to a numeric hash type and turns a negative native result into an exception.
 */
package com.dalleria.quariren.crypto;

public final class KSNative {

	static native int nativeEmeEncrypt(byte[] output,
			byte[] input, int inputLength,
			byte[] key, int keyLength);

	static native int nativeGetDHK(byte[] output,
			byte[] peerKey);

	static native int nativeGetDHPubKey(byte[] output);

	static native int nativePbeDecode(byte[] output,
			byte[] input, int inputLength,
			byte[] password, int passwordLength);

	static native int nativePkcs1Sign(byte[] output,
			byte[] input, int inputLength,
			byte[] key, int keyLength, int hashType);

	static native int nativePkcs1SignWithHash(byte[] output,
			byte[] input, int inputLength,
			byte[] key, int keyLength, int hashType);

	static native int nativePkcs1SignOtherWithHash(byte[] output,
			byte[] input, int inputLength,
			byte[] key, int keyLength, int hashType);

	static native int nativePkcs1SignOther(byte[] output,
			byte[] input, int inputLength,
			byte[] key, int keyLength, int hashType);

	static {
		// Runs once on class initialisation, so every native method below needs this load to
		// succeed before it can be called.
		System.loadLibrary(StringTable.text(""));
	}

	static native int nativePkcs1Verify(byte[] signature,
			int signatureLength, byte[] keyInfo, int keyInfoLength,
			byte[] data, int dataLength, int hashType);
		
	public static int verifyPkcs1(byte[] enc, byte[] info, byte[] pubkeyInfo) throws Exception {
		SecureText secureText = new SecureText(pubkeyInfo);
		// Hash type code handed to the native verifier: 8 or 9 by signature algorithm name, and 0
		// when neither name matches.
		int md = 0;
		if (secureText.signatureAlgorithm.equals(""))
			md = 8;
		else if (secureText.signatureAlgorithm.equals(""))
			md = 9;

		int result = nativePkcs1Verify(enc, enc.length, pubkeyInfo, pubkeyInfo.length, info, info.length, md);
		LogUtil.logInfo(Delimiters.suffix("")+result);
		
		// A negative native result becomes an exception, so callers such as performHandshake can
		// rely on a normal return meaning the signature verified.
		if(result < 0)
			throw new Exception(StringTable.text(""));

		return result;
	}

}
