/*
 * Decodes hex cipher text of keypad input into key characters, returning them directly or
 * re-encrypting them under the instance key as new hex. Every 32 hex characters form a 16-byte
 * block, decrypted by cryptoEngine when Global.useModule is 0 or by the CMVP_Wrapper singleton
 * when it is 1; its first two bytes pick a KeypadView key-code table and index, and DEC_WORD turns
 * that code back into a character. The Ex methods first check a leading hex MAC. settings.key and
 * cryptoEngine change together in the Serializable constructor, setSecureKey and
 * generateSecureKey; the other constructors leave cryptoEngine null until one of those runs.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.crypto.Pbkdf2;
import com.quarira.transkey.log.DebugLog;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

@SuppressLint("NewApi")
public class TransKeyCipher {
	public static final String EMPTY_STRING = "";
	private static byte defaultKey[] = new byte[]{};

	CipherSettings settings;

	CryptoEngine cryptoEngine;

	static byte sharedBuffer[];

	/**
	 * Renders each byte as its unsigned value in base 16 through Long.toString, so 0xAB becomes
	 * "ab"; a byte below 16 yields a single digit and is preceded by whatever Pbkdf2.decodeString
	 * returns. Used to turn computeMac output into text compared against the input's leading
	 * digest.
	 */
	public static String asHexString(byte b[]) {
		StringBuffer stringbuffer = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			if ((b[i] & 0xff) < 16)
				stringbuffer.append(Pbkdf2.decodeString(EMPTY_STRING));
			stringbuffer.append(Long.toString(b[i] & 0xff, 16));
		}

		return stringbuffer.toString();
	}

	/**
	 * Re-encrypts keypad input: takes hex cipher text whose length is a positive multiple of 32,
	 * decodes one character per 16-byte block into decodedBuffer, encrypts those characters
	 * zero-padded to a 16-byte boundary with cryptoEngine, and returns the result as lowercase
	 * hex. Returns null for a bad length, for any empty block (both selector bytes zero) and for
	 * any exception while decoding, including an out-of-range key index or more than 256 blocks
	 * overflowing decodedBuffer.
	 */
	public String getPBKDF2DataEncryptCipherData(String s) {
		if ((s == null) || (s.length() < 32) || (s.length() % 32 != 0)) {
			return null;
		}

		// decodedBuffer is static and shared by all instances; the bytes after the last character
		// are encrypted as padding, so they must start at zero whatever earlier calls left there.
		for (int l = 0; l < decodedBuffer.length; l++)
			decodedBuffer[l] = 0;

		byte decodeBuffer[] = toByteArray(s);

		byte buffer[] = new byte[16];
		// One block per character: 96 hex characters give k = 3 blocks, read from byte offsets 0,
		// 16 and 32.
		int k = s.length() / 32;
		for (int j = 0; j < k; j++) {
			int total_lens = j * 16;
			try {
				System.arraycopy(decodeBuffer, total_lens, buffer, 0, 16);

				byte cDecodeBuffer[] = new byte[16];
				// Any other useModule value leaves cDecodeBuffer all zero, which the check below
				// treats as an empty block.
				if (Global.useModule == 0) {
					cryptoEngine.decrypt(defaultKey, buffer, 16, cDecodeBuffer);
				} else if (Global.useModule == 1) {
					cDecodeBuffer = CMVP_Wrapper.getInstance().decryptData(buffer, 16, settings.key);
				}

				// first byte selects the key group, second the index within it (both 1-based)
				int keypadType = cDecodeBuffer[0] - 1;
				int keyIndex = cDecodeBuffer[1] - 1;
				// Both selector bytes zero marks an empty block; this method rejects the whole
				// input there instead of stopping, unlike the WithPadding variant.
				if ((keypadType == -1) && (keyIndex == -1)) {
					return null;
				}
				int tempWord = 0;
				
				// Types 4 to 9 (stored bytes 5 to 10) each pick one table; any other type leaves
				// tempWord at 0, and an index outside the chosen table throws and makes the method
				// return null.
				switch (keypadType)
				{
				case 4: tempWord = KeypadView.numberKeyCodes[keyIndex]; break;
				case 5: tempWord = KeypadView.textKeyCodes[keyIndex]; break;
				case 6: tempWord = KeypadView.symbolKeyCodes[keyIndex]; break;
				case 7: tempWord = KeypadView.alphaKeyCodes[keyIndex]; break;
				case 8: tempWord = KeypadView.dummyKeyCodes[keyIndex]; break;
				case 9: tempWord = KeypadView.extraKeyCodes[keyIndex]; break;
				}
				tempWord = TransKeyCipher.DEC_WORD(tempWord);
				// Only the low byte of the decoded word is kept; a 257th block would index past
				// decodedBuffer and end in null.
				decodedBuffer[j] = (byte)tempWord;
				// Clears the selector bytes of the decrypted block once they have been read.
				cDecodeBuffer[0] = 0;
				cDecodeBuffer[1] = 0;
			} catch (Exception e) {
				return null;
			}
		}

		int len = k;
		// Rounds the character count up to whole 16-byte blocks: k = 5 gives 16, k = 16 stays 16,
		// k = 17 gives 32.
		if (k % 16 != 0) {
			len = (k / 16) * 16 + 16;
		}
		byte plainOut[] = new byte[len];

		cryptoEngine.setKey(this.getSecureKey());

		byte padtext[] = new byte[len];

		System.arraycopy(decodedBuffer, 0, padtext, 0, padtext.length);

		// Encrypts len bytes of decodedBuffer, that is the decoded characters followed by the
		// zeros cleared at the start.
		cryptoEngine.encryptBlocks(defaultKey, decodedBuffer, len, plainOut);

		for (int i = 0; i < padtext.length; i++) {
			padtext[i] = 0;
		}
		// Wipes the decoded characters from the shared buffer so they neither outlast this call
		// nor become padding in the next one.
		for (int i = 0; i < decodedBuffer.length; i++) {
			decodedBuffer[i] = 0;
		}

		// Lowercase hex, two characters per byte, so len = 16 gives a 32-character result.
		return bytesToHex(plainOut);
	}

	/**
	 * Accepts only a CipherSettings instance; anything else throws with a message from
	 * RecycleUtils.decodeString. The settings object is kept by reference and its key loaded into
	 * a fresh CryptoEngine.
	 */
	public TransKeyCipher(Serializable serializable) throws Exception {
		if (!(serializable instanceof CipherSettings)) {
			throw new Exception(RecycleUtils.decodeString(EMPTY_STRING));
		} else {
			settings = (CipherSettings) serializable;

			cryptoEngine = new CryptoEngine();
			cryptoEngine.setKey(settings.key);
		}
	}
	
	/**
	 * Returns the decoded characters as a String instead of re-encrypting them, with the same
	 * length rule as the other decoders. Empty blocks are not checked: a block whose selector
	 * bytes are zero matches no table, so DEC_WORD(0) = 0 appends a character with code 0. A bad
	 * length or any exception yields the empty string.
	 */
	public String getDecryptCipherDataOld(String s) {
		if ((s == null) || (s.length() < 32) || (s.length() % 32 != 0)) {
			return "";
		}
		byte decodeBuffer[] = toByteArray(s);
		byte buffer[] = new byte[16];
		int k = s.length() / 32;
		String plainText = "";
		try {
			for (int j = 0; j < k; j++) {
				int total_lens = j * 16;
				System.arraycopy(decodeBuffer, total_lens, buffer, 0, 16);
				byte cDecodeBuffer[] = new byte[16];
				if (Global.useModule == 0) {
					cryptoEngine.decrypt(defaultKey, buffer, 16, cDecodeBuffer);
				} else if (Global.useModule == 1) {
					cDecodeBuffer = CMVP_Wrapper.getInstance().decryptData(buffer, 16, settings.key);
				}
				int keypadType = cDecodeBuffer[0] - 1;
				int keyIndex = cDecodeBuffer[1] - 1;
				int tempWord = 0;

				switch (keypadType)
				{
				case 4: tempWord = KeypadView.numberKeyCodes[keyIndex]; break;
				case 5: tempWord = KeypadView.textKeyCodes[keyIndex]; break;
				case 6: tempWord = KeypadView.symbolKeyCodes[keyIndex]; break;
				case 7: tempWord = KeypadView.alphaKeyCodes[keyIndex]; break;
				case 8: tempWord = KeypadView.dummyKeyCodes[keyIndex]; break;
				case 9: tempWord = KeypadView.extraKeyCodes[keyIndex]; break;
				}

				// Keeps the full 16-bit DEC_WORD value as a char, whereas the other decoders keep
				// only its low byte; insert-then-append is plain concatenation.
				plainText = new StringBuilder().insert(0, plainText).append((char) TransKeyCipher.DEC_WORD(tempWord)).toString();
			}
		} catch (Exception e) {
			return EMPTY_STRING;
		}
		return plainText;
	}
	
	/**
	 * Replaces settings.key with a new 16-byte array. Module 0 fills it from
	 * SecureRandom.generateSeed of a named algorithm, falling back to a default SecureRandom if
	 * that algorithm is unavailable; module 1 copies the first 16 bytes of the CMVP_Wrapper key,
	 * or on a NullPointerException (such as a null array reaching System.arraycopy) draws each
	 * byte from getRandomIntData(256). The engine is rebuilt at the end so later calls use the new
	 * key.
	 */
	public void generateSecureKey() {
		this.settings.key = new byte[16];
		if(Global.useModule == 0) {
		try {

			SecureRandom random = SecureRandom.getInstance(Pbkdf2.decodeString(EMPTY_STRING));

			byte bytes[] = new byte[16];
			random.nextBytes(bytes);
			byte[] seed = random.generateSeed(16);
			System.arraycopy(seed, 0, this.settings.key, 0, 16);
			
		} catch (NoSuchAlgorithmException e) {
			new SecureRandom().nextBytes(this.settings.key);
		}
		} else if(Global.useModule == 1) {
			try {
				System.arraycopy(CMVP_Wrapper.getInstance().GenerateSecureKey(), 0, this.settings.key, 0, 16);
			} catch(NullPointerException e) {
				for(int i=0; i<16; i++) {
					this.settings.key[i] = (byte) CMVP_Wrapper.getInstance().getRandomIntData(256);
				}
			}
		}
		cryptoEngine = new CryptoEngine();
		cryptoEngine.setKey(this.settings.key);
	}

	/**
	 * Builds settings with an empty algorithm name but no key and no engine, so setSecureKey or
	 * generateSecureKey must run before the module-0 paths, which call cryptoEngine. Also resets
	 * the static sharedBuffer for all instances.
	 */
	public TransKeyCipher() {
		settings = new CipherSettings();
		settings.algorithm = EMPTY_STRING;
		if (sharedBuffer != null)
			sharedBuffer = null;

	}

	/**
	 * Encrypts lens bytes of income into a 16-byte array with cryptoEngine (module 0) or returns
	 * the CMVP_Wrapper result (module 1); for any other module value the new 16-byte array comes
	 * back untouched.
	 */
	public byte[] encryptData(byte[] income, int lens) throws NullPointerException {

		byte output[] = new byte[16];

		if (Global.useModule == 0) {
			cryptoEngine.encrypt(defaultKey, income, lens, output);
			return output;
		} else if (Global.useModule == 1) {
			return CMVP_Wrapper.getInstance().encryptData(income, lens, settings.key);
		}
		return output;
	}

	/**
	 * Parses pairs of hex digits, either case, into bytes: "0aFF" gives {0x0a, (byte) 0xff}. The
	 * string must have even length, since an odd final character makes charAt(i + 1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public static byte[] toByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Stores the caller's array itself, not a copy, as settings.key, logs through DebugLog, and
	 * rebuilds the engine with that key.
	 */
	public void setSecureKey(byte key[]) {
		this.settings.key = key;
		DebugLog.debug(RecycleUtils.decodeString(EMPTY_STRING), Pbkdf2.decodeString(EMPTY_STRING) + key);
		if (key != null)
			DebugLog.debug(RecycleUtils.decodeString(EMPTY_STRING), Pbkdf2.decodeString(EMPTY_STRING));

		cryptoEngine = new CryptoEngine();
		cryptoEngine.setKey(this.settings.key);
	}

	/**
	 * Records the algorithm name only; no key or engine is created here.
	 */
	public TransKeyCipher(String algorithm) {
		settings = new CipherSettings();
		settings.algorithm = algorithm;
	}

	/**
	 * Returns the stored array itself, so writes to it change settings.key.
	 */
	public byte[] getSecureKey() {
		return settings.key;
	}
	
	/**
	 * Same re-encryption as getPBKDF2DataEncryptCipherData, but the input starts with a hex digest
	 * of CryptoUtils.prefixLength() characters that must match the MAC of the rest; a mismatch, a
	 * bad length, an empty block or any decoding exception returns null.
	 */
	public String getPBKDF2DataEncryptCipherDataEx(String orgData) {
		// The input needs at least 72 characters, and its length must leave the same remainder mod
		// 32 as the prefix, so the part after the digest is whole 32-character blocks.
		if((orgData == null) || (orgData.length() < 72) || (orgData.length() % 32 != (CryptoUtils.prefixLength() % 32))) {
			return null;
		}

		// the leading hex digest is the MAC of the cipher text that follows
		String digest = orgData.substring(0, CryptoUtils.prefixLength());
		String data = orgData.substring(CryptoUtils.prefixLength());

		// The MAC is computed over the lowercased cipher text with the instance key and compared
		// ignoring case, so upper- or lowercase hex in either part is accepted.
		String sign = asHexString(CryptoUtils.computeMac(data.toLowerCase(), settings.key, 16));
		
		if(!sign.equalsIgnoreCase(digest)) {
			return null;
		}
		
		for (int l = 0; l < decodedBuffer.length; l++)
			decodedBuffer[l] = 0;

		byte decodeBuffer[] = toByteArray(data);

		byte buffer[] = new byte[16];
		int k = data.length() / 32;
		for (int j = 0; j < k; j++) {
			int total_lens = j * 16;
			try {
				System.arraycopy(decodeBuffer, total_lens, buffer, 0, 16);

				byte cDecodeBuffer[] = new byte[16];
				if (Global.useModule == 0) {
					cryptoEngine.decrypt(defaultKey, buffer, 16, cDecodeBuffer);
				} else if (Global.useModule == 1) {
					cDecodeBuffer = CMVP_Wrapper.getInstance().decryptData(buffer, 16, settings.key);
				}

				int keypadType = cDecodeBuffer[0] - 1;
				int keyIndex = cDecodeBuffer[1] - 1;
				if ((keypadType == -1) && (keyIndex == -1)) {
					return null;
				}
				int tempWord = 0;

				switch (keypadType)
				{
				case 4: tempWord = KeypadView.numberKeyCodes[keyIndex]; break;
				case 5: tempWord = KeypadView.textKeyCodes[keyIndex]; break;
				case 6: tempWord = KeypadView.symbolKeyCodes[keyIndex]; break;
				case 7: tempWord = KeypadView.alphaKeyCodes[keyIndex]; break;
				case 8: tempWord = KeypadView.dummyKeyCodes[keyIndex]; break;
				case 9: tempWord = KeypadView.extraKeyCodes[keyIndex]; break;
				}
				tempWord = TransKeyCipher.DEC_WORD(tempWord);
				decodedBuffer[j] = (byte)tempWord;
				cDecodeBuffer[0] = 0;
				cDecodeBuffer[1] = 0;
			} catch (Exception e) {
				return null;
			}
		}

		int len = k;
		if (k % 16 != 0) {
			len = (k / 16) * 16 + 16;
		}
		byte plainOut[] = new byte[len];

		cryptoEngine.setKey(this.getSecureKey());

		byte padtext[] = new byte[len];

		System.arraycopy(decodedBuffer, 0, padtext, 0, padtext.length);

		cryptoEngine.encryptBlocks(defaultKey, decodedBuffer, len, plainOut);

		for (int i = 0; i < padtext.length; i++) {
			padtext[i] = 0;
		}
		for (int i = 0; i < decodedBuffer.length; i++) {
			decodedBuffer[i] = 0;
		}
		for (int i = 0; i < decodedBuffer.length; i++) {
			decodedBuffer[i] = 0;
		}

		return bytesToHex(plainOut);
	}
	
	/**
	 * Like getPBKDF2DataEncryptCipherDataEx, except that an empty block ends decoding instead of
	 * failing, so input padded with empty blocks is accepted and only the characters before the
	 * first empty block are re-encrypted.
	 */
	public String getPBKDF2DataEncryptCipherDataExWithPadding(String orgData) {
		if((orgData == null) || (orgData.length() < 72) || (orgData.length() % 32 != (CryptoUtils.prefixLength() % 32))) {
			return null;
		}

		// the leading hex digest is the MAC of the cipher text that follows
		String digest = orgData.substring(0, CryptoUtils.prefixLength());
		String data = orgData.substring(CryptoUtils.prefixLength());

		String sign = asHexString(CryptoUtils.computeMac(data.toLowerCase(), settings.key, 16));
		
		if(!sign.equalsIgnoreCase(digest)) {
			return null;
		}
		
		for (int l = 0; l < decodedBuffer.length; l++)
			decodedBuffer[l] = 0;

		byte decodeBuffer[] = toByteArray(data);

		byte buffer[] = new byte[16];
		int k = data.length() / 32;
		// index counts stored characters and sets the length to encrypt; after a break it equals
		// the number of blocks before the first empty one.
		int index=0;
		for (int j = 0; j < k; j++) {
			int total_lens = j * 16;
			try {
				System.arraycopy(decodeBuffer, total_lens, buffer, 0, 16);

				byte cDecodeBuffer[] = new byte[16];
				if (Global.useModule == 0) {
					cryptoEngine.decrypt(defaultKey, buffer, 16, cDecodeBuffer);
				} else if (Global.useModule == 1) {
					cDecodeBuffer = CMVP_Wrapper.getInstance().decryptData(buffer, 16, settings.key);
				}

				int keypadType = cDecodeBuffer[0] - 1;
				int keyIndex = cDecodeBuffer[1] - 1;
				// an empty block marks the end of the input
				if ((keypadType == -1) && (keyIndex == -1)) {
					break;
				}
				int tempWord = 0;

				switch (keypadType)
				{
				case 4: tempWord = KeypadView.numberKeyCodes[keyIndex]; break;
				case 5: tempWord = KeypadView.textKeyCodes[keyIndex]; break;
				case 6: tempWord = KeypadView.symbolKeyCodes[keyIndex]; break;
				case 7: tempWord = KeypadView.alphaKeyCodes[keyIndex]; break;
				case 8: tempWord = KeypadView.dummyKeyCodes[keyIndex]; break;
				case 9: tempWord = KeypadView.extraKeyCodes[keyIndex]; break;
				}
				tempWord = TransKeyCipher.DEC_WORD(tempWord);
				decodedBuffer[index++] = (byte)tempWord;
				cDecodeBuffer[0] = 0;
				cDecodeBuffer[1] = 0;
			} catch (Exception e) {
				return null;
			}
		}

		// Rounds the character count up to a multiple of 16: 3 characters give 16. If the first
		// block is already empty, len is 0 and the method returns an empty hex string.
		int len = index; 
		if (len % 16 != 0) {
			index = (len / 16) * 16 + 16;
			len= index;
		}
		byte plainOut[] = new byte[len];

		cryptoEngine.setKey(this.getSecureKey());

		byte padtext[] = new byte[len];

		System.arraycopy(decodedBuffer, 0, padtext, 0, padtext.length);

		cryptoEngine.encryptBlocks(defaultKey, decodedBuffer, len, plainOut);

		for (int i = 0; i < padtext.length; i++) {
			padtext[i] = 0;
		}
		for (int i = 0; i < decodedBuffer.length; i++) {
			decodedBuffer[i] = 0;
		}

		return bytesToHex(plainOut);
	}	

	
	/**
	 * Verifies the leading MAC as the Ex re-encryption methods do, then decodes the remaining
	 * blocks into data through getDecryptCipherData; false means a bad length, a MAC mismatch or a
	 * decoding failure.
	 */
	public boolean getDecryptCipherDataEx(String orgData, byte[] data) {
		if((orgData == null) || (orgData.length() < 72) || (orgData.length() % 32 != (CryptoUtils.prefixLength() % 32))) {
			return false;
		}

		String digest = orgData.substring(0, CryptoUtils.prefixLength());
		String securedata = orgData.substring((CryptoUtils.prefixLength()));

		String sign = asHexString(CryptoUtils.computeMac(securedata.toLowerCase(), settings.key, 16));
		if(!sign.equalsIgnoreCase(digest)) {
			return false;
		}
		
		return getDecryptCipherData(securedata, data);
	}
	
	/**
	 * Decodes one byte per block into the caller's data array, stopping at the first empty block,
	 * and returns true even when stopping early. data must have room for every block before that
	 * point; an overflow or a bad key index ends in false, with the bytes already written left in
	 * data.
	 */
	public boolean getDecryptCipherData(String s, byte[] data) {
		if ((s == null) || (s.length() < 32) || (s.length() % 32 != 0)) {
			return false;
		}
		byte decodeBuffer[] = toByteArray(s);
		byte buffer[] = new byte[16];
		int k = s.length() / 32;
		try {
			for (int j = 0; j < k; j++) {
				int total_lens = j * 16;
				System.arraycopy(decodeBuffer, total_lens, buffer, 0, 16);
				byte cDecodeBuffer[] = new byte[16];
				if (Global.useModule == 0) {
					cryptoEngine.decrypt(defaultKey, buffer, 16, cDecodeBuffer);
				} else if (Global.useModule == 1) {
					cDecodeBuffer = CMVP_Wrapper.getInstance().decryptData(buffer, 16, settings.key);
				}
				int keypadType = cDecodeBuffer[0] - 1;
				int keyIndex = cDecodeBuffer[1] - 1;

				if ((keypadType == -1) && (keyIndex == -1)) {
					break;
				}
				
				int tempWord = 0;

				switch (keypadType)
				{
				case 4: tempWord = KeypadView.numberKeyCodes[keyIndex]; break;
				case 5: tempWord = KeypadView.textKeyCodes[keyIndex]; break;
				case 6: tempWord = KeypadView.symbolKeyCodes[keyIndex]; break;
				case 7: tempWord = KeypadView.alphaKeyCodes[keyIndex]; break;
				case 8: tempWord = KeypadView.dummyKeyCodes[keyIndex]; break;
				case 9: tempWord = KeypadView.extraKeyCodes[keyIndex]; break;
				}

				data[j] = (byte)TransKeyCipher.DEC_WORD(tempWord);
				cDecodeBuffer[0] = 0;
				cDecodeBuffer[1] = 0;
				
				// Wipes the decrypted block and the copied cipher block before the next iteration.
				Arrays.fill(cDecodeBuffer, (byte)0);
				Arrays.fill(buffer, (byte)0);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Inverse of encodeWord: reverses the nibble order, then unshuffles, keeping 16 bits. Example:
	 * DEC_WORD(0x0001): swapNibbles gives 0x1000, and unshuffleWord passes the high byte 0x10
	 * through unshuffleByte twice (0x10 to 0x04 to 0x20) into the low byte, giving 0x0020;
	 * encodeWord(0x0020) gives 0x0001 back.
	 */
	public static int DEC_WORD(int k) {
    	return TransKeyCipher.unshuffleWord(swapNibbles(k)) & 0xffff; 
    }
	
	static int encodeWord(int i)
    {
        return swapNibbles(shuffleWord(i)) & 0xffff;
    }

	/**
	 * Shuffles each byte twice with shuffleByte and swaps the two bytes' positions; shuffleByte
	 * masks its input, so only the low 16 bits of w matter.
	 */
	static int shuffleWord(int w)
    {
        return shuffleByte(shuffleByte(w)) << 8 | shuffleByte(shuffleByte(w >> 8)) & 0xffff;
    }

    /**
     * Undoes shuffleWord: unshuffleByte applied twice reverses shuffleByte applied twice, and
     * repeating the byte swap restores the original order.
     */
    static int unshuffleWord(int w)
    {
        return unshuffleByte(unshuffleByte(w)) << 8 | unshuffleByte(unshuffleByte(w >> 8)) & 0xffff;
    }
	

	/**
	 * Decrypts lens bytes of income with the same module choice as encryptData; for any other
	 * module value the new 16-byte array is returned untouched.
	 */
	public byte[] decryptData(byte[] income, int lens) {
		byte output[] = new byte[16];
		if (Global.useModule == 0) {
			cryptoEngine.decrypt(defaultKey, income, lens, output);
		} else if (Global.useModule == 1) {
			output = CMVP_Wrapper.getInstance().decryptData(income, lens, settings.key);
		}
		return output;
	}
	
	/**
	 * Decodes a self-contained hex message: the first 8 characters are a 4-byte header that must
	 * match, ignoring case, the string from RecycleUtils.decodeString, characters 32 to 63 give
	 * the 16-byte key, and everything from 64 on is cipher text for getDecryptCipherDataOld.
	 * Characters 8 to 31 are not read. A bad length or header returns the empty string, as does
	 * input of exactly 64 characters, which leaves no cipher text.
	 */
	public static String decryptSecureData(String encData) {
		if ((encData == null) || (encData.length() < 64) || encData.length() % 32 != 0) {
			return EMPTY_STRING;
		}

		String header = encData.substring(0, 8);
		
		// The header bytes become a String through the platform default charset before the
		// comparison.
		String str = new String(toByteArray(header));
		
		if (str.equalsIgnoreCase(RecycleUtils.decodeString(EMPTY_STRING)) == false) {
			System.out.println(Pbkdf2.decodeString(EMPTY_STRING));
			return EMPTY_STRING;
		}

		String key = encData.substring(32, 64);

		String cipherdata = encData.substring(64);

		// The method is static, so a temporary instance supplies the engine; setSecureKey below
		// gives it the embedded key.
		TransKeyCipher cipher = new TransKeyCipher(EMPTY_STRING);

		cipher.setSecureKey(toByteArray(key));

		return cipher.getDecryptCipherDataOld(cipherdata);
	}

	// Util functions
	static byte[] decodedBuffer = new byte[256];

	/**
	 * Maps the high nibble to the first character and the low nibble to the second through
	 * HexArray; the unsigned shift plus mask keeps negative bytes in range, so (byte) 0xAB uses
	 * entries 10 and 11.
	 */
	private static String byteToHex(byte num) {
		char[] hexDigits = new char[2];
		char HexArray[] = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
				0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };
		hexDigits[0] = HexArray[(num >>> 4) & 0x0F];

		hexDigits[1] = HexArray[num & 0x0F];
		return new String(hexDigits);
	}

	/**
	 * Joins the byteToHex output for each byte in order, giving two characters per byte and the
	 * empty string for an empty array; insert-then-append is plain concatenation.
	 */
	private static String bytesToHex(byte[] byteArray) {
		String hex = EMPTY_STRING;

		for (byte temp : byteArray) {
			String sTemp = byteToHex(temp);
			hex = new StringBuilder().insert(0, hex).append(sTemp).toString();
		}
		return hex;
	}
	
	/**
	 * Behaves exactly like getDecryptCipherDataEx: MAC check, then getDecryptCipherData, which
	 * already stops at the first empty block.
	 */
	public boolean getDecryptCipherDataExWithPadding(String orgData, byte[] data) {
		if((orgData == null) || (orgData.length() < 72) || (orgData.length() % 32 != (CryptoUtils.prefixLength() % 32))) {
			return false;
		}

		String digest = orgData.substring(0, CryptoUtils.prefixLength());
		String securedata = orgData.substring((CryptoUtils.prefixLength()));

		String sign = asHexString(CryptoUtils.computeMac(securedata.toLowerCase(), settings.key, 16));
		if(!sign.equalsIgnoreCase(digest)) {
			return false;
		}
		
		return getDecryptCipherData(securedata, data);
	}

	/**
	 * Permutes the low 8 bits: bits 0 and 1 go to 6 and 7, bits 2 and 3 to 4 and 5, bits 4 and 5
	 * to 1 and 2, bit 6 to 3 and bit 7 to 0. For example 0x80 becomes 0x01 and 0x20 becomes 0x04.
	 */
	static int shuffleByte(int b)
	{
		return (b & 3) << 6 |
				(b & 0xc) << 2 |
				(b & 0x30) >> 3 |
				(b & 0x40) >> 3 |
				(b & 0x80) >> 7 & 0xff;
	}

	/**
	 * Exact inverse of shuffleByte: bit 0 goes to 7, bits 6 and 7 to 0 and 1, bits 4 and 5 to 2
	 * and 3, bits 1 and 2 to 4 and 5, and bit 3 to 6, so unshuffleByte(shuffleByte(b)) equals b
	 * for every byte value; 0x01 becomes 0x80.
	 */
	static int unshuffleByte(int b)
	{
		return (b & 1) << 7 |
				(b & 0xc0) >> 6 |
				(b & 0x30) >> 2 |
				(b & 6) << 3 |
				(b & 8) << 3 & 0xff;
	}
	/**
	 * Reverses the order of the four nibbles in the low 16 bits, so 0x1234 becomes 0x4321;
	 * applying it twice restores the input.
	 */
	static int swapNibbles(int w)
	{
		return ((w & 0xf) << 12) |
				((w & 0xf0) << 4) |
				((w & 0xf00) >> 4) |
				((w & 0xf000) >> 12)
				& 0xffff;
	}
}
