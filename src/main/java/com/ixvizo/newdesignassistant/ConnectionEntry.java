package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.util.AppUtils;

/**
 * A connection list item. The name is kept HTML-encoded. token stays null and secure stays false
 * unless passed in.
 */
public class ConnectionEntry {
	String id, encodedName;
	String token;
	boolean selected = false;
	boolean secure = false;
	
	public ConnectionEntry(String id, String encodedName) {
		this.id = id;
		this.encodedName = encodedName;
	}
	
	public ConnectionEntry(String id, String encodedName, boolean selected) {
		this.id = id;
		this.encodedName = encodedName;
		this.selected = selected;
	}

	public ConnectionEntry(String id, String encodedName, String token, boolean selected) {
		this.id = id;
		this.encodedName = encodedName;
		this.token = token;
		this.selected = selected;
	}
	
	public ConnectionEntry(String id, String encodedName, String token, boolean selected, boolean secure) {
		this.id = id;
		this.encodedName = encodedName;
		this.token = token;
		this.selected = selected;
		this.secure = secure;
	}

	public String getId() {
		return id;
	}

	/**
	 * Decodes the stored HTML and returns its string form.
	 */
	public String getName() {
		return AppUtils.htmlToSpanned(encodedName) + "";
	}

	public String getToken() {
		return token;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public boolean isSecure() {
		return secure;
	}
}
