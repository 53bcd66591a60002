package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookServiceException: the service answered with an error.
 */
public class FacebookServiceException extends FacebookException {
	private static final long serialVersionUID = 1L;
	private final FacebookRequestError error;

	public FacebookServiceException(FacebookRequestError error, String message) {
		super(message);
		this.error = error;
	}

	public final FacebookRequestError getRequestError() {
		return error;
	}
}
