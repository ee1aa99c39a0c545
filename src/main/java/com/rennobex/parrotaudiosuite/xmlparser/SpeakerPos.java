/*
 * Holds a speaker position's id and name, filled in through two setters; it has no getters.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A speaker position value.
 */
public class SpeakerPos {

	int id;
	String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
