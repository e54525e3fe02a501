/*
 * SecureSession.java builds and parses the binary messages of a session handshake, passing each
 * through the shared SessionCodec for framing and encryption. createKeyExchange creates the
 * KeyExchange and sends its generated value. performHandshake checks a server signature, loads the
 * received key into that exchange and confirms the device id. verify decrypts the certificate and
 * public key and checks their MAC. mKeyExchange is assigned only in createKeyExchange, and
 * performHandshake and verify both dereference it.
 */
package com.dalleria.quariren.crypto;

import android.content.Context;

import java.io.IOException;

public class SecureSession implements Protocol {
	protected SessionCodec cryptoEngine = new SessionCodec();
	private KeyExchange mKeyExchange;
	private byte[] mExchangeAgreed;
	private byte[] mHelloMac;
	private byte[] mMtk;
	private byte[] mSalt;

	private String mMdn;

	protected byte[] certificate;
	protected byte[] publicKey;

	public SecureSession() {
	}

	public SecureSession(Context context) {
		SimInfo.init(context);
	}

	public SecureSession(String val, Context context) {
		SimInfo.init(val, context);
	}

	/**
	 * Prefixes the suffixed text with a two-byte big-endian length; a 300-byte message gives 0x01,
	 * 0x2C, then the 300 bytes.
	 */
	public byte[] encodeString(String plainText) throws IOException, SessionException {
		byte[] msg = (plainText + Delimiters.suffix("")).getBytes();
		byte[] req = new byte[msg.length + 2];
		req[0] = (byte) (msg.length >> 8 & 0xff);
		req[1] = (byte) (msg.length & 0xff);
		System.arraycopy(msg, 0, req, 2, msg.length);
		return cryptoEngine.encode(req);
	}

	public byte[] receive() throws IOException, SessionException {
		return cryptoEngine.readBlock();
	}

	public int checkStatus(byte[] res) throws IOException, SessionException {
		return cryptoEngine.check(res);
	}

	public byte[] unwrapPayload(byte[] res) throws IOException, SessionException {
		byte[] strData = cryptoEngine.decode(res);
		byte[] parseData;
		int p = 0;
		// The length is one signed byte, so only 0 to 127 is usable; a higher byte makes the array
		// size negative and the allocation throws.
		byte nlen = strData[p++];
		parseData = new byte[nlen];
		System.arraycopy(strData, p, parseData, 0, nlen);

		return parseData;
	}

	@Override
	public byte[] createHello() throws IOException, SessionException {
		byte[] req = buildHeader();
		return cryptoEngine.encode(req);
	}

	public byte[] createRequest() throws IOException, SessionException {
		byte[] req = buildHeader();
		return cryptoEngine.encode(req);
	}

	@Override
	public int verify(byte[] res) throws IOException, SessionException {

		byte[] tmpData = cryptoEngine.decode(res);

		// The first two decoded bytes are skipped and are not part of the encrypted body.
		byte[] strData = new byte[tmpData.length - 2];
		System.arraycopy(tmpData, 2, strData, 0, tmpData.length - 2);

		byte[] parseData = mKeyExchange.decrypt(strData);

		int p = 0;
		// Decrypted layout: 2-byte certificate length, certificate, 2-byte public key length,
		// public key, 1-byte MAC length, MAC.
		int nlen = (parseData[p++] & 0xff) * 256 + (parseData[p++] & 0xff);

		certificate = new byte[nlen];

		System.arraycopy(parseData, p, certificate, 0, nlen);
		p += certificate.length;

		nlen = (parseData[p++] & 0xff) * 256 + (parseData[p++] & 0xff);

		publicKey = new byte[nlen];
		System.arraycopy(parseData, p, publicKey, 0, nlen);
		p += publicKey.length;

		nlen = parseData[p++] & 0xff;

		mHelloMac = new byte[nlen];
		System.arraycopy(parseData, p, mHelloMac, 0, nlen);

		// The MAC covers both length fields and both blocks; a 3-byte certificate and 2-byte key
		// give 2+2+3+2 = 9 bytes.
		byte[] signData = new byte[2 + 2 + certificate.length + publicKey.length];

		System.arraycopy(parseData, 0, signData, 0, signData.length);
		byte[] secretCheckSum = cryptoEngine.mac(mKeyExchange.signingKey, signData);
		// certificate and publicKey are already stored at this point, even when the MAC check
		// fails with -206.
		if (!FileUtil.bytesEqual(mHelloMac, secretCheckSum)) {
			return -206; // signature fail
		}

		return 0; // success
	}

