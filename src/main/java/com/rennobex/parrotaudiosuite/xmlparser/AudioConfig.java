package com.rennobex.parrotaudiosuite.xmlparser;

/**
 *  AudioConfig class for store room dimension id and position
 */
public class AudioConfig {

	/**
	 * Package-private, so classes in this package can read and write it directly as well as
	 * through the accessors.
	 */
	int id_roomdimension;
	int position;

	/**
	 * @return the id_roomdimension
	 */
	public int getId_roomdimension() {
		return id_roomdimension;
	}

	/**
	 * @param id_roomdimension the id_roomdimension to set
	 */
	public void setId_roomdimension(int id_roomdimension) {
		this.id_roomdimension = id_roomdimension;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

}
