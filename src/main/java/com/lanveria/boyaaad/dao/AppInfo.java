package com.lanveria.boyaaad.dao;

/**
 * 应用列表中的一项
 */
public class AppInfo {
	String id, appMes, appUrl, name, imgurl, callbackUrl;
	int downloadNum;

	public void setId(String id) {
		this.id = id;
	}
	public String getAppMes() {
		return appMes;
	}
	public void setAppMes(String appMes) {
		this.appMes = appMes;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
}
