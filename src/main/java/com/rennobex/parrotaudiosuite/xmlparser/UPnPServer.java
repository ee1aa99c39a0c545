/*
 * Holder of id, udn, friendlyname and selected, written through setters; defaults are 0, null and
 * false, and no value is checked.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A UPnP media server.
 */
public class UPnPServer {

	int id;
	String udn;
	String friendlyname;
	boolean selected;

	public void setId(int id) {
		this.id = id;
	}

	public void setUdn(String udn) {
		this.udn = udn;
	}

	public void setFriendlyname(String friendlyname) {
		this.friendlyname = friendlyname;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
