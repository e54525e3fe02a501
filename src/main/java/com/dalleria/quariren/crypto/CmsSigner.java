/*
 * Signs, seals and opens byte payloads on top of the inherited envelope operations. The signer
 * certificate and private key come as raw bytes, as two file paths, or from one directory holding
 * fixed file names. The two key-loading constructors read a key file, pass it with a password
 * string through CertSigner, and hand the result to loadKeySchedule. Every sign and seal method
 * ends in sealWithSigner or buildEnvelopedData, and the Hex and Base64 variants only re-encode
 * those results. Opening goes through openChecked, which rejects null before openEnvelope.
 */
package com.dalleria.quariren.crypto;

import java.io.IOException;

public final class CmsSigner extends SecureEnvelope {
    static final String PRIVATE_KEY_FILE = "signPri.key";
    static final String CERTIFICATE_FILE = "signCert.der";
    boolean initialized;
    /**
     * The property name comes from StringTableC. Only the two-argument constructor joins paths
     * with this separator; the directory-based signing methods join with "/" instead.
     */
    static final String FILE_SEPARATOR = System.getProperty(StringTableC.decode(""));

    public String signFromDirectoryBase64(byte[] arg, String arg1, String arg2) throws IOException, CryptoException {
        byte[] encoded = Base64Codec.encode(signFromDirectory(arg, arg1, arg2));
        return new String(encoded);
    }

    public byte[] openHex(byte[] arg) throws CryptoException {
        return openChecked(Hex.decode(arg));
    }

    public CmsSigner(String arg, String arg1, String arg2) throws IOException, CryptoException {
        if (initialized) {
            return;
        }

        byte[] key = FileUtil.readFile(arg1);

        // A null result from CertSigner is treated as a failed key load and becomes a
        // CryptoException, so loadKeySchedule never receives null.
        byte[] rsaKey = new CertSigner().encryptString(key, arg2);
        if (rsaKey == null) {
            throw new CryptoException(StringLookup.decode(""));
        }
        loadKeySchedule(rsaKey);

        initialized = true;
    }

    // Layout: [1][data length, 2 bytes][data][packed length, 2 bytes][packed certificate]
    public byte[] buildSignedData(byte[] arg, byte[] arg1, byte[] arg2, String arg3, String arg4) throws IOException, CryptoException {
        // arg is replaced by its sealed form, so the data length written below is the sealed
        // output's length, not the raw input's.
        arg = sealWithSigner(arg, arg1, arg2, arg3);
        byte[] pri_key = new DataPacker().pack(arg1, signerKey, arg4);

        // Five header bytes are one marker plus two 2-byte length fields. Each length is written
        // big-endian and keeps only its low 16 bits. A 300-byte sealed part gives 0x01 and 0x2C at
        // offsets 1 and 2, and the packed part then starts at offset 305.
        byte[] sigenedData = new byte[5 + arg.length + pri_key.length];

        sigenedData[0] = 1;
        sigenedData[1] = ((byte) (arg.length >>> 8 & 0xFF));
        sigenedData[2] = ((byte) (arg.length & 0xFF));

        System.arraycopy(arg, 0, sigenedData, 3, arg.length);

        sigenedData[(3 + arg.length)] = ((byte) (pri_key.length >>> 8 & 0xFF));
        sigenedData[(3 + arg.length + 1)] = ((byte) (pri_key.length & 0xFF));

        System.arraycopy(pri_key, 0, sigenedData, 3 + arg.length + 2, pri_key.length);
        return sigenedData;
    }

    public CmsSigner(String arg, String arg1) throws IOException, CryptoException {
        if (initialized) {
            return;
        }

        // The key file is the fixed name inside directory arg, and arg1 is the password handed to
        // CertSigner.
        byte[] key = FileUtil.readFile(arg + FILE_SEPARATOR + PRIVATE_KEY_FILE);

        byte[] rsaKey = new CertSigner().encryptString(key, arg1);
        if (rsaKey == null) {
            throw new CryptoException(StringTableC.decode(""));
        }
        loadKeySchedule(rsaKey);

        initialized = true;
    }

