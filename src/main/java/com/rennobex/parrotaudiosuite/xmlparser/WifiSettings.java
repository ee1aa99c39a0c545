/*
 * Holder of settings written through setters; mode, encryption and dhcp are kept as ints, and only
 * ssid and ip can be read back. A new instance holds nulls and zeros until filled.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Current Wi-Fi settings of the speaker.
 */
public class WifiSettings {

	String ssid;
	int mode;
	int encryption;
	String key;
	int dhcp;
	String ip;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setEncryption(int encryption) {
		this.encryption = encryption;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setDhcp(int dhcp) {
		this.dhcp = dhcp;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
