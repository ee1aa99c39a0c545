/*
 * Three values fixed by the constructor and read through getters; path is stored unchecked, so it
 * may be null.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Header of a reply or one entry of a notify list: state counter, API path and error flag.
 */
public class MesState {

	int state;
	String path;
	boolean error;

	public MesState(int state, String path, boolean error) {
		this.state = state;
		this.path = path;
		this.error = error;
	}

	public int getState() {
		return state;
	}

	public String getPath() {
		return path;
	}

	public boolean isError() {
		return error;
	}

}
