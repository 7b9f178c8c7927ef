package com.zalrato.parents.models;

/**
 * Last row of the health check-in list: an external link ("externalLink" of the student data)
 * opened in the browser.
 */
public class DEProtocolLink {
	public String url = "";
}
