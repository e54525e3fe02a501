package com.quarira.transkey.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;

public class Pbkdf2Test {

    // RFC 6070, HMAC-SHA1, c = 2 and a 25-byte output (two blocks, the last one cut)
    @Test
    public void pbkdf2MatchesTheRfcVectors() throws Exception {
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957",
                HexFormat.of().formatHex(Pbkdf2.pbkdf2("HmacSHA1", "password".getBytes(StandardCharsets.US_ASCII),
                        "salt".getBytes(StandardCharsets.US_ASCII), 2, 20)));
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                HexFormat.of().formatHex(Pbkdf2.pbkdf2("HmacSHA1",
                        "passwordPASSWORDpassword".getBytes(StandardCharsets.US_ASCII),
                        "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(StandardCharsets.US_ASCII), 4096, 25)));
    }

    // the cipher suite refuses an empty password and the iteration counts 32..63 before any key is made
    // (its algorithm names are hidden, so it is not available and derives nothing further)
    @Test
    public void cipherSuiteRefusesBadPasswordsAndCounts() throws Exception {
        CipherSuite suite = new DefaultCipherSuite();
        assertFalse(suite.isAvailable());
        for (Object[] args : new Object[][] {{"", 10}, {"secret", 40}}) {
            try {
                suite.derive((String) args[0], (Integer) args[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

}
