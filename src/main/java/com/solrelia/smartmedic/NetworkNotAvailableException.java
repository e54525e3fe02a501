package com.solrelia.smartmedic;

/** No network for an update, or the update server can't be reached. */
public class NetworkNotAvailableException extends Exception {

	public NetworkNotAvailableException(String message) {
		super(message);
	}
}
