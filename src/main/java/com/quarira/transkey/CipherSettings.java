package com.quarira.transkey;

import java.io.Serializable;

// The session key and the name of the algorithm it is for.
public class CipherSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	byte[] key;
	String algorithm;
}