	private byte[] buildHeader() {
		byte[] strData = padDeviceId();

		// Header is 13 bytes: the SIM type byte followed by the 12-byte padded device id.
		byte[] header = new byte[13];
		header[0] = SimInfo.getDefaultType();

		System.arraycopy(strData, 0, header, 1, 12);
		return header;
	}

	// phone number as 12 bytes, padded with spaces or cut off
	private byte[] padDeviceId() {
		// Also caches the number in mMdn. A length other than 10 to 13 leaves all 12 bytes zero,
		// and 13 drops the last byte.
		mMdn = SimInfo.getPhoneNumber();
		byte m[] = mMdn.getBytes();

		byte[] strData = new byte[12];
		int mdnLenth = m.length;

		if (mdnLenth == 10) {
			System.arraycopy(m, 0, strData, 0, 10);
			strData[10] = 0x20;
			strData[11] = 0x20;

		} else if (mdnLenth == 11) {
			System.arraycopy(m, 0, strData, 0, 11);
			strData[11] = 0x20;
		} else if (mdnLenth == 12) {
			System.arraycopy(m, 0, strData, 0, 12);
		} else if (mdnLenth == 13) {
			System.arraycopy(m, 0, strData, 0, 12);
		}

		return strData;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void performHandshake(byte[] res) throws IOException, SessionException, Exception {
		byte[] strData = cryptoEngine.decode(res);

		// The first 12 decoded bytes are skipped before the one-byte mtk length.
		int p = 12;

		// mtk
		int nlen = strData[p++] & 0xff;
		mMtk = new byte[nlen];
		System.arraycopy(strData, p, mMtk, 0, nlen);
		p += mMtk.length;

		// The first salt is only skipped, but it still falls inside the signed range copied next.
		int saltl = strData[p++] & 0xff;
		p += saltl;

		// everything read so far is covered by the signature
		byte[] signData = new byte[p];
		System.arraycopy(strData, 0, signData, 0, signData.length);

		nlen = (strData[p++] & 0xff) * 256 + (strData[p++] & 0xff);
		byte[] sign = new byte[nlen];
		System.arraycopy(strData, p, sign, 0, nlen);
		p += sign.length;

		// rsaL
		nlen = (strData[p++] & 0xff) * 256 + (strData[p++] & 0xff);

		byte[] rsa = new byte[nlen];
		System.arraycopy(strData, p, rsa, 0, nlen);
		p += rsa.length;

		// Throws on a bad signature, so the second salt and the key load below run only after
		// verification.
		KSNative.verifyPkcs1(sign, signData, rsa); // 에러가 나면 throw가 날라감.

		// Read as a signed byte, so only lengths up to 127 are usable here.
		nlen = strData[p++];
		mSalt = new byte[nlen];
		System.arraycopy(strData, p, mSalt, 0, nlen);

		// mtk
		mKeyExchange.load(mMtk);

		byte[] sendData = padDeviceId();
		// The server must return the device id encrypted under the loaded key; the salt must
		// decrypt to exactly the 12 bytes padDeviceId produces.
		if (!FileUtil.bytesEqual(mKeyExchange.decrypt(mSalt), sendData)) {
			throw new Exception(SecureChannel.text(""));
		}
	}

	public byte[] createKeyExchange() throws IOException, SessionException {
		byte[] req = buildHeader();

		mKeyExchange = new KeyExchange();
		mExchangeAgreed = mKeyExchange.generate();

		// Message is the 13-byte header, one length byte and the generated value; the cast keeps
		// only the low 8 bits of the length.
		byte[] outData = new byte[13 + mExchangeAgreed.length + 1];
		System.arraycopy(req, 0, outData, 0, 13);
		outData[13] = (byte) mExchangeAgreed.length;
		System.arraycopy(mExchangeAgreed, 0, outData, 14, mExchangeAgreed.length);
		return cryptoEngine.encode(outData);
	}
}
