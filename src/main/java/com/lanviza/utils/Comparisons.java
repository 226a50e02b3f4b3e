package com.lanviza.utils;

public class Comparisons {

	/**
	 * False when either is null.
	 */
	public static boolean isGreater(Long first, Long second) {
		return first != null && second != null && first > second;
	}
}
