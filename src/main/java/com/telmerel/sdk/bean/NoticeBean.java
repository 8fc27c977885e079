/*
 * Plain holder for a notice: name, detail text and a link address, stored and returned as given.
 */
package com.telmerel.sdk.bean;

public class NoticeBean {
	private String name;
	private String detail;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
