package com.dalleria.quariren.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

/** Job 1: X.509 parsing through SecureText, on a test certificate (src/test/data/crypto/signCert.der). */
public class CertificateTest {
    static final String DATA = "src/test/data/crypto/";

    static byte[] cert() throws Exception {
        return FileUtil.readFile(DATA + "signCert.der");
    }

    @Test
    public void parsesCertificateFields() throws Exception {
        SecureText text = new SecureText(cert());
        assertEquals("1a2b3c4d", text.serialText());
        assertEquals(3, text.versionValue);
        assertEquals("Tester", new String(text.subject.commonName));
        assertEquals(2, text.subject.unitCount);
        assertEquals("personal4IB", new String(text.subject.units[0]));
        assertEquals("yessign", text.decryptDefault());
        assertEquals("TestCA", new String(text.issuer.commonName));
        assertEquals("yessign", text.encryptDefault());
        // validity in Korean time (UTC + 9 h), rolled over to the next day and month
        assertEquals("240302053000Z", text.labelAText(0));
        assertEquals("340228235959Z", text.labelBText(0));
        KeyHolder key = text.toKeyHolder();
        assertEquals(1024, key.modulus.bitLength());
        assertEquals(BigInteger.valueOf(65537), key.exponent);
        assertEquals(32, key.keySize);
        assertEquals(128, text.signatureValue.length); // the signature value
        assertEquals("2a831a8c9a45010104", text.encodedKey()); // policy 1.2.410.200005.1.1.4
        assertEquals(22, text.keyInfo.keyBytes.length); // the subject key identifier extension value
        assertNotNull(text.encoded);
        assertEquals("http://ca.test/cps.html", new String(text.parseEncoded().cpsUri));
    }

    @Test
    public void criticalExtensionIsRead() throws Exception {
        // subjectAltName marked critical: the BOOLEAN stands between the OID and the OCTET STRING
        SecureText text = new SecureText(FileUtil.readFile(DATA + "criticalSan.der"));
        assertTrue(new String(text.optionalTlv.subjectAltName).contains("tester@ca.test"));
        assertEquals("2a831a8c9a45010104", text.encodedKey()); // the extension after it is read too
    }

    @Test
    public void truncatedCertificateIsRejected() throws Exception {
        byte[] der = cert();
        byte[] cut = new byte[300];
        System.arraycopy(der, 0, cut, 0, cut.length);
        try {
            new SecureText(cut);
            fail();
        } catch (CryptoException expected) {
        }
    }
}
