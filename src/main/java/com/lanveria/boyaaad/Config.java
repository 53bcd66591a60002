/*
 * Constants for the ad module: a server base address, request script names, and local storage
 * paths for ad data.
 */
package com.lanveria.boyaaad;

import android.os.Environment;

public class Config {
	public static final String DEBUGTAG = "debug";
	public final static String SERVER_SWITCH = "http://172.20.108.24:8080/";
	
	public static String SERVER_AD = "adrequest.php";
	public static String SERVER_APPLIST = "adapplist.php";
	
	/**
	 * Resolved once at class load from the external storage root; the picture folder below is a
	 * subfolder of it.
	 */
	public static final String HALL_BASE_PATH = Environment
			.getExternalStorageDirectory() + "/.lanveria/ad/";
	
	public static final String TEMP_PIC_PATH = HALL_BASE_PATH + "pic/";
	
	public static final String TOKEN = "YOUR_TOKEN";//方便adapp 校验
}
