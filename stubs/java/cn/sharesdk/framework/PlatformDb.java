package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's per-platform store of the signed-in user (the type Platform.getDb()
 * returns): user id, token, token secret, user name. Empty until the platform is authorized.
 */
public class PlatformDb {
	private String userId;
	private String token;
	private String tokenSecret;
	private String userName;

	void set(String userId, String token, String tokenSecret, String userName) {
		this.userId = userId;
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getUserName() {
		return userName;
	}
}
