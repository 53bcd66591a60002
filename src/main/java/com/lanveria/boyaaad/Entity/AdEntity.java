package com.lanveria.boyaaad.Entity;

/**
 * 一条广告：广告墙的一项或插屏广告
 */
public class AdEntity {
	int adgroup_id;
	String name, adcampaign_id, adset, title, description, package_name;
	String link_url, report_mode;
	String MdpiImageurl, HdpiImageurl, LdpiImageurl;

	public int getAdgroup_id() {
		return adgroup_id;
	}
	public void setAdgroup_id(int adgroup_id) {
		this.adgroup_id = adgroup_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAdcampaign_id() {
		return adcampaign_id;
	}
	public void setAdcampaign_id(String adcampaign_id) {
		this.adcampaign_id = adcampaign_id;
	}
	public String getAdset() {
		return adset;
	}
	public void setAdset(String adset) {
		this.adset = adset;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getLink_url() {
		return link_url;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public String getReport_mode() {
		return report_mode;
	}
	public void setReport_mode(String report_mode) {
		this.report_mode = report_mode;
	}
	public String getMdpiImageurl() {
		return MdpiImageurl;
	}
	public void setMdpiImageurl(String mdpiImageurl) {
		MdpiImageurl = mdpiImageurl;
	}
	public String getHdpiImageurl() {
		return HdpiImageurl;
	}
	public void setHdpiImageurl(String hdpiImageurl) {
		HdpiImageurl = hdpiImageurl;
	}
	public String getLdpiImageurl() {
		return LdpiImageurl;
	}
	public void setLdpiImageurl(String ldpiImageurl) {
		LdpiImageurl = ldpiImageurl;
	}
}
