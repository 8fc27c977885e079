/*
 * The account as held by the SDK; UserCenterFragment shows loginname and systemname from it. isTry
 * is a plain flag with no logic attached in this class.
 */
package com.telmerel.sdk.bean;

public class User {
	private int id;
	private String loginname;
	private String sessionid;
	private String systemname;
	private boolean isTry;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	public boolean isTry() {
		return isTry;
	}

	public void setTry(boolean isTry) {
		this.isTry = isTry;
	}
}
