/*
 * Holder of one track's text fields and seek flag, filled through setters; title, artist and album
 * can be read back, and any field not set stays null, or false for seek.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Metadata of the track being played.
 */
public class TrackMetadata {

	String title;
	String artist;
	String album;
	String genre;
	boolean seek;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setSeek(boolean seek) {
		this.seek = seek;
	}

}
