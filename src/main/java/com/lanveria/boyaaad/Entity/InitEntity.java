/*
 * Holds the settings returned by the SDK's initialization request. AdDataManagement reads them to
 * decide whether ads are enabled, which server paths to use, how installs are reported and which
 * ad types may run. The class is a plain bean with one getter and one setter per field and no
 * logic of its own.
 */
package com.lanveria.boyaaad.Entity;

/**
 * 初始化接口返回的数据
 *
 */
public class InitEntity {
	/**
	 * image_cache_time is passed to FileUtil.deleteImage on every successful initialization.
	 */
	long app_id, image_cache_time;
	String package_name, server_name, server_path;
	String report_domain;
	/**
	 * AdDataManagement checks these codes: "1" enables the ad wall and "2" the interstitial. A
	 * null or empty array disables ads.
	 */
	String[]  ad_types;
	/**
	 * The value "imei" routes the report domain to RequestConfig.ACTIVE_IP. Any other value sends
	 * it to PIECE_URL_AFTER.
	 */
	String report_mode;
	/**
	 * Ads are enabled only when both of these equal AdDataManagement.NROMAL (1).
	 */
	int  status, ad_status;
	
	public String getReport_domain() {
		return report_domain;
	}
	public void setReport_domain(String eport_domain) {
		this.report_domain = eport_domain;
	}
	public long getApp_id() {
		return app_id;
	}
	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAd_status() {
		return ad_status;
	}
	public void setAd_status(int ad_status) {
		this.ad_status = ad_status;
	}
	public String getReport_mode() {
		return report_mode;
	}
	public void setReport_mode(String report_mode) {
		this.report_mode = report_mode;
	}
	public String getServer_name() {
		return server_name;
	}
	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
	public long getImage_cache_time() {
		return image_cache_time;
	}
	public void setImage_cache_time(long image_cache_time) {
		this.image_cache_time = image_cache_time;
	}
	public String getServer_path() {
		return server_path;
	}
	public void setServer_path(String server_path) {
		this.server_path = server_path;
	}
	public String[] getAd_types() {
		return ad_types;
	}
	public void setAd_types(String[] ad_types) {
		this.ad_types = ad_types;
	}
	
	
}
