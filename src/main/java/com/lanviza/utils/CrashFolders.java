package com.lanviza.utils;

/**
 * Where crash files are kept.
 */
public class CrashFolders {

	public static String resolve(String filesDir, String sessionToken) {
		return filesDir + "/lanviza-crashes";
	}
}
