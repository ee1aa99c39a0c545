/*
 * Holder of one scan result, filled through setters; quality is kept as the int given with no
 * range applied, every string field stays null until set, and all but address can be read back
 * through getters.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A Wi-Fi network found by a scan.
 */
public class Network {

	String address;
	String ssid;
	int quality;
	String encryption;
	String mode;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
