package com.lanviza.utils;

import com.lanviza.tracking.uploads.PendingUploads;

import java.io.File;

/**
 * Where crash reports wait until the server has them: the pending crash uploads, with one
 * sub-folder per session; null without a files dir.
 */
public class CrashFolders {

	/**
	 * The folder of the session with this token, or of crashes outside a session when it is null.
	 */
	public static String resolve(String filesDir, String sessionToken) {
		String folder = PendingUploads.folder(filesDir);
		return folder == null || sessionToken == null ? folder : folder + File.separator + sessionToken;
	}
}
