/*
 * Holder of three strings set and read through plain accessors; each stays null until set, and
 * nothing is checked.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Samba configuration: domain, user name and key.
 */
public class Config {

	String domain;
	String username;
	String key;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
