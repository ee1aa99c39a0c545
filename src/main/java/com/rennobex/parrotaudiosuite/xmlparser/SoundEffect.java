/*
 * Holds an enabled flag, room size text and an angle, set in the constructor and read only through
 * getters.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

public class SoundEffect {

	boolean enabled;
	String roomSize;
	int angle;

	public SoundEffect(boolean enabled, String roomSize, int angle) {
		this.enabled = enabled;
		this.roomSize = roomSize;
		this.angle = angle;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getRoomSize() {
		return roomSize;
	}

	public int getAngle() {
		return angle;
	}
}
