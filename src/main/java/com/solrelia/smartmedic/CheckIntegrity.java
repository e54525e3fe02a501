/*
 * Checks that files in the app's files directory are unaltered by comparing hashes and signatures.
 * verifyFiles first hashes a whole reference file with hashFile and compares the result with an
 * expected value. It then builds a CheckIntegrity over a component list, and computeDigests fills
 * digests with one sampled hash per path from computeFileHash. Each digest is checked against a
 * hex-encoded signature file by verifySignedFile. That method tries an RSA signature and falls
 * back to a MAC check with a key read from a file. paths is set by the constructor and digests
 * only by computeDigests, so computeDigests must run before digests is read; the first failed
 * check makes verifyFiles return false.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalleria.quariren.crypto.BlockTransform;
import com.dalleria.quariren.crypto.CryptoException;
import com.dalleria.quariren.crypto.Hex;
import com.dalleria.quariren.crypto.KeyHolder;
import com.dalleria.quariren.crypto.SecureText;
import com.dalleria.quariren.crypto.StringTableD;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * This class provides file integrity checking.
 */
public final class CheckIntegrity {

    /**
     * Null until computeDigests runs; then holds one hex digest per entry of paths, at the same
     * index.
     */
    String[] digests;            // digest for given file list
    /**
     * The caller's array, stored by the constructor; its order fixes the order of digests.
     */
    String[] paths;              // file names

    // compute a digest over the first, middle and last blocks of the given file
    // (over the whole file when it is small)

    String computeFileHash(String filePathName) {
        // The empty string is returned for a missing file, a file that cannot be opened, an I/O
        // error or an unavailable algorithm.
        String result = "";
        new Hex();
        File theFile = new File(filePathName);
        if (theFile.exists() == false)
            return result ;

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(theFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileInputStream == null)
            return result;

        // Files of up to 3 × 40960 = 122880 bytes are digested whole; larger files contribute
        // three blocks of 40960 bytes each.
        byte[] block = new byte[40960];
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance(StringTableD.lookup(""));

            if (theFile.length() <= block.length * 3) {
                // read complete file
                while (true) {
                    int bytesRead = fileInputStream.read(block);
                    if (bytesRead == -1)
                        break;
                    else
                        messageDigest.update(block, 0, bytesRead);
                }
            } else {
                // read a block from the beginning of the file
                int bytesToRead = block.length;
                int bytesRead;
                int totalBytesSoFar = 0;
                while (true) {
                    // The loop re-reads because read may return fewer bytes than asked; it stops
                    // at end of stream or once a full block has been counted.
                    bytesRead = fileInputStream.read(block, 0, bytesToRead);
                    if (bytesRead == -1)
                        break;
                    else {
                        totalBytesSoFar += bytesRead;
                        if (totalBytesSoFar == block.length)
                            messageDigest.update(block, 0, bytesRead);
                    }
                    if (totalBytesSoFar == block.length)
                        break;
                    else
                        bytesToRead = block.length - totalBytesSoFar;
                }

                // read a block from the middle of the file
                int readOffset = (int) theFile.length() / 2 - block.length / 2;
                // skip is relative to the current position. For a 1000000-byte file, readOffset is
                // 500000 − 20480 = 479520, and the skip from 40960 moves the stream to 520480.
                fileInputStream.skip(readOffset);
                bytesToRead = block.length;
                totalBytesSoFar = 0;
                while (true) {
                    bytesRead = fileInputStream.read(block, 0, bytesToRead);
                    if (bytesRead == -1)
                        break;

                    else {
                        totalBytesSoFar += bytesRead;
                        if (totalBytesSoFar == block.length)
                            messageDigest.update(block, 0, bytesRead);
                    }

                    if (totalBytesSoFar == block.length)
                        break;
                    else
                        bytesToRead = block.length - totalBytesSoFar;
                }

                // read a block toward the end of the file
                long bytesLeft = theFile.length()
                        - (readOffset + block.length)
                        - block.length * 2;
                // Continuing the example, bytesLeft is 1000000 − 520480 − 81920 = 397600, which
                // moves the stream from 561440 to 959040, so the last block is the file's final
                // 40960 bytes.
                fileInputStream.skip((int)bytesLeft);
                bytesToRead = block.length;
                totalBytesSoFar = 0;
                while (true) {
                    bytesRead = fileInputStream.read(block, 0, bytesToRead);
                    if (bytesRead == -1)
                        break;
                    else {
                        totalBytesSoFar += bytesRead;
                        if (totalBytesSoFar == block.length)
                            messageDigest.update(block, 0, bytesRead);
                    }
                    if (totalBytesSoFar == block.length)
                        break;
                    else
                        bytesToRead = block.length - totalBytesSoFar;
                }
            }

            return Hex.encode(messageDigest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path once the stream has been opened, including the early returns in
            // the catch blocks.
            CompressionUtil.closeQuietly(fileInputStream);
        }
    }

