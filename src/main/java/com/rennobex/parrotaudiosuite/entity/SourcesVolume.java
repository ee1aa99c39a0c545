package com.rennobex.parrotaudiosuite.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class represents volume source.
 * 
 */
public class SourcesVolume implements Parcelable {

	/**
	 * Stored as given; no range check is made on volume.
	 */
	public SourcesVolume(final int id, final String name, final int volume) {
		this.mId = id;
		this.mName = name;
		this.mVolume = volume;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getVolume() {
		return mVolume;
	}

	public void setVolume(int volume) {
		this.mVolume = volume;
	}

	/**
	 * Constructor.
	 */
	public SourcesVolume() {
		super();
	}

	/**
	 * Used only by CREATOR; every field comes from the parcel.
	 */
	private SourcesVolume(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Used to give additional hints on how to process the received parcel.
	 * 
	 * @return 0 - no use
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Flattens this object in to a {@link android.os.Parcel}.
	 * 
	 * @param out
	 *            The Parcel in which the object should be written.
	 * @param flag
	 *            Class specific flag to indicate how to write the object.
	 */
	public void writeToParcel(final Parcel out, final int flag) {
		// Id, name, volume: readFromParcel must mirror this order exactly, since a Parcel is read
		// back by position.
		out.writeInt(mId);
		out.writeString(mName);
		out.writeInt(mVolume);
	}

	/**
	 * Used to read current object data from Parcel.
	 * 
	 * @param in
	 *            The in reading from parcel.
	 */
	public void readFromParcel(final Parcel in) {
		mId = in.readInt();
		mName = in.readString();
		// Read last because writeToParcel writes it last.
		mVolume = in.readInt();
	}

	/**
	 * Creator for SourcesVolume object.
	 */
	public static final Parcelable.Creator<SourcesVolume> CREATOR = new Parcelable.Creator<SourcesVolume>() {

		/**
		 * Create SourcesVolume from parcel {@inheritDoc}.
		 */
		public SourcesVolume createFromParcel(final Parcel in) {
			return new SourcesVolume(in);
		}

		/**
		 * Create array of SourcesVolume {@inheritDoc}.
		 */
		public SourcesVolume[] newArray(final int size) {
			return new SourcesVolume[size];
		}
	};

	private int mId;

	private String mName;

	private int mVolume;
}
