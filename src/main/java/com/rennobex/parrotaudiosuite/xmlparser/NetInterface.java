/*
 * Two strings written through setters; both stay null until set.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A network interface.
 */
public class NetInterface {

	String ip;
	String name;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setName(String name) {
		this.name = name;
	}

}