    // Checks the hash of a reference file, then verifies the digest of each component file
    // against its signature file.
    static boolean verifyFiles(Context context, String engineNameToLookFor,
            boolean startEngine) {

        // Every checked, signature and reference path is formed by appending a looked-up name to
        // this base directory.
        final String APP_FILES_PATH = context.getFilesDir().getAbsolutePath();
        final String SLASH = "";

        String filesPathName = APP_FILES_PATH + SLASH;

        // Stays empty unless Build.CPU_ABI contains the looked-up string, and is used only in the
        // second path of componentSignatureFilename.
        String libPathName = "";
        if (Build.CPU_ABI.contains(StringTableD.lookup("")))
            libPathName = KeyHolder.keyFor("");

        // files whose digests are verified when starting the engine
        String[] componentToCheck = {
            filesPathName + StringTableD.lookup(""),
            filesPathName + KeyHolder.keyFor("")
                + engineNameToLookFor
                + StringTableD.lookup("") };
        // signature files for the components above
        String[] componentSignatureFilename = {
            filesPathName + KeyHolder.keyFor(""),
            filesPathName + StringTableD.lookup("")
                + libPathName
                + KeyHolder.keyFor("") };

        // files whose digests are verified otherwise
        String[] componentToCheck2 = {
            filesPathName + StringTableD.lookup(""),
            filesPathName + KeyHolder.keyFor("")
                + engineNameToLookFor
                + StringTableD.lookup("") };
        // signature files for the components above
        String[] componentSignatureFilename2 = {
            filesPathName + KeyHolder.keyFor(""),
            filesPathName + StringTableD.lookup("")
                + engineNameToLookFor
                + KeyHolder.keyFor("") };

        CheckIntegrity integrityVerifier;

        // startEngine picks the component list, and the loop below picks the signature array the
        // same way. Entry i of a component list pairs with entry i of the matching signature
        // array, so both must keep the same length and order.
        if (startEngine) {
            integrityVerifier = new CheckIntegrity(componentToCheck);
        } else {
            integrityVerifier = new CheckIntegrity(componentToCheck2);
        }

        // make sure that the reference file has the expected hash
        String hashCode = integrityVerifier.hashFile(
                filesPathName + StringTableD.lookup(""));
        // The reference file is hashed in full with hashFile, not sampled, and compared without
        // regard to case, so upper- or lower-case hex both match.
        String expectedHashCode = KeyHolder.keyFor("");
        if (hashCode.equalsIgnoreCase(expectedHashCode) == false) {
            if (Constants.debug)
                Log.d(StringTableD.lookup(""), 
                        KeyHolder.keyFor("")
                            + integrityVerifier.hashFile(
                                    filesPathName + StringTableD.lookup("")));
            return false;
        } else {
            if (Constants.debug)
                Log.d(KeyHolder.keyFor(""),
                        StringTableD.lookup(""));
        }

        // Must run before the loop, which reads digests by index; files that cannot be read get an
        // empty digest.
        integrityVerifier.computeDigests();
        if (Constants.debug)
            Log.d(KeyHolder.keyFor(""), 
                    StringTableD.lookup(""));

        // Stops at the first component that fails, so later components are not checked.
        for (int i = 0; i < integrityVerifier.digests.length; ++i) {
            if (Constants.debug)
                if (startEngine)
                    Log.d(KeyHolder.keyFor(""),
                            StringTableD.lookup("") + componentSignatureFilename[i]);
                else
                    Log.d(KeyHolder.keyFor(""),
                            StringTableD.lookup("") + componentSignatureFilename2[i]);
          
            byte[] signature;
            if (startEngine)
                signature = integrityVerifier.readFileBytes(componentSignatureFilename[i]);
            else
                signature = integrityVerifier.readFileBytes(componentSignatureFilename2[i]);
            if (Constants.debug)
                Log.d(KeyHolder.keyFor(""),
                        StringTableD.lookup("") + signature);
          
            // A missing or unopenable signature file fails the whole check.
            if (signature == null) {
                return false;
            }
            // The signature file holds hex text. After decoding it must be at least 256 bytes,
            // because verifySignedFile copies the first 256 bytes unconditionally.
            byte[] hexSignature = Hex.decode(signature);
            int status = integrityVerifier.verifySignedFile(
                integrityVerifier.digests[i], hexSignature, context);
            // A nonzero status means both the RSA check and the MAC fallback failed.
            if (status != 0) {
                if (Constants.debug) {
                    Log.d(KeyHolder.keyFor(""), 
                            StringTableD.lookup("") + signature);
                    Log.d(KeyHolder.keyFor(""),
                            StringTableD.lookup("")
                                    + i + KeyHolder.keyFor("") + integrityVerifier.digests[i]);
                }
 
                return false;
            }
            else {
                if (Constants.debug) {
                    Log.d(StringTableD.lookup(""), 
                            KeyHolder.keyFor("") + signature);                    
                    Log.d(StringTableD.lookup(""),
                            KeyHolder.keyFor("")
                                    + i + StringTableD.lookup("") + integrityVerifier.digests[i]);
                }
            }
        }

        // Reached only when the reference hash matched and every component's signature verified.
        return true;
    }

