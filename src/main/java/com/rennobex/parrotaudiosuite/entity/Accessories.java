package com.rennobex.parrotaudiosuite.entity;

/**
 * Holds Android resource ids for one accessory: a single list image and name, plus arrays of ids
 * for its detail pages. Arrays are kept by reference, so a caller changing one after handing it
 * over also changes this object.
 */
public class Accessories {
	private int imgListResourceId;
	private int nameForList;
	private int[] titleResourceId;
	private int[] bodyResourceId;
	private int[] purchasUrlResourceId;
	private int[] purchasTrackGAResourceId;
	private int[] imgPageResourceId;

	/**
	 * Constructor
	 */
	public Accessories(){
		// Leaves both int ids at 0 and every array null; the array getters return null until the
		// matching setter runs.
		super();
	}
	/**
	 * Constructor
	 */
	public Accessories(final int imgListResourceId, 
					final int nameForList,
			        final int[] titleResourceId, 
			        final int[] bodyResourceId,
			        final int[] purchasUrlResourceId,
			        final int[] purchasTrackGAResourceId,
			        final int[] imgPageResourceId) {
		this.imgListResourceId = imgListResourceId;
		this.nameForList = nameForList;
		// Arrays are assigned, not copied; null is accepted and stored as null.
		this.titleResourceId = titleResourceId;
		this.bodyResourceId = bodyResourceId;
		this.purchasUrlResourceId = purchasUrlResourceId;
		this.purchasTrackGAResourceId = purchasTrackGAResourceId;
		this.imgPageResourceId = imgPageResourceId;
	}

	/**
	 * @return the imgListResourceId
	 */
	public int getImgListResourceId() {
		return imgListResourceId;
	}

	/**
	 * @param imgResourceId
	 *            the imgListResourceId to set
	 */
	public void setImgListResourceId(final int imgResourceId) {
		this.imgListResourceId = imgResourceId;
	}

	/**
	 * @return the nameForList
	 */
	public int getNameForList() {
		return nameForList;
	}

	/**
	 * @param name
	 *            the nameForList to set
	 */
	public void setNameForList(final int name) {
		this.nameForList = name;
	}

	/**
	 * @return the titleResourceId
	 */
	public int[] getTitleResourceId() {
		// Returns the stored array itself, so writing into it alters this accessory.
		return titleResourceId;
	}

	/**
	 * @param titleResourceId
	 *            the titleResourceId to set
	 */
	public void setTitleResourceId(final int[] titleResourceId) {
		this.titleResourceId = titleResourceId;
	}

	/**
	 * @return the bodyResourceId
	 */
	public int[] getBodyResourceId() {
		return bodyResourceId;
	}

	/**
	 * @param bodyResourceId
	 *            the bodyResourceId to set
	 */
	public void setBodyResourceId(final int[] bodyResourceId) {
		this.bodyResourceId = bodyResourceId;
	}

	/**
	 * @return the purchasUrlResourceId
	 */
	public int[] getPurchasUrlResourceId() {
		return purchasUrlResourceId;
	}

	/**
	 * @param purchasUrlResourceId
	 *            the purchasUrlResourceId to set
	 */
	public void setPurchasUrlResourceId(final int[] purchasUrlResourceId) {
		this.purchasUrlResourceId = purchasUrlResourceId;
	}

	/**
	 * @return the imgPageResourceId
	 */
	public int[] getImgPageResourceId() {
		return imgPageResourceId;
	}

	/**
	 * @param imgPageResourceId
	 *            the imgPageResourceId to set
	 */
	public void setImgPageResourceId(final int[] imgPageResourceId) {
		this.imgPageResourceId = imgPageResourceId;
	}

	 /**
	 * @return the purchasTrackGAResourceId
	 */
	public int[] getPurchasTrackGAResourceId() {
		return purchasTrackGAResourceId;
	}
	
	/**
	 * @param purchasTrackGAResourceId the purchasTrackGAResourceId to set
	 */
	public void setPurchasTrackGAResourceId(int[] purchasTrackGAResourceId) {
		this.purchasTrackGAResourceId = purchasTrackGAResourceId;
	}
}
