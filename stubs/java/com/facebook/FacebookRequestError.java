package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: the HTTP status, the Graph error code,
 * type and message of a failed request.
 */
public final class FacebookRequestError {
	private final int requestStatusCode;
	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	public FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage) {
		this.requestStatusCode = requestStatusCode;
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public int getRequestStatusCode() {
		return requestStatusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
