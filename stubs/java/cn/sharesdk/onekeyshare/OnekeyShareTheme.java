package cn.sharesdk.onekeyshare;

/**
 * Stand-in for onekeyshare's OnekeyShareTheme: the look of the share dialog.
 */
public enum OnekeyShareTheme {
	SKYBLUE, CLASSIC
}
