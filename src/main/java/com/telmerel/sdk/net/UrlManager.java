/*
 * Holds the server address constants; URL is HOST plus the query path.
 */
package com.telmerel.sdk.net;

public class UrlManager {
	public final static String HTTP = "http://";
	public final static String HOST = "http://www.sdk-platform.example";
	public final static String URL = HOST + "/apis?";

}
