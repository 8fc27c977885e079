/*
 * Plain holder for a gift entry: numeric id, name, image address and detail text, stored by the
 * setters without checks.
 */
package com.telmerel.sdk.bean;

public class GiftBean {
	private int id;
	private String name;
	private String im_url;
	private String detail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIm_url() {
		return im_url;
	}

	public void setIm_url(String im_url) {
		this.im_url = im_url;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
