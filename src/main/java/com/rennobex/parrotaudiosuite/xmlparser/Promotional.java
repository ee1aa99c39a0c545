/*
 * Holds the promotional settings that XmlParserCommon.getPromotional fills from XML: two text
 * fields, four integer timings and counts, and three skip flags. equals and hashCode both cover
 * all nine fields, so two instances match only when every value matches.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

import java.io.Serializable;

public class Promotional implements Serializable {
	/**
	 * Java serialization compares this id when an instance is read back.
	 */
	private static final long serialVersionUID = 1L;
	private String Url;
	private String iPhone;
	/**
	 * Stay 0 when the feed lacks the matching tag or its text.
	 */
	private int freq, maxNumber, timePromo, timeSplash;
	/**
	 * Parsed from integer text, where only the value 1 sets true.
	 */
	private boolean skip, skipIfZik, skipIfZikmu;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getiPhone() {
		return iPhone;
	}

	public void setiPhone(String iPhone) {
		this.iPhone = iPhone;
	}

	public int getTimeSplash() {
		return timeSplash;
	}

	public void setTimeSplash(int timeSplash) {
		this.timeSplash = timeSplash;
	}

	public int getTimePromo() {
		return timePromo;
	}

	public void setTimePromo(int timePromo) {
		this.timePromo = timePromo;
	}

	public int getFreq() {
		return freq;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	public boolean isSkipIfZik() {
		return skipIfZik;
	}

	public void setSkipIfZik(boolean skipIfZik) {
		this.skipIfZik = skipIfZik;
	}

	public boolean isSkipIfZikmu() {
		return skipIfZikmu;
	}

	public void setSkipIfZikmu(boolean skipIfZikmu) {
		this.skipIfZikmu = skipIfZikmu;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard fold with 31: the running result is multiplied by 31 before each field is
		// added. A null string counts as 0, and a boolean adds 1231 for true or 1237 for false,
		// the values Boolean.hashCode gives.
		result = prime * result + ((Url == null) ? 0 : Url.hashCode());
		result = prime * result + freq;
		result = prime * result + ((iPhone == null) ? 0 : iPhone.hashCode());
		result = prime * result + maxNumber;
		result = prime * result + (skip ? 1231 : 1237);
		result = prime * result + (skipIfZik ? 1231 : 1237);
		result = prime * result + (skipIfZikmu ? 1231 : 1237);
		result = prime * result + timePromo;
		result = prime * result + timeSplash;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match rather than instanceof, so a subclass instance never equals a
		// Promotional.
		if (getClass() != obj.getClass())
			return false;
		Promotional other = (Promotional) obj;
		// Null-aware comparison: two null URLs match, but a null and a non-null URL do not.
		if (Url == null) {
			if (other.Url != null)
				return false;
		} else if (!Url.equals(other.Url))
			return false;
		if (freq != other.freq)
			return false;
		if (iPhone == null) {
			if (other.iPhone != null)
				return false;
		} else if (!iPhone.equals(other.iPhone))
			return false;
		if (maxNumber != other.maxNumber)
			return false;
		if (skip != other.skip)
			return false;
		if (skipIfZik != other.skipIfZik)
			return false;
		if (skipIfZikmu != other.skipIfZikmu)
			return false;
		if (timePromo != other.timePromo)
			return false;
		if (timeSplash != other.timeSplash)
			return false;
		return true;
	}

	
}
