package com.rennobex.parrotaudiosuite.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Some utils for work with strings and streams.
 */
public final class StrUtil {

	/**
	 * This method used to compare version number.
	 * 
	 * @return 0 - equals, 1 - str1 > str2, -1 - str1<str2.
	 */
	public static int compareVersionNumber(String str1, String str2) {
		// Null counts as "0", so null, "0" and "0.0" compare equal.
		String str1Temp = str1 == null ? ("0") : str1;
		String str2Temp = str2 == null ? ("0") : str2;
		Scanner s1 = new Scanner(str1Temp);
		Scanner s2 = new Scanner(str2Temp);
		s1.useDelimiter("\\.");
		s2.useDelimiter("\\.");
		// Components compare numerically, and a side that has run out counts as 0. "1.2" vs
		// "1.2.0" gives 0, and "1.2" vs "1.10" gives -1. Scanning of a side stops at its first
		// non-numeric component.
		while (s1.hasNextInt() || s2.hasNextInt()) {
			int v1 = s1.hasNextInt() ? s1.nextInt() : 0;
			int v2 = s2.hasNextInt() ? s2.nextInt() : 0;
			if (v1 < v2) {
				return -1;
			} else if (v1 > v2) {
				return 1;
			}
		}
		// Reached only when neither scanner has another integer left.
		return s1.hasNextInt() ? 1 : 0;
	}

	/**
	 * Retrieves bytes from input stream.
	 * 
	 * @param in
	 *            {@link InputStream}
	 * 
	 * @return bytes from stream
	 * @throws IOException
	 */
	public static byte[] getBytes(InputStream in) throws IOException {

		int len;
		int size = 1024;
		byte[] buf;

		// available() on a ByteArrayInputStream is the count of remaining bytes, so one read
		// returns all of them. Other streams are read in 1024-byte chunks until -1.
		if (in instanceof ByteArrayInputStream) {
			size = in.available();
			buf = new byte[size];
			len = in.read(buf, 0, size);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			while ((len = in.read(buf, 0, size)) != -1) {
				bos.write(buf, 0, len);
			}
			buf = bos.toByteArray();
		}
		return buf;
	}

}
