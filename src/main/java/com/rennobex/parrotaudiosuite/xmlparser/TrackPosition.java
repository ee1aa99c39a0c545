/*
 * Three strings filled through setters and kept as text, never parsed into numbers; each stays
 * null until set.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Playback position of the current track.
 */
public class TrackPosition {

	String value;
	String position;
	String duration;

	public void setValue(String value) {
		this.value = value;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

}