    // verify the digest with the RSA signature and, if that fails,
    // with the MAC from the signature file

    int verifySignedFile(String digest, byte[] signature, Context context) {
        // 0 means verified and any other value means failure; the MAC fallback replaces this value
        // with BlockTransform.verify's result.
        int status = 0;

        final String APP_FILES_PATH = context.getFilesDir().getAbsolutePath();
        final String SLASH = "";
        String filesPathName = APP_FILES_PATH + SLASH;

        // Path of the key file read by the MAC fallback below.
        String signaturePathName = filesPathName + KeyHolder.keyFor("");
        byte[] digestCipherText  = new byte[256] ;
        byte[] digestRandomKey   = new byte[256] ;

        // The first 256 bytes are checked by the MAC fallback and the second 256 bytes by RSA. A
        // signature shorter than 256 bytes throws ArrayIndexOutOfBoundsException here, outside the
        // try.
        System.arraycopy(signature, 0, digestCipherText, 0, 256);
        if (signature.length == 512)
            System.arraycopy(signature, 256, digestRandomKey, 0, 256);

        try {
            // Only a 512-byte signature on API level 24 or later takes the RSA path; every other
            // case goes straight to the MAC fallback with status −1.
            if ((signature.length == 512) && (Build.VERSION.SDK_INT >= 24)) {

                // Creating an RSA public key from the given modulus and exponent

                BigInteger modulus = new BigInteger(StringTableD.lookup(""), 16);
                // The modulus and exponent are both parsed as hexadecimal text.
                BigInteger exponent = new BigInteger(KeyHolder.keyFor(""), 16);

                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
                KeyFactory keyFactory = KeyFactory.getInstance(StringTableD.lookup(""));
                RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

                // Verifying signature ...
                java.security.Signature sig = java.security.Signature.getInstance(KeyHolder.keyFor(""));
                sig.initVerify(publicKey);
                // The signed input is the digest's hex text encoded in the platform default
                // charset, not the raw hash bytes.
                sig.update(digest.getBytes());

                if(!sig.verify(digestRandomKey)) {
                    status = -1;
                }            

            }
            else {
                status = -1;
            }

        } catch (Exception e) {
            // log exception and fail the integrity check
            e.printStackTrace();
            // Any failure while building the key or verifying leaves status at −1, which sends
            // control to the MAC fallback.
            status = -1;
        }

        if (status != 0) { // file fails RSA verification. Try the MAC
            File signatureFile = new File(signaturePathName);
            FileInputStream bytesIn = null;
            try {
                bytesIn = new FileInputStream(signatureFile);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                // Without the key file there is no fallback, and the RSA failure status is
                // returned.
                return status;
            }
            DataInputStream dataInputStream = new DataInputStream(bytesIn);
            // The buffer is sized from the file length, and the whole file is read into it.
            byte[] encryptedData = new byte[(int) signatureFile.length()];
            try {
                dataInputStream.readFully(encryptedData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                dataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            SecureText keyText = null;
            try {
                // the contents of the signature file are put in SecureText.
                keyText = new SecureText(encryptedData);
            } catch (CryptoException ex) {
                ex.printStackTrace();
                return status;
            }

            try {
                BlockTransform blockTransform = new BlockTransform();
                // status becomes whatever BlockTransform.verify returns for the digest bytes and
                // the first 256 signature bytes; a CryptoException leaves it at −1.
                status = blockTransform.verify(keyText.toKeyHolder(), digest.getBytes(), digestCipherText);
            } catch (CryptoException ex) {
                ex.printStackTrace();
            }
        } // end of verify MAC
        new Hex();
        return status;
    }

    // read signature from given file

    byte[] readFileBytes(String fileName) {
        // Returns null when the file does not exist or cannot be opened; otherwise returns an
        // array sized to the file's length.
        File theFile = new File(fileName);
        if (theFile.exists() == true) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(theFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fileInputStream == null)
                return null;

            byte[] bytes = new byte[(int) theFile.length()];

            try {
                // A single read call fills the array; an IOException is printed, and the array is
                // still returned.
                fileInputStream.read(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CompressionUtil.closeQuietly(fileInputStream);
            }

            return bytes;
        }

        return null;
    }

   /**
    * Replaces any existing file and writes strBuf in the platform default charset. Returns false
    * if the file cannot be created or opened, or if the write throws.
    */
   static boolean writeFile(String pathName, String strBuf) {
        File file = new File(pathName);
        file.delete();
        boolean success = true;
        try {
            file.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }

        try {
            fileOutputStream.write(strBuf.getBytes());
            fileOutputStream.flush();
        } catch (IOException ex) {
            success = false;
        } finally {
            CompressionUtil.closeQuietly(fileOutputStream);
        }

        return success;
    }

    // hash the given file

    String hashFile(String filePathName)
    {
        byte[] fileBlock;
        byte[] hashedFileBlock = null;

        // Unlike computeFileHash, this digests the entire file contents in one update.
        fileBlock = readFileBytes(filePathName);
        if (fileBlock == null)
            return "";

        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance(KeyHolder.keyFor(""));
            messageDigest.update(fileBlock);
            hashedFileBlock = messageDigest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null here means the algorithm lookup failed, and it is reported as an empty string, the
        // same as a missing file.
        if (hashedFileBlock == null)
            return "";
        else {
            String encodedFileBuf = Hex.encode(hashedFileBlock);
            return encodedFileBuf;
        }
    }

    boolean computeDigests()
    {
        // Replaces any earlier digests with a new array that is parallel to paths.
        digests = new String[paths.length];

        for (int i = 0; i < paths.length; i++) {
            String myString = computeFileHash(paths[i]);
            String newString = new String(myString);
            digests[i] = newString;
        }

        // Returns true in every case; an unreadable path shows up only as an empty entry in
        // digests.
        return true;
    }

    public CheckIntegrity(String[] fileNames) {
        // Keeps the caller's array reference rather than a copy, so later changes to that array
        // change the paths hashed.
        paths = fileNames;
    }

    // Checks the hash of a reference file, then verifies the digest of the component file
    // against its signature file.
    public static boolean verifyFiles(Context context, boolean startEngine) {

        // Same flow as the three-argument verifyFiles, but each list holds a single component and
        // no engine name is used.
        final String APP_FILES_PATH = context.getFilesDir().getAbsolutePath();
        final String SLASH = "";

        String filesPathName = APP_FILES_PATH + SLASH;

        if (Build.CPU_ABI.contains(StringTableD.lookup("")))
            KeyHolder.keyFor("");


        // file whose digest is verified when starting the engine
        String[] componentToCheck = {
            filesPathName + StringTableD.lookup("") };
        // signature file for the component above
        String[] componentSignatureFilename = {
            filesPathName + KeyHolder.keyFor("") };

        // file whose digest is verified otherwise
        String[] componentToCheck2 = {
            filesPathName + StringTableD.lookup("") };
        // signature file for the component above
        String[] componentSignatureFilename2 = {
            filesPathName + KeyHolder.keyFor("") };

        CheckIntegrity integrityVerifier;

        // Both choices hold one entry, and the loop pairs it with the signature array chosen the
        // same way.
        if (startEngine)
            integrityVerifier = new CheckIntegrity(componentToCheck);
        else
            integrityVerifier = new CheckIntegrity(componentToCheck2);

        // make sure that the reference file has the expected hash
        String hashCode = integrityVerifier.hashFile(
                filesPathName + StringTableD.lookup(""));

        // The reference file hash must match this expected value, ignoring case, before any
        // component is checked.
        String expectedHashCode = KeyHolder.keyFor("");
        if (hashCode.equalsIgnoreCase(expectedHashCode) == false) {
            if (Constants.debug)
                Log.d(StringTableD.lookup(""),
                        KeyHolder.keyFor("")
                            + integrityVerifier.hashFile(
                                    filesPathName + StringTableD.lookup("")));
            return false;
        } else {
            if (Constants.debug)
                Log.d(KeyHolder.keyFor(""), 
                        StringTableD.lookup(""));
        }

        // Fills digests with one sampled hash, which the loop below checks.
        integrityVerifier.computeDigests();
        if (Constants.debug)
            Log.d(KeyHolder.keyFor(""), 
                    StringTableD.lookup(""));

        for (int i = 0; i < integrityVerifier.digests.length; ++ i) {
            if (Constants.debug)
                if (startEngine)
                    Log.d(KeyHolder.keyFor(""),
                            StringTableD.lookup("") + componentSignatureFilename[i]);
                else
                    Log.d(KeyHolder.keyFor(""),
                            StringTableD.lookup("") + componentSignatureFilename2[i]);

            byte[] signature;
            if (startEngine)
                signature = integrityVerifier.readFileBytes(componentSignatureFilename[i]);
            else
                signature = integrityVerifier.readFileBytes(componentSignatureFilename2[i]);
            if (Constants.debug)
                Log.d(KeyHolder.keyFor(""),
                        StringTableD.lookup("") + signature);

            // Without its signature file the component cannot be verified, so the check fails.
            if (signature == null) {
                return false;
            }
       
            // The decoded signature must be at least 256 bytes for verifySignedFile to accept it.
            byte[] hexSignature = Hex.decode(signature);
            int status = integrityVerifier.verifySignedFile(
                integrityVerifier.digests[i], hexSignature, context);
            if (status != 0) {
                if (Constants.debug) {
                  Log.d(KeyHolder.keyFor(""),
                            StringTableD.lookup("") + signature);
                    Log.d(KeyHolder.keyFor(""), 
                            StringTableD.lookup("")
                                    + i + KeyHolder.keyFor("") + integrityVerifier.digests[i]);
                }

                // Any nonzero status from verifySignedFile fails the whole check.
                return false;
            }
            else {
                if (Constants.debug) {
                    Log.d(StringTableD.lookup(""),
                            KeyHolder.keyFor("") + signature);
                    Log.d(StringTableD.lookup(""), 
                            KeyHolder.keyFor("")
                                    + i + StringTableD.lookup("") + integrityVerifier.digests[i]);
                }
            }
        }

        // The reference hash matched and the component's signature verified.
        return true;
    }
}
