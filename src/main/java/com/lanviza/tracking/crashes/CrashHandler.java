package com.lanviza.tracking.crashes;

/**
 * The process-wide crash handler that reports to a CrashListener and writes into a crash folder.
 */
public class CrashHandler {

	private static boolean installed;

	public static boolean isInstalled() {
		return installed;
	}

	public static void setCrashFolder(String folder, String sessionToken) {
	}

	public static void install(CrashListener listener, String folder) {
		installed = true;
	}

	public static void uninstall() {
		installed = false;
	}
}
