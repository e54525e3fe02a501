/*
 * Client side of a framed socket protocol with a remote key-and-certificate service, plus local
 * storage of the certificates it returns. Each exchange goes through sendMessage, which writes a
 * type byte and a two-byte big-endian length before the payload, and readMessage, which reads the
 * same header and then the body. The connection is opened lazily, and ensureConnected runs the
 * session handshake once per connection; closeHsmSocket clears both so the next call starts over.
 * Replies are parsed by inherited SecureChannel methods into shared fields such as version,
 * scheme, keys, extra and data, which later getters such as getPlainText read without further
 * network traffic. Public operations report failures as negative codes rather than throwing.
 */
package com.dalleria.quariren.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class KSHsmNet
        extends SecureChannel
        implements Parcelable {
    /**
     * Host and port used to open the connection lazily, on the first call that needs it.
     */
    private String hsmAddress = null;
    private ServerConnection connection = null;
    private int port;
    /**
     * True once the handshake in ensureConnected has succeeded on the current connection;
     * closeHsmSocket resets it to false.
     */
    private boolean initialized;
    public boolean needsRelay;
    /**
     * Only read through getRelayCertificate; nothing in this class assigns it.
     */
    private CertEntry relayCertificate;
    /**
     * Set only on the version 1 path of putSignature, and only after the key file check passes.
     */
    private String signatureCertPath;
    /**
     * Each constructor overwrites this, so it holds the most recently constructed object.
     */
    static KSHsmNet instance;
    private static final String EMPTY_STRING = "";
    public static final Creator CREATOR = new HsmNetCreator();

    /**
     * Returns 0 on success, the nonzero code from the key file check or from the final reply, the
     * status field when building the request fails, -101 on I/O errors, or -1 on any other
     * exception. Version 1 sends only the signed request (type 105). Other versions first send the
     * path (type 12) and parse the returned key block, so that the signed request can be built
     * from it.
     */
    public int putSignature(String paramString, byte[] paramArrayOfByte) {
        int i = 0;
        CertSigner localCertSigner = new CertSigner();
        try {
            if (this.version == 1) {
                i = localCertSigner.verifyKeyFile(paramString, paramArrayOfByte);
                LogUtil.logTagged(StringTableC.lookup(""), StringLookup.lookup("") + i);
                if (i != 0) {
                    return i;
                }
                this.signatureCertPath = paramString;
                byte[] arrayOfByte = buildSignedRequest(paramString, paramArrayOfByte);
                // The caller's secret bytes are wiped in place once the request has been built.
                // From here on the array the caller passed in holds only zeros.
                for (int j = 0; j < paramArrayOfByte.length; j++) {
                    paramArrayOfByte[j] = 0;
                }
                if (arrayOfByte == null) {
                    LogUtil.logTagged(StringTableC.lookup(""), StringLookup.lookup("") + this.status);
                    return this.status;
                }
                sendMessage(arrayOfByte, 105);
                i = checkVersion(readMessage());
                LogUtil.logTagged(StringTableC.lookup(""), StringLookup.lookup("") + i);
            } else {
                i = localCertSigner.verifyKeyFile(paramString, paramArrayOfByte);
                LogUtil.logTagged(StringTableC.lookup(""), StringLookup.lookup("") + i);
                if (i != 0) {
                    return i;
                }
                sendMessage(buildStringRequest(paramString), 12);
                parseKeyBlock(readMessage());
                // Built after parseKeyBlock, since the request relies on the key block that was
                // just received.
                byte[] arrayOfByte = buildSignedRequest(paramString, paramArrayOfByte);
                for (int k = 0; k < paramArrayOfByte.length; k++) {
                    paramArrayOfByte[k] = 0;
                }
                sendMessage(arrayOfByte, 105);
                i = checkVersion(readMessage());
            }
        } catch (HsmException localHsmException) {
            LogUtil.logWarning(localHsmException.toString());
            return -1;
        } catch (IOException localIOException) {
            LogUtil.logWarning(localIOException.toString());
            return -101;
        } catch (Exception localException) {
            LogUtil.logWarning(localException.toString());
            return -1;
        }
        if (i != 0) {
            LogUtil.logTagged(StringTableC.lookup(""), StringLookup.lookup("") + i);
            return i;
        }
        return 0;
    }

    /**
     * Counts the matching stored certificates that are not hidden, after the remote check
     * succeeds. A result of 0 or more is a count, and a negative result is an error code. Because
     * an HsmException falls through, it yields -1, while I/O errors yield -101.
     */
    public int getAcceptableList(String paramString) {
        try {
            int j = 0;
            int k = checkCertificate(paramString);
            LogUtil.logWarning(StringTableC.lookup("") + k + StringLookup.lookup(""));
            if (k != 0) {
                LogUtil.logWarning(StringTableC.lookup("") + k + StringLookup.lookup(""));
                return k;
            }
            // The store is loaded after checkCertificate, so any certificate it saved is already
            // present.
            Vector localVector = CertStore.loadMatchingCerts(this);
            for (int m = 0; m < localVector.size(); m++) {
                if (!((CertEntry) localVector.elementAt(m)).isHidden()) {
                    j++;
                }
            }
            if (k != 0)
                return k;
            return j;
        } catch (HsmException localHsmException) {
            LogUtil.logWarning(localHsmException.toString());
        } catch (IOException localIOException) {
            LogUtil.logWarning(localIOException.toString());
            return -101;
        } catch (Exception localException) {
            LogUtil.logWarning(localException.toString());
        }
        return -1;
    }

    /**
     * Only records the endpoint. No connection is opened until a method that needs it runs.
     */
    public KSHsmNet(String paramString, int paramInt, Context paramContext) {
        super(paramContext);
        this.hsmAddress = paramString;
        this.port = paramInt;
        this.initialized = false;
        instance = this;
    }

    /**
     * Same counting as getAcceptableList(String), but the remote step is fetchRecord (type 101),
     * which loads keys instead of checking a certificate.
     */
    public int getAcceptableList() {
        try {
            int j = 0;
            int k = fetchRecord();
            if (k != 0)
                return k;
            Vector localVector = CertStore.loadMatchingCerts(this);
            for (int m = 0; m < localVector.size(); m++) {
                if (!((CertEntry) localVector.elementAt(m)).isHidden()) {
                    j++;
                }
            }
            if (k != 0)
                return k;
            return j;
        } catch (HsmException localHsmException) {
            LogUtil.logWarning(localHsmException.toString());
        } catch (IOException localIOException) {
            LogUtil.logWarning(localIOException.toString());
            return -101;
        } catch (Exception localException) {
            LogUtil.logWarning(localException.toString());
        }
        return -1;
    }

    /**
     * Returns the scheme left by the most recent reply parse, or the inherited default if none has
     * run yet.
     */
    public int getShouldShowSource() {
        LogUtil.logWarning(StringTableC.lookup("") + this.scheme);
        return this.scheme;
    }

    public String getSignatureCertPath() {
        return this.signatureCertPath;
    }

    /**
     * Opens a connection if none exists, but skips the handshake. It sends a plain request with
     * type 2 and returns the third byte of the reply body. A reply shorter than three bytes raises
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public byte isPurpose()
            throws IOException, Exception, HsmException {
        if (this.connection == null) {
            this.connection = new ServerConnection(this.hsmAddress, this.port);
        } else {
            LogUtil.logWarning(StringTableC.lookup(""));
        }
        byte[] arrayOfByte1 = buildPlainRequest();
        LogUtil.logTagged(StringLookup.lookup(""), arrayOfByte1);
        sendMessage(arrayOfByte1, 2);
        byte[] arrayOfByte2 = readMessage();
        LogUtil.logTagged(StringTableC.lookup(""), arrayOfByte2);
        return arrayOfByte2[2];
    }

    /**
     * Requests a certificate (type 102) and verifies the reply. A failed save returns -100, which
     * overrides the verification result. Otherwise the result is whatever verifySignature
     * returned.
     */
    public int getCertificate()
            throws IOException, Exception, HsmException {
        sendMessage(buildRequestN(), 102);
        byte[] arrayOfByte = readMessage();
        LogUtil.logTagged(StringTableC.lookup(""), arrayOfByte);
        int i = verifySignature(arrayOfByte);
        if (!saveCertificate()) {
            return -100;
        }
        return i;
    }

    /**
     * For version 1, processBody fills scheme and the key fields, and the scheme selects which
     * field is turned into text. Schemes 17 and 18 join the first entryCount keys, each followed
     * by a newline. For example, two keys "a" and "b" give "a\nb\n". Schemes -1, 1 and 2 use
     * keys[0] decoded with the platform default charset. Schemes 3, 4, 19 and 20 use extra. Any
     * other scheme gives an empty string. Version 2 returns the parsed data field, and any other
     * version returns null.
     */
    public String getSource()
            throws IOException, Exception, HsmException {
        if (this.version == 1) {
            StringBuffer localStringBuffer = new StringBuffer();
            byte[] arrayOfByte1 = buildPaddedRequest();
            LogUtil.logTagged("", StringLookup.lookup("") + arrayOfByte1);
            sendMessage(arrayOfByte1, 103);
            byte[] arrayOfByte2 = readMessage();
            LogUtil.logTagged("", StringTableC.lookup("") + arrayOfByte2);
            processBody(arrayOfByte2);
            LogUtil.logTagged("", StringLookup.lookup("") + this.scheme);
            switch (this.scheme) {
                case 17:
                case 18:
                    for (int i = 0; i < this.entryCount; i++) {
                        localStringBuffer.append(new String(this.keys[i], StringLookup.lookup("")) + '\n');
                    }
                    LogUtil.logTagged("", StringTableC.lookup("") + this.keys);
                    LogUtil.logTagged("", StringLookup.lookup("") + localStringBuffer);
                    return localStringBuffer.toString();
                case -1:
                case 1:
                case 2:
                    localStringBuffer.append(new String(this.keys[0]));
                    LogUtil.logTagged("", StringTableC.lookup("") + this.keys);
                    LogUtil.logTagged("", StringLookup.lookup("") + localStringBuffer);
                    return localStringBuffer.toString();
                case 3:
                case 4:
                case 19:
                case 20:
                    localStringBuffer.append(new String(this.extra, StringTableC.lookup("")));
                    LogUtil.logTagged("", StringLookup.lookup("") + this.extra);
                    LogUtil.logTagged("", StringTableC.lookup("") + localStringBuffer);
                    return localStringBuffer.toString();
            }
            return localStringBuffer.toString();
        } else if (this.version == 2) {
            sendMessage(buildCloseRequest(), 10);
            byte[] arrayOfByte = readMessage();
            parseData(arrayOfByte);
            return new String(this.data);
        }
        return null;
    }

    /**
     * Rebuilds the text from fields set by an earlier getSource, without any network traffic.
     * Unlike getSource, schemes 1 and 17 return null here, and only scheme 18 joins multiple keys.
     * A charset failure is printed and skipped, so the result can be partial. For version 2 it
     * returns data, and for any other version it returns null.
     */
    public String getPlainText() {
        StringBuffer localStringBuffer = new StringBuffer();
        LogUtil.logTagged("", StringLookup.lookup("") + this.scheme);
        if (this.version == 1) {
            switch (this.scheme) {
                case 18:
                    for (int i = 0; i < this.entryCount; i++) {
                        try {
                            localStringBuffer.append(new String(this.keys[i], StringTableC.lookup("")) + '\n');
                        } catch (UnsupportedEncodingException localUnsupportedEncodingException2) {
                            localUnsupportedEncodingException2.printStackTrace();
                        }
                    }
                    break;
                case 3:
                case 4:
                case 19:
                case 20:
                    try {
                        localStringBuffer.append(new String(this.extra, StringTableC.lookup("")));
                        LogUtil.logTagged("", StringLookup.lookup("") + localStringBuffer);
                    } catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
                        localUnsupportedEncodingException1.printStackTrace();
                    }
                    break;
                case -1:
                case 2:
                    try {
                        localStringBuffer.append(new String(this.keys[0], StringTableC.lookup("")));
                    } catch (UnsupportedEncodingException localUnsupportedEncodingException3) {
                        localUnsupportedEncodingException3.printStackTrace();
                    }
                    LogUtil.logTagged("", StringLookup.lookup("") + localStringBuffer);
                    break;
                case 1:
                case 17:
                    return null;
            }
            LogUtil.logTagged("", StringLookup.lookup("") + localStringBuffer.toString());
            return localStringBuffer.toString();
        }
        if (this.version == 2)
            return new String(this.data);
        return null;
    }

    /**
     * Lazily connects, then performs the handshake if this connection has not completed it.
     * openSession runs twice, and only the second result decides success: a value of 0 or less
     * throws HsmException and leaves initialized false.
     */
    private void ensureConnected()
            throws IOException, Exception, HsmException {
        if (this.connection == null) {
            this.connection = new ServerConnection(this.hsmAddress, this.port);
        } else {
            LogUtil.logWarning(StringLookup.lookup(""));
        }
        if (!this.initialized) {
            LogUtil.logWarning(StringTableC.lookup(""));
            int i = openSession();
            LogUtil.logWarning(StringLookup.lookup("") + i);
            LogUtil.logWarning(StringTableC.lookup(""));
            int j = openSession();
            LogUtil.logWarning(StringLookup.lookup("") + j);
            if (j <= 0) {
                throw new HsmException();
            }
        } else {
            LogUtil.logWarning(StringLookup.lookup(""));
        }
        this.initialized = true;
    }

    /**
     * Sends a type 102 request and returns validateEmpty's result for the reply. HsmException maps
     * to -1, IOException to -101, and anything else to -1.
     */
    public int putEM() {
        try {
            sendMessage(buildRequest(), 102);
            return validateEmpty(readMessage());
        } catch (HsmException localHsmException) {
            LogUtil.logWarning(localHsmException.toString());
            return -1;
        } catch (IOException localIOException) {
            LogUtil.logWarning(localIOException.toString());
            return -101;
        } catch (Exception localException) {
            LogUtil.logWarning(localException.toString());
        }
        return -1;
    }

    /**
     * Closing and resetting happen together, so the next call reconnects and repeats the
     * handshake. If close throws, including when no connection exists, the error is logged and
     * both fields keep their values.
     */
    public void closeHsmSocket() {
        try {
            this.connection.close();
            this.connection = null;
            this.initialized = false;
        } catch (Exception localException) {
            LogUtil.logWarning(StringLookup.lookup(""));
        }
    }

    /**
     * The payload is encoded and sent as type 230, and the reply is decoded and returned. Unlike
     * most public methods here, errors propagate as exceptions instead of being mapped to codes.
     */
    public byte[] putMsgToBill(byte[] paramArrayOfByte)
            throws IOException, Exception, HsmException {
        ensureConnected();
        LogUtil.logWarning(StringTableC.lookup(""));
        sendMessage(encodeBytes(paramArrayOfByte), 230);
        LogUtil.logWarning(StringLookup.lookup(""));
        paramArrayOfByte = readMessage();
        paramArrayOfByte = decodeBytes(paramArrayOfByte);
        LogUtil.logWarning(StringTableC.lookup(""));
        return paramArrayOfByte;
    }

    /**
     * Same as the three-argument constructor, but also passes the extra string to the
     * SecureChannel constructor.
     */
    public KSHsmNet(String paramString1, int paramInt, String paramString2, Context paramContext) {
        super(paramString2, paramContext);
        this.hsmAddress = paramString1;
        this.port = paramInt;
        this.initialized = false;
        instance = this;
    }

    public boolean shouldDoRelay() {
        return this.needsRelay;
    }

    public CertEntry getRelayCertificate() {
        return this.relayCertificate;
    }

    public String getAlternationSignsource() {
        // Decodes extra with the platform default charset, whereas the scheme-based methods above
        // use a named charset.
        return new String(this.extra);
    }

    public byte[][] getAcceptablelist() {
        // Returns the inherited key table array itself, so changes the caller makes to it are
        // visible to this object.
        return this.keyTable;
    }

    public int getNumberOfPolicy() {
        return this.keyCount;
    }

    /**
     * Returns -101 if readBlock produces nothing. Otherwise it sends that block as type 1 and
     * returns checkBlock's verdict on the reply.
     */
    private int openSession()
            throws IOException, Exception, HsmException {
        byte[] arrayOfByte = readBlock();
        if (arrayOfByte == null)
            return -101;
        sendMessage(arrayOfByte, 1);
        return checkBlock(readMessage());
    }

    /**
     * Parses the certificate received by getCertificate and matches the issuer organization
     * against a fixed list to pick a base directory. An unlisted organization gets its own
     * directories created. A subdirectory named from decryptPassphrase then receives the
     * certificate and key files. Both byte arrays are zeroed and set to null only after the
     * writes. Any exception prints its stack trace and returns false.
     */
    private boolean saveCertificate()
            throws IOException {
        try {
            SecureText localSecureText = new SecureText(this.certificate);
            String str1 = new String(localSecureText.issuer.organization);
            String str2;
            if (str1.equals("")) {
                str2 = "";
            } else if (str1.equals("")) {
                str2 = "";
            } else if (str1.equals("")) {
                str2 = "";
            } else if (str1.equals("")) {
                str2 = "";
            } else if (str1.equals("")) {
                str2 = "";
            } else if (str1.equals("")) {
                str2 = "";
            } else {
                str2 = StringTableC.lookup("") + str1 + "" + "";
                new File(StringLookup.lookup("") + str1).mkdir();
                new File(str2).mkdir();
            }
            // Reloads the certificate store before the new files are written.
            CertStore.loadAllCerts();
            String str3 = str2 + "" + localSecureText.decryptPassphrase();
            new File(str3).mkdir();
            LogUtil.logTagged(StringTableC.lookup(""), this.certificate);
            LogUtil.logTagged(StringLookup.lookup(""), this.keyFile);
            FileUtil.writeFile(str3 + StringTableC.lookup(""), this.certificate, false);
            FileUtil.writeFile(str3 + StringLookup.lookup(""), this.keyFile, false);
            int n = this.certificate.length;
            for (int i1 = 0; i1 < n; i1++) {
                this.certificate[i1] = 0;
            }
            LogUtil.logTagged(StringTableC.lookup(""), this.certificate);
            this.certificate = null;
            int j = this.keyFile.length;
            for (int k = 0; k < j; k++) {
                this.keyFile[k] = 0;
            }
            LogUtil.logTagged(StringLookup.lookup(""), this.keyFile);
            this.keyFile = null;
            return true;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    /**
     * Requires the handshake, then sends a tagged request as type 111. An empty reply returns
     * -200. Header codes -501, -502, -504, -505, -506 and -507 are passed through unchanged, and
     * every other header value counts as success (0).
     */
    private int checkCertificate(String paramString)
            throws IOException, Exception, HsmException {
        ensureConnected();
        byte[] arrayOfByte = buildTaggedRequest(paramString);
        LogUtil.logTagged(StringLookup.lookup(""), arrayOfByte);
        if (arrayOfByte == null)
            return -1;
        sendMessage(arrayOfByte, 111);
        arrayOfByte = readMessage();
        LogUtil.logTagged(StringTableC.lookup(""), arrayOfByte);
        if (arrayOfByte.length == 0)
            return -200;
        switch (parseHeader(arrayOfByte)) {
            case -507:
                return -507;
            case -506:
                return -506;
            case -505:
                return -505;
            case -504:
                return -504;
            case -502:
                return -502;
            case -501:
                return -501;
        }
        return 0;
    }

    /**
     * Example: the header bytes (type, 0x01, 0x2C) give a length of 1 * 256 + 44 = 300, so 300
     * body bytes are read. Any length above 8192 throws before allocation. The type byte is read
     * but not returned.
     */
    private byte[] readMessage()
            throws EOFException, IOException, Exception, HsmException {
        byte[] arrayOfByte = new byte[3];
        this.connection.readFully(arrayOfByte);
        // For this SIM type, headers whose type byte is 15 are discarded, and the next three bytes
        // are read as a fresh header.
        if (SimInfo.simType == 76) {
            for (; arrayOfByte[0] == 15; ) {
                this.connection.readFully(arrayOfByte);
            }
        }
        LogUtil.logTagged(StringLookup.lookup(""), arrayOfByte);
        int i = (arrayOfByte[1] & 0xFF) * 256 + (arrayOfByte[2] & 0xFF);
        if ((i < 0) || (i > 8*1024)) {
            throw new Exception(StringTableC.lookup("") + i);
        }
        byte[] arrayOfByte2 = new byte[i];
        this.connection.readFully(arrayOfByte2);
        LogUtil.logTagged(StringLookup.lookup(""), arrayOfByte2);
        LogUtil.logTagged("", StringTableC.lookup("") + arrayOfByte2);
        return arrayOfByte2;
    }

    /**
     * Requires the handshake, then sends the encoded session info as type 101. A null request
     * returns -1, and an empty reply returns -200. Otherwise loadKeys fills the inherited key
     * fields, which CertStore.loadMatchingCerts reads afterwards.
     */
    private int fetchRecord()
            throws IOException, Exception, HsmException {
        ensureConnected();
        byte[] arrayOfByte = encodeSessionInfo();
        LogUtil.logTagged(StringLookup.lookup(""), arrayOfByte);
        if (arrayOfByte == null)
            return -1;
        sendMessage(arrayOfByte, 101);
        arrayOfByte = readMessage();
        LogUtil.logTagged(StringTableC.lookup(""), arrayOfByte);
        if (arrayOfByte.length == 0)
            return -200;
        loadKeys(arrayOfByte);
        return 0;
    }

    /**
     * Frame layout matches readMessage: the type in byte 0, then the payload length big-endian in
     * bytes 1 and 2. For example, a 300-byte payload with type 105 starts with 105, 0x01, 0x2C.
     * The length field holds 16 bits, so payloads must stay below 65536 bytes. The type is
     * truncated to one byte, which is why 230 fits.
     */
    private void sendMessage(byte[] paramArrayOfByte, int paramInt)
            throws IOException, HsmException {
        byte[] arrayOfByte = new byte[paramArrayOfByte.length + 3];
        arrayOfByte[0] = (byte) paramInt;
        int i = paramArrayOfByte.length;
        arrayOfByte[1] = ((byte) (i >>> 8 & 0xFF));
        arrayOfByte[2] = ((byte) (i & 0xFF));
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 3, paramArrayOfByte.length);
        this.connection.write(arrayOfByte);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel src, int flags) {

    }
}
