/*
 * Builds and manages paths in Context.getFilesDir(). Firmware images are named versionName plus
 * ".plf" there, checked by exact byte length, and removed by deleteFiles, which clears only .plf
 * entries. Free space of that directory's file system is read through StatFs in bytes, KB or MB.
 * The MAC alert check scans a bundled asset list first and then a writable list in the files
 * directory, and saveMACforAlert appends to that writable list.
 */
package com.rennobex.parrotaudiosuite.util;

import android.content.Context;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class ParrotFile {

	/**
	 * Read-only list shipped in the app's assets; isMACforAlert scans it first.
	 */
	private static final String SAFIR_MAC_ALERT_CONSTANTS = "safir_1.00.09_MAC.txt";
	/**
	 * Writable list in the files directory; saveMACforAlert appends to it and isMACforAlert scans
	 * it second.
	 */
	private static final String SAFIR_MAC_ALERT_WRITE = "safir_2.00.01-2.00.03_MAC.txt";

	public final static long SIZE_KB = 1024L;
	public final static long SIZE_MB = SIZE_KB * SIZE_KB;

	/**
	 * Shared by both firmware path builders and by the filter in deleteRecursive.
	 */
	private static final String FIRMAWARE_FILE_EXT = ".plf";

	/**
	 * Get file to download a Zik firmware.
	 */
	public static File getFileZikFirmware(Context context, String versionName) {
		final String absoluteFilePath = context.getFilesDir()
				.getAbsolutePath() + "/";
		// Gives the same path as getPath: versionName "1.2" gives <filesDir>/1.2.plf. The File
		// object is only built here; nothing is created on disk.
		final File file = new File(absoluteFilePath + versionName
				+ FIRMAWARE_FILE_EXT);
		return file;
	}

	/**
	 * Validate a file. A file of another size is deleted.
	 * 
	 * @param size
	 *            : expected size
	 */
	public static boolean validateFile(File file, int size) {
		boolean result = false;
		// A missing or unreadable file returns false and is left in place. Only a readable file of
		// the wrong length is deleted: with size 1000 and 999 bytes on disk, the method returns
		// false and removes the file.
		if (file.exists() && file.canRead()) {
			long filesize = file.length();
			if (filesize != size) {
				file.delete();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Path to firmware file.
	 */
	public static String getPath(Context context, String versionName) {
		final String absoluteFilePath = context.getFilesDir()
				.getAbsolutePath() + "/";
		final String path = absoluteFilePath + versionName + FIRMAWARE_FILE_EXT;
		return path;
	}

	public static String getPromoFilePath(Context context, String uniqueName) {
		final String absoluteFilePath = context.getFilesDir()
				.getAbsolutePath() + "/";
		StringBuilder sb = new StringBuilder();
		sb.append(absoluteFilePath);
		sb.append(uniqueName);
		return sb.toString();
	}

	public static void deleteFiles(Context context) {
		final String absoluteFilePath = context.getFilesDir()
				.getAbsolutePath() + "/";
		final File files = new File(absoluteFilePath);
		deleteRecursive(files);
	}

	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				String fileName = child.getName();
				int dotIndex = fileName.lastIndexOf(".");
				// dotIndex > 0 skips names with no dot or with only a leading dot. For "2.1.plf"
				// the text from the last dot is ".plf", so that file is deleted, while "promo.png"
				// is kept.
				if (dotIndex > 0) {
					try {
						String ext = fileName.substring(
								fileName.lastIndexOf("."), fileName.length());
						if (ext.equals(FIRMAWARE_FILE_EXT)) {
							deleteRecursive(child);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Get a size of available space in bytes.
	 */
	public static long getAvailableSpaceInBytes(Context context) {
		StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
		// Both factors are cast to long before multiplying, so 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000 instead of overflowing an int.
		return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	}

	/**
	 * Get a size of available space in Kb.
	 */
	public static long getAvailableSpaceInKB(Context context) {
		StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
		// Integer division truncates: 1,500 free bytes yield 1.
		return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize())
				/ SIZE_KB;
	}

	/**
	 * Get a size of available space in Mb.
	 */
	public static long getAvailableSpaceInMB(Context context) {
		StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
		return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize())
				/ SIZE_MB;
	}

	/**
	 * Convert bytes in megabytes.
	 * 
	 * @param size
	 *            Value to convert in.
	 * @return Megabytes value.
	 */
	public static long convertBytesToMegabytes(int size) {
		// Long division truncates, so 1,572,864 bytes (1.5 MB) returns 1.
		return size / SIZE_MB;
	}
	
	/**
	 * Returns true at the first line that contains mac as a substring, checking the asset list
	 * before the saved list. If the asset cannot be opened, only the saved list is checked.
	 */
	public static boolean isMACforAlert(final Context context, final String mac) {

		{
			InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open(
						SAFIR_MAC_ALERT_CONSTANTS);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (inputStream != null) {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String strLine;
				try (bufferedReader) {
					strLine = bufferedReader.readLine();
					while (strLine != null) {
						if (strLine.contains(mac)) {
							return true;
						}
						strLine = bufferedReader.readLine();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		{
			final File file = new File(context.getFilesDir().getAbsolutePath()
					+ "/", SAFIR_MAC_ALERT_WRITE);
			// The saved list is read only when it already exists and is readable, so before any
			// saveMACforAlert call the check rests on the asset list alone.
			if (file != null && file.exists() && file.canRead()) {
				FileReader fileReader = null;
				try {
					fileReader = new FileReader(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String strLine;
				try (bufferedReader) {
					strLine = bufferedReader.readLine();
					while (strLine != null) {
						if (strLine.contains(mac)) {
							return true;
						}
						strLine = bufferedReader.readLine();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public static void saveMACforAlert(final Context context, final String mac) {

		// Only addresses whose first eight characters contain the vendor prefix are stored. Each
		// one is appended in UTF-8 on its own line, the layout isMACforAlert reads back line by
		// line.
		if (ParrotUtil.validateParrotVendorID(mac)) {
			try {
				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(context
								.getFilesDir().getAbsolutePath()
								+ "/"
								+ SAFIR_MAC_ALERT_WRITE, true), "UTF-8"));
				bufferedWriter.write(mac);
				bufferedWriter.newLine();
				bufferedWriter.flush();
				bufferedWriter.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
