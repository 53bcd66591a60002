package com.lanveria.boyaaad.dao;

/**
 * 单条广告信息（Ad/activeMessage 接口）
 */
public class AdInfo {
	String id, title, imgurl, imgsize, callback, downloadUrl;
	int type, operate;

	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public void setImgsize(String imgsize) {
		this.imgsize = imgsize;
	}
	public void setCallback(String callback) {
		this.callback = callback;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setOperate(int operate) {
		this.operate = operate;
	}
}
