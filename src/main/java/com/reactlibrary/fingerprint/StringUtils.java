package com.reactlibrary.fingerprint;

import java.text.DecimalFormat;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * {@link DecimalFormat} instance to display file sizes nicely.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");

	/**
	 * File size units.
	 */
	private final static String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };

	/**
	 * Displays byte size in human readable form.
	 *
	 * @param bytes the size in bytes
	 *
	 * @return readable file size
	 */
	public static String readableFileSize(final long bytes) {
		// Zero and negative sizes print as "0" with no unit, so log10 is never taken of them.
		if (bytes <= 0) {
			return "0";
		}
		final double base = bytes;
		// Index of the largest power of 1024 not above the size, e.g. 1536 bytes gives index 1 and
		// prints "1.5 KB".
		final int indexBase = (int) (Math.log10(base) / Math.log10(1024));

		return decimalFormat.format(base / Math.pow(1024, indexBase)) + " " + units[indexBase];
	}
}
