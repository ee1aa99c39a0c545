/*
 * Value pair fixed by the constructor and read through two getters; level is stored as given, with
 * no range check.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Battery state string and charge level.
 */
public class BatteryState {

	String state;
	int level;

	public BatteryState(String state, int level) {
		this.state = state;
		this.level = level;
	}

	public String getState() {
		return state;
	}

	public int getLevel() {
		return level;
	}

}
