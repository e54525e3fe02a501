/*
 * A default-suite variant that keeps the inherited key splitting and derivation but supplies its
 * own MAC algorithm, provider name and factory.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.RecycleUtils;

public class AlternateCipherSuite extends DefaultCipherSuite {

	@Override
	protected String getMacAlgorithm() {
		return Pbkdf2.decodeString("");
	}

	@Override
	public CipherSuite newInstance() {
		return new AlternateCipherSuite();
	}

	@Override
	public String getProvider() {
		return RecycleUtils.decodeString("");
	}

}
