/*
 * Holder of id, name and type filled by setters; id and name are read back through getters, and
 * defaults are 0 and null.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * A browsing server.
 */
public class Server {

	int id;
	String name;
	String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

}
