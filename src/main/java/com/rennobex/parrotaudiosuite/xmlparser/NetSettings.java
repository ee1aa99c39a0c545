/*
 * dhcp and ip written through setters; defaults are 0 and null.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Ethernet settings.
 */
public class NetSettings {

	int dhcp;
	String ip;

	public void setDhcp(int dhcp) {
		this.dhcp = dhcp;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
