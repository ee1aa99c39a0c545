/*
 * Id and name written through setters; defaults are 0 and null.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A Wi-Fi mode value.
 */
public class Mode {

	int id;
	String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
