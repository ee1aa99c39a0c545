package com.rennobex.parrotaudiosuite.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class represents settings Equilizer.
 * 
 */
public class EQ implements Parcelable {

	/**
	 * eqValues is stored by reference, not copied, and may be null.
	 */
	public EQ(final int id, final String name, final int[] eqValues) {
		this.mId = id;
		this.mName = name;
		this.mParametric = eqValues;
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

	public int[] getParametric() {
		return mParametric;
	}

	public void setParametric(int[] parametric) {
		this.mParametric = parametric;
	}

	/**
	 * Constructor.
	 */
	public EQ() {
		super();
	}

	private EQ(Parcel in) {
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
		// Write order is id, name, then the array, and readFromParcel must read in the same order.
		// A Parcel is read by position, so changing one side alone shifts every later value.
		out.writeInt(mId);
		out.writeString(mName);
		out.writeIntArray(mParametric);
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
		// createIntArray allocates a new array of the written length, and a null array written by
		// writeIntArray reads back as null.
		mParametric = in.createIntArray();
	}

	/**
	 * Creator for EQ object.
	 */
	public static final Parcelable.Creator<EQ> CREATOR = new Parcelable.Creator<EQ>() {

		/**
		 * Create EQ from parcel {@inheritDoc}.
		 */
		public EQ createFromParcel(final Parcel in) {
			return new EQ(in);
		}

		/**
		 * Create array of EQ {@inheritDoc}.
		 */
		public EQ[] newArray(final int size) {
			return new EQ[size];
		}
	};

	private int mId;

	private String mName;

	private int[] mParametric;
}
