/*
 * Holds one title and value row for an info card, with optional type, selected and secure flags,
 * and decodes the stored HTML value only when getValue is called.
 */
package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.util.AppUtils;

/**
 * An info card row. The value is kept HTML-encoded. type stays null and secure stays false
 * unless passed in.
 */
public class InfoItem {
	String title, encodedValue;
	String type;
	boolean selected = false;
	boolean secure = false;
	
	/**
	 * The four constructors differ only in how many of type, selected and secure they set. Fields
	 * that are not passed keep their field defaults.
	 */
	public InfoItem(String title, String encodedValue) {
		this.title = title;
		this.encodedValue = encodedValue;
	}
	
	public InfoItem(String title, String encodedValue, boolean selected) {
		this.title = title;
		this.encodedValue = encodedValue;
		this.selected = selected;
	}

	public InfoItem(String title, String encodedValue, String type, boolean selected) {
		this.title = title;
		this.encodedValue = encodedValue;
		this.type = type;
		this.selected = selected;
	}
	
	public InfoItem(String title, String encodedValue, String type, boolean selected, boolean secure) {
		this.title = title;
		this.encodedValue = encodedValue;
		this.type = type;
		this.selected = selected;
		this.secure = secure;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Decodes the stored HTML and returns its string form.
	 */
	public String getValue() {
		// Adding "" turns the decoded result into a plain String through String.valueOf, so
		// callers never get the Spanned itself.
		return AppUtils.htmlToSpanned(encodedValue) + "";
	}

	public String getType() {
		return type;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public boolean isSecure() {
		return secure;
	}
}
