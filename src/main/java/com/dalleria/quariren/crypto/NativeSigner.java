/*
 * Produces raw signatures through KSNative with a private key loaded from an encrypted file. Each
 * signing method reads the file at path plus a fixed suffix, decrypts it with the password through
 * EnvelopeCodec, signs into a scratch buffer and returns only the first key_size bytes. isFile
 * selects the native entry point whose name ends in WithHash. nativeSignToString wraps
 * nativeSign's result in Base64 text.
 */
package com.dalleria.quariren.crypto;

public final class NativeSigner
{
	public static byte[] nativeSign(byte[] data, String path, byte[] password, int key_size, boolean isFile) throws Exception
	{
		byte[] certBuff = FileUtil.readFile(new StringBuilder(String.valueOf(path)).append(StringTableD.get("")).toString());
		EnvelopeCodec envelopeCodec = new EnvelopeCodec();
		
		PrivateKeyInfo pair = envelopeCodec.decryptData(certBuff, password);
		
		byte[] k = pair.getBytes();
		
		// The 512-byte scratch buffer caps key_size; a larger value makes the arraycopy below
		// throw.
		byte[] sig = new byte[512];
		
		int result = 0;
		
		if( isFile )
		{
			result = KSNative.nativePkcs1SignWithHash(sig, data, data.length, k, k.length, key_size);
		} else {
			result = KSNative.nativePkcs1Sign(sig, data, data.length, k, k.length, key_size);
		}
		
		// A negative native result aborts with an Exception whose message ends in that code.
		if( result < 0 )
		{
			throw new Exception(new StringBuilder(Delimiters.get("")).append(result).toString());
		}
		
		LogUtil.logDebug(StringTableD.get(""));
		
		byte[] sig2 = new byte[key_size];
		
		System.arraycopy(sig, 0, sig2, 0, key_size);
		
		return sig2;
	}

	/**
	 * Same flow as nativeSign but through the Other native entry points, and without the debug
	 * log.
	 */
	public static byte[] nativeSignOther(byte[] data, String path, byte[] password, int key_size, boolean isFile) throws Exception
	{
		byte[] certBuff = FileUtil.readFile(new StringBuilder(String.valueOf(path)).append(StringTableD.get("")).toString());
		
		EnvelopeCodec envelopeCodec = new EnvelopeCodec();
		
		PrivateKeyInfo pair = envelopeCodec.decryptData(certBuff, password);
		
		byte[] k = pair.getBytes();
		
		byte[] sig = new byte[512];

		int result = 0;
		
		if( isFile )
		{
			result = KSNative.nativePkcs1SignOtherWithHash(sig, data, data.length, k, k.length, key_size);
		} else {
			result = KSNative.nativePkcs1SignOther(sig, data, data.length, k, k.length, key_size);
		}
		
		if( result < 0 )
		{
			throw new Exception(new StringBuilder(Delimiters.get("")).append(result).toString());
		}
		
		byte[] sig2 = new byte[key_size];
		
		System.arraycopy(sig, 0, sig2, 0, key_size);
		
		return sig2;
	}

	public static String nativeSignToString(byte[] data, String path, byte[] password, int key_size, boolean isFile) throws Exception
	{
		byte[] retVal = nativeSign(data, path, password, key_size, isFile);
		
		byte[] token64 = Base64Codec.encode(retVal);
		
		String token64Str = new String(token64);
		
		return token64Str;
	}
}
