/*
 * The constructor stores both strings unchecked, so either may be null, and the getters return
 * them as stored.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

/**
 * A queued request: API path and optional data.
 */
public class Request {

	String path;
	String data;

	public Request(String path, String data) {
		this.path = path;
		this.data = data;
	}

	public String getPath() {
		return path;
	}

	public String getData() {
		return data;
	}

}
