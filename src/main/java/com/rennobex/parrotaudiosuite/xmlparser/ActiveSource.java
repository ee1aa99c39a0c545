/*
 * Plain holder filled through its setters; nothing is checked, and setOtherSources keeps the
 * caller's array rather than a copy.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * The source currently selected, with the other available source types.
 */
public class ActiveSource {

	int id;
	String source;
	/**
	 * Null until setOtherSources is called.
	 */
	String[] otherSources;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setOtherSources(String[] otherSources) {
		this.otherSources = otherSources;
	}

}
