/*
 * Holder of list state values filled through setters; only age and completed have getters, and a
 * new instance reads 0, null and false until set.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * State of the browsing content list.
 */
public class ContentState {

	int age;
	int count;
	String path;
	boolean completed;
	int uptime;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setUptime(int uptime) {
		this.uptime = uptime;
	}

}
