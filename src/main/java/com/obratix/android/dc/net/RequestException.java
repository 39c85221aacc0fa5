package com.obratix.android.dc.net;

/**
 * Thrown when no host answered a data-collect request.
 */
public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}
}
