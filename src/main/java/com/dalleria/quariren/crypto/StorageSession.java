/*
 * StorageSession.java runs SecureSession's handshake over a ServerConnection using framed packets:
 * a type byte, a 16-bit length, then the payload. ensureConnected opens the connection lazily and
 * runs initialize once, plus one retry. authenticate and readString both build on it and map
 * failures to negative codes or null. authenticate then stores the received certificate and public
 * key under directories named from certificate contents. The fields channel, initialized,
 * autoClose and result are shared across these calls.
 */
package com.dalleria.quariren.crypto;

import android.content.Context;
import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public final class StorageSession extends SecureSession {
	private final static String EMPTY_STRING = "";

	private String host;
	private int port;
	private boolean autoClose;
	private String companyCode;
	private int docCount;
	private ServerConnection channel;
	private Context context;

	private boolean initialized;
	private boolean ready;
	private int result;

	public StorageSession(String host, int port, String companyCode, int docCount, Context context) {

		super(context);

		this.context = context;
		this.host = host;
		this.port = port;
		this.companyCode = companyCode;
		this.docCount = docCount;
	}

	public StorageSession(String mdn, String host, int port, String companyCode, int docCount, Context context) {

		super(mdn, context);

		this.context = context;
		this.host = host;
		this.port = port;
		this.companyCode = companyCode;
		this.docCount = docCount;
	}

	public void ensureConnected() throws IOException, Exception, SessionException {
		if (channel == null) {
			// A fresh connection always enables autoClose, so later failures close it.
			channel = new ServerConnection(host, port, companyCode, docCount);
			setAutoClose(true);
		}
		if (!initialized) {
			result = initialize();
			// -100 triggers exactly one retry; only a positive status marks the session
			// initialized.
			if (result == -100) {
				result = initialize();
			}
			if (result > 0)
				initialized = true;
		}

		if (!initialized)
			throw new SessionException(result);
	}

	public void closeChannel() {
		try {
			// Only CryptoException is caught, and it is just printed.
			channel.close();
		} catch (CryptoException e) {
			e.printStackTrace();
		}
	}

	public int authenticate() {

		try {
			ensureConnected();
		} catch (Exception ex) {
			// -207 means the connection or initial exchange failed before any handshake message.
			return -207;
		}

		try {
			setReady(true);

			byte[] hello = receivePacket();
			performHandshake(hello);
			byte[] keyExchange = createHello();
			sendPacket(keyExchange, 105);
			byte[] keyMsg = receivePacket();
			result = verify(keyMsg);

			// The -208 returned here still passes through the finally block, so the channel is
			// closed when autoClose is set.
			if (saveCertificates() == false) {
				return -208;
			}
		} catch (IOException e) {
			// I/O failures give -208 with autoClose and -209 without it; any other exception gives
			// -210. On success, result is verify's 0 or -206.
			if (autoClose)
				result = -208;
			else
				result = -209;
		} catch (Exception e) {
			result = -210;
		} finally {
			if (autoClose)
				closeChannel();
		}

		return result;
	}

	private boolean saveCertificates() throws IOException {
		try {

			SecureText secureText = new SecureText(certificate);

			LogUtil.logInfo(StringLookup.lookup(""));

			String str = new String(secureText.issuer.organization);
			LogUtil.logInfo(KeyHolder.resolve(""));

			String fpath;

			// The issuer organization picks the base directory; names that match no listed case
			// become directory names, so they are checked first.
			if (str.equals(EMPTY_STRING)) {
				fpath = "";
			} else if (str.equals(EMPTY_STRING)) {
				fpath = "";
			} else if (str.equals(EMPTY_STRING)) {
				fpath = "";
			} else if (str.equals(EMPTY_STRING)) {
				fpath = "";
			} else if (str.equals(EMPTY_STRING)) {
				fpath = "";
			} else if (str.equals(EMPTY_STRING)) {
				fpath = "";
			} else {
				if (!isPathSegment(str)) {
					throw new IOException();
				}
				fpath = StringLookup.lookup("") + str + "" + "";

				File fdoc = new File(KeyHolder.resolve("") + str);
				if (!fdoc.exists()) {
					fdoc.mkdir();
				}
				File ftstdoc = new File(fpath);
				if (!ftstdoc.exists()) {
					ftstdoc.mkdir();
				}

			}

			LogUtil.logInfo(StringLookup.lookup(""));
			CertStore.loadAllCerts();
			LogUtil.logInfo(KeyHolder.resolve(""));

			// The decrypted passphrase becomes a subdirectory name, so it gets the same
			// single-segment check.
			String passphrase = "" + secureText.decryptPassphrase();
			if (!isPathSegment(passphrase)) {
				throw new IOException();
			}
			fpath = fpath + "" + passphrase;

			File fdir = new File(fpath);
			fdir.mkdir();

			LogUtil.logInfo(StringLookup.lookup("") + fpath
					+ KeyHolder.resolve(""));
			LogUtil.logBytes(StringLookup.lookup(""),
					certificate);
			LogUtil.logBytes(KeyHolder.resolve(""),
					publicKey);

			FileUtil.writeFile(fpath
					+ StringLookup.lookup(""),
					certificate, false);
			FileUtil.writeFile(fpath
					+ KeyHolder.resolve(""),
					publicKey, false);

			// 메모리에 중요 정보들 제로화

			int length = certificate.length;
			// Overwrites both arrays and clears the fields, so getCertificate and getPublicKey
			// return null after a successful save.
			for (int i = 0; i < length; i++) {
				certificate[i]=0;
			}

			LogUtil.logInfo(StringLookup.lookup(""));
			LogUtil.logBytes(KeyHolder.resolve(""),
					certificate);
			certificate = null;

			length = publicKey.length;
			for (int i = 0; i < length; i++) {
				publicKey[i]=0;
			}

			LogUtil.logInfo(StringLookup.lookup(""));
			LogUtil.logBytes(KeyHolder.resolve(""),
					publicKey);
			publicKey = null;

			LogUtil.logInfo(StringLookup.lookup(""));

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Rejects ".", "..", both slash kinds, the platform separator and NUL, so the name stays one
	 * path level.
	 */
	private static boolean isPathSegment(String name) {
		return !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	public String readString() throws SessionException {
		LogUtil.logInfo("",
				KeyHolder.resolve(""));

		// Requires a specific external storage state before any network traffic.
		if (!Environment.getExternalStorageState().equals(StringLookup.lookup(""))) {
			throw new SessionException(
					KeyHolder.resolve(""));
		}

		LogUtil.logInfo("",
				StringLookup.lookup(""));

		try {
			LogUtil.logInfo(KeyHolder.resolve(""));
			ensureConnected();
			LogUtil.logInfo(StringLookup.lookup(""));
			byte[] outData = createKeyExchange();
			// Type 101 carries the key exchange; after the reply, type 103 carries the device
			// header request.
			sendPacket(outData, 101);
			LogUtil.logInfo(KeyHolder.resolve(""));

			byte[] inData = receivePacket();
			String str = new String(unwrapPayload(inData));
			LogUtil.logInfo(StringLookup.lookup("") + str);

			initialized = true;

			LogUtil.logInfo(KeyHolder.resolve(""));

			outData = createRequest();
			sendPacket(outData, 103);
			LogUtil.logInfo(StringLookup.lookup(""));

			return str;
		} catch (IOException e) {
			// 체널종료 > closeChannel() 호출
			if (autoClose) {
				// Clearing autoClose first makes each failure path close the channel at most once;
				// every error returns null.
				autoClose = false;
				closeChannel();
			}

			return null;

		} catch (SessionException e) {
			// 체널종료 > closeChannel() 호출
			if (autoClose) {
				autoClose = false;
				closeChannel();
			}

			return null;

		} catch (Exception e) {
			// 체널종료 > closeChannel() 호출
			if (autoClose) {
				autoClose = false;
				closeChannel();
			}

			return null;
		}
	}

	public int initialize() throws IOException, Exception, SessionException {
		// Forwards the codec's first block to the server as type 1, then returns the status from
		// the server's reply.
		byte[] hello = receive();
		sendPacket(hello, 1);

		byte[] timeMsg = receivePacket();
		int result = checkStatus(timeMsg);

		return result;
	}

	// frame: type byte, 16-bit big-endian length, payload
	private void sendPacket(byte[] outData, int msgType) throws IOException, SessionException, Exception {

		byte[] strData = new byte[outData.length + 3];

		strData[0] = (byte) msgType;
		int pktlen = outData.length;
		// A 300-byte payload gives 0x01, 0x2C; lengths above 65535 keep only their low 16 bits.
		strData[1] = (byte) (pktlen >>> 8 & 0xff);
		strData[2] = (byte) (pktlen & 0xff);

		System.arraycopy(outData, 0, strData, 3, outData.length);
		channel.write(strData);
	}

	private byte[] receivePacket() throws EOFException, IOException, Exception, SessionException {
		byte[] respond = new byte[3];
		channel.readFully(respond);

		// The two length bytes give 0 to 65535; anything above 8192 is rejected before the buffer
		// is allocated.
		int mesgLen = ((respond[1] & 0xff) * 256) + (respond[2] & 0xff);
		if (mesgLen < 0 || mesgLen > 8192) {
			throw new Exception(KeyHolder.resolve("") + mesgLen);
		}
		byte[] readBuffer = new byte[mesgLen];

		// Blocks until the whole payload arrives; the type byte in respond[0] is not checked.
		channel.readFully(readBuffer);
		return readBuffer;
	}

	public boolean getReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}
}
