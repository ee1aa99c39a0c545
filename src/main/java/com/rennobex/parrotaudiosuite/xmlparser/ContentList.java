/*
 * Holder of one page's position values and its items, filled through setters and read through
 * getters.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

import java.util.ArrayList;

/**
 * One page of the browsing content list.
 */
public class ContentList {

	int offset;
	int count;
	int age;
	/**
	 * Starts as an empty list, so getItemFolder returns null only if setItemFolder was given null;
	 * the getter hands out the live list, so callers can add to it directly.
	 */
	ArrayList<Item> itemFolder = new ArrayList<Item>();

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public ArrayList<Item> getItemFolder() {
		return itemFolder;
	}

	public void setItemFolder(ArrayList<Item> itemFolder) {
		this.itemFolder = itemFolder;
	}

}
