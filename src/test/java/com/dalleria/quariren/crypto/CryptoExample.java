/*
 * Runs the library end to end on the test files. It parses the certificate, decrypts the
 * password-protected key file, signs and envelopes a short message, and opens the envelope with a
 * second SecureEnvelope that has loaded the key, printing each step.
 */
package com.dalleria.quariren.crypto;

import org.junit.Test;

/** README example: mvn -B test -Dtest=CryptoExample -Dsurefire.failIfNoSpecifiedTests=false */
public class CryptoExample {

    @Test
    public void run() throws Exception {
        byte[] cert = FileUtil.readFile("src/test/data/crypto/signCert.der");
        byte[] keyFile = FileUtil.readFile("src/test/data/crypto/signPri.key");

        SecureText text = new SecureText(cert);
        System.out.println("certificate serial " + text.serialText() + ", issuer O=" + text.encryptDefault()
                + ", valid to " + text.labelBText(0) + " (KST)");

        // decryptData yields a PrivateKeyInfo, and getBytes gives the raw key that both sealPacket
        // and loadKeySchedule take.
        byte[] rsaKey = new EnvelopeCodec().decryptData(keyFile, "test1234!".getBytes()).getBytes();
        System.out.println("signPri.key opened: " + rsaKey.length + "-byte RSA key");

        byte[] signed = new SecureEnvelope().sealPacket("hello".getBytes(), cert, rsaKey);
        System.out.println("CMS SignedData: " + Base64Codec.encode(signed).length + " Base64 characters");

        byte[] sealed = new SecureEnvelope().buildEnvelopedData("hello".getBytes(), cert);
        SecureEnvelope recipient = new SecureEnvelope();
        recipient.loadKeySchedule(rsaKey);
        System.out.println("CMS EnvelopedData of " + sealed.length + " bytes opens to \""
                + new String(recipient.openEnvelope(sealed)) + "\"");
    }
}
