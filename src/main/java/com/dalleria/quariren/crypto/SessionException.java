/*
 * Checked exception for session failures; the int constructor stores the code as decimal text, so
 * -206 becomes the message "-206".
 */
package com.dalleria.quariren.crypto;

public final class SessionException extends Exception {
	public SessionException(String text) {
		super(text);
	}

	public SessionException(int code) {
		super(Integer.toString(code));
	}

	public SessionException() {
	}

	private static final long serialVersionUID = 1L;
}
