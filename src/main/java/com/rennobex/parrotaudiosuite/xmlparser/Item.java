/*
 * Holder of one entry's id, type, name and dlna flag, set and read through plain accessors;
 * nothing is validated, and a new instance has id 0, null strings and dlna false.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A folder or track of the browsing content list.
 */
public class Item {

	int id;
	String type;
	String name;
	boolean dlna;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDlna() {
		return dlna;
	}

	public void setDlna(boolean dlna) {
		this.dlna = dlna;
	}

}
