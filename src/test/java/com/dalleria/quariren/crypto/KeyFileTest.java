/*
 * Opens the password-encrypted key files with EnvelopeCodec and checks the results: the stored
 * salt, a signature from the key that verifies against the certificate, the same key from both
 * file formats, null for a wrong password, and a rewrap under a new password that opens again.
 */
package com.dalleria.quariren.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Jobs 4 and 6: the password-encrypted private-key file (signPri.key with pbeWithSHA1AndSEED-CBC, pbes2.key with PBES2 and seedCBC; password test1234!). */
public class KeyFileTest {

    static byte[] keyFile() throws Exception {
        return FileUtil.readFile(CertificateTest.DATA + "signPri.key");
    }

    @Test
    public void decryptsKeyFileAndItsKeyMatchesTheCertificate() throws Exception {
        PrivateKeyInfo key = new EnvelopeCodec().decryptData(keyFile(), "test1234!".getBytes());
        // The test key file's salt is the bytes 1 to 20.
        byte[] r = new byte[20];
        for (int i = 0; i < r.length; i++) r[i] = (byte) (i + 1);
        assertArrayEquals(r, key.getSalt());
        KeySchedule schedule = new KeySchedule(key.getBytes());
        KeyHolder certKey = new SecureText(CertificateTest.cert()).toKeyHolder();
        byte[] data = "to be signed".getBytes();
        BlockTransform rsa = new BlockTransform();
        // privateEncrypt signs with the decrypted key, so verify returning 0 shows that key and
        // certificate form one pair.
        assertEquals(0, rsa.verify(certKey, data, rsa.privateEncrypt(schedule, data)));
    }

    @Test
    public void decryptsPbes2KeyFile() throws Exception {
        byte[] file = FileUtil.readFile(CertificateTest.DATA + "pbes2.key");
        PrivateKeyInfo key = new EnvelopeCodec().decryptData(file, "test1234!".getBytes());
        assertArrayEquals(new EnvelopeCodec().decryptData(keyFile(), "test1234!".getBytes()).getBytes(), key.getBytes());
    }

    @Test
    public void wrongPasswordGivesNoKey() throws Exception {
        // A wrong password yields null rather than an exception.
        assertNull(new EnvelopeCodec().decryptData(keyFile(), "wrong-pw1".getBytes()));
    }

    @Test
    public void rewrappedKeyOpensWithTheNewPassword() throws Exception {
        PrivateKeyInfo key = new EnvelopeCodec().decryptData(keyFile(), "test1234!".getBytes());
        // The old salt is passed back in, so the test can check that getSalt returns what
        // buildKeyEnvelope was given.
        byte[] file = new EnvelopeCodec().buildKeyEnvelope(key.getBytes(), "n3wPass!".getBytes(), key.getSalt());
        PrivateKeyInfo again = new EnvelopeCodec().decryptData(file, "n3wPass!".getBytes());
        assertArrayEquals(key.getBytes(), again.getBytes());
        assertArrayEquals(key.getSalt(), again.getSalt());
    }
}
