package com.rennobex.parrotaudiosuite.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class represents settings Equilizer.
 * 
 */
public class EQ_Zik implements Parcelable {

	/**
	 * Same layout as EQ, but the band values are floats; eqValues is stored by reference, not
	 * copied, and may be null.
	 */
	public EQ_Zik(final int id, final String name, final float[] eqValues) {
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

	public float[] getParametric() {
		return mParametric;
	}

	public void setParametric(float[] parametric) {
		this.mParametric = parametric;
	}

	/**
	 * Constructor.
	 */
	public EQ_Zik() {
		super();
	}

	private EQ_Zik(Parcel in) {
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
		// Id, name, then the float array: readFromParcel must read in exactly this order, because
		// a Parcel has no field names and a mismatch misreads silently.
		out.writeInt(mId);
		out.writeString(mName);
		out.writeFloatArray(mParametric);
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
		// createFloatArray builds a fresh array; a null written by writeFloatArray comes back as
		// null.
		mParametric = in.createFloatArray();
	}

	/**
	 * Creator for EQ_Zik object.
	 */
	public static final Parcelable.Creator<EQ_Zik> CREATOR = new Parcelable.Creator<EQ_Zik>() {

		/**
		 * Create EQ_Zik from parcel {@inheritDoc}.
		 */
		public EQ_Zik createFromParcel(final Parcel in) {
			return new EQ_Zik(in);
		}

		/**
		 * Create array of EQ_Zik {@inheritDoc}.
		 */
		public EQ_Zik[] newArray(final int size) {
			return new EQ_Zik[size];
		}
	};

	private int mId;

	private String mName;

	private float[] mParametric;

}
