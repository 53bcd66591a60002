package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: where a Session is in its life.
 */
public enum SessionState {
	/**
	 * Unlike the Facebook SDK, it has no CREATED_TOKEN_LOADED or OPENED_TOKEN_UPDATED, which the
	 * SDK's isOpened also counts as open.
	 */
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