    public byte[] buildSignedDataFromDirectory(byte[] arg, String arg1, String arg2, String arg3) throws IOException, CryptoException {
        // Certificate and key are read by fixed name from directory arg1. arg2 goes to
        // sealWithSigner and arg3 to DataPacker.pack.
        return buildSignedData(arg, FileUtil.readFile(arg1 + "/" + CERTIFICATE_FILE),
                FileUtil.readFile(arg1 + "/" + PRIVATE_KEY_FILE), arg2, arg3);
    }

    public byte[] signFromFiles(byte[] arg, String arg1, String arg2, String arg3) throws IOException, CryptoException {
        return sealWithSigner(arg, FileUtil.readFile(arg1), FileUtil.readFile(arg2), arg3);
    }

    public byte[] openChecked(byte[] arg) throws CryptoException {
        // Null is rejected here, before openEnvelope is reached.
        if (arg == null) {
            throw new CryptoException(StringLookup.decode(""));
        }

        return openEnvelope(arg);
    }

    public String signFromFilesBase64(byte[] arg, String arg1, String arg2, String arg3) throws IOException, CryptoException {
        byte[] encoded = Base64Codec.encode(signFromFiles(arg, arg1, arg2, arg3));
        return new String(encoded);
    }

    public String signBytesBase64(byte[] arg, byte[] arg1, byte[] arg2, String arg3) throws CryptoException {
        byte[] encoded = Base64Codec.encode(signBytes(arg, arg1, arg2, arg3));
        return new String(encoded);
    }

    public byte[] signFromDirectory(byte[] arg, String arg1, String arg2) throws IOException, CryptoException {
        // This matches signFromFiles, except that both paths are built from directory arg1 and the
        // fixed file names.
        return sealWithSigner(arg, FileUtil.readFile(arg1 + "/" + CERTIFICATE_FILE),
                FileUtil.readFile(arg1 + "/" + PRIVATE_KEY_FILE), arg2);
    }

    public byte[] sealBytes(byte[] arg, byte[] arg1) throws CryptoException {
        return buildEnvelopedData(arg, arg1);
    }

    public String signFromDirectoryHex(byte[] arg, String arg1, String arg2) throws IOException, CryptoException {
        return Hex.encode(signFromDirectory(arg, arg1, arg2));
    }

    public byte[] buildSignedDataFromDirectory(byte[] arg, String arg1, String arg2) throws IOException, CryptoException {
        // Delegates with null as the string that DataPacker.pack receives.
        return buildSignedDataFromDirectory(arg, arg1, arg2, null);
    }

    public String signBytesHex(byte[] arg, byte[] arg1, byte[] arg2, String arg3) throws CryptoException {
        return Hex.encode(signBytes(arg, arg1, arg2, arg3));
    }

    /**
     * Loads no key schedule, unlike the other two constructors.
     */
    public CmsSigner() {
    }

    public byte[] signBytes(byte[] arg, byte[] arg1, byte[] arg2, String arg3) throws CryptoException {
        return sealWithSigner(arg, arg1, arg2, arg3);
    }

    public byte[] openHex(String arg) throws CryptoException {
        return openChecked(Hex.decode(arg));
    }

    public String signFromFilesHex(byte[] arg, String arg1, String arg2, String arg3) throws IOException, CryptoException {
        return Hex.encode(signFromFiles(arg, arg1, arg2, arg3));
    }

    public String sealBase64(byte[] arg, byte[] arg1) throws CryptoException {
        // new String decodes with the platform default charset; Base64 output is plain ASCII
        // characters.
        byte[] encoded = Base64Codec.encode(buildEnvelopedData(arg, arg1));
        return new String(encoded);
    }

    public String sealHex(byte[] arg, byte[] arg1) throws CryptoException {
        return Hex.encode(buildEnvelopedData(arg, arg1));
    }
}
