package com.rennobex.parrotaudiosuite.util;

/**
 * ParrotUtil class.
 * Contain utilities for different functions.
 */
public class ParrotUtil {
	
	
	/** The Parrot vendor prefix of a device address. */
	private static final String PARROT_VENDOR_ID = "90:03:B7";
	
	/** Validate of device address. */
	public static boolean validateParrotVendorID(String deviceAddress) {
		// Only the first 8 characters, the length of "XX:XX:XX", are compared. The check is
		// case-sensitive, so "90:03:b7:..." is rejected. It returns false for null or for input
		// shorter than 8 characters.
		if (deviceAddress != null && deviceAddress.length() >= 8) {
			return deviceAddress.substring(0, 8).contains(PARROT_VENDOR_ID);
		} else {
			return false;
		}
	}

}
