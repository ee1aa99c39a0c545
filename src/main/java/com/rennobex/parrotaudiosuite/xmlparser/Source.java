/*
 * Four values fixed by the constructor and read through getters; the strings are stored unchecked,
 * so they may be null, and the flag is returned as given.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * An audio source of the speaker.
 */
public class Source {

	String type;
	String name;
	int id;
	boolean browsable;

	public Source(String type, String name, int id, boolean browsable) {
		this.type = type;
		this.name = name;
		this.id = id;
		this.browsable = browsable;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public boolean isBrowsable() {
		return browsable;
	}

}
