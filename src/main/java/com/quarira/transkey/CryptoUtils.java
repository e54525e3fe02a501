package com.quarira.transkey;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// The keyed hash (HMAC-SHA1) that prefixes the cipher data: MAC of the text under the first keyLength bytes of the key.
public class CryptoUtils {

	public static byte[] computeMac(String text, byte[] key, int keyLength) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, 0, keyLength, "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// hex length of the MAC
	public static int prefixLength() {
		return 40;
	}

}
