/*
 * Holds an id and a name set through setters; both default to 0 and null.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A Bluetooth device known to the speaker.
 */
public class Device {

	int id_device;
	String name_device;

	public void setId_device(int id_device) {
		this.id_device = id_device;
	}

	public void setName_device(String name_device) {
		this.name_device = name_device;
	}

}
