/*
 * A derived-suite variant that keeps the two-run key derivation and the cipher but substitutes its
 * own MAC algorithm and provider name.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.StringDecoderAlt;

public class LegacyCipherSuite extends DerivedCipherSuite {

	@Override
	public CipherSuite newInstance() {
		return new LegacyCipherSuite();
	}

	@Override
	protected String getMacAlgorithm() {
		return StringDecoderAlt.decodeString("");
	}

	@Override
	public String getProvider() {
		return StringDecoderAlt.decodeString("");
	}

}
