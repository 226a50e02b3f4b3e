package com.lanviza.tracking.crashes;

import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.RequestParams;
import com.lanviza.platform.network.ApiClient;
import com.lanviza.tracking.uploads.PendingUploads;
import com.lanviza.utils.CrashFolders;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends crash reports, and the reports still pending from earlier runs.
 */
public class CrashReporter {

	private final ApiClient apiClient;

	private final String filesDir;

	public CrashReporter(ApiClient apiClient, String filesDir) {
		this.apiClient = apiClient;
		this.filesDir = filesDir;
	}

	/**
	 * The report is stored in the session's crash folder before it is sent, since the process may
	 * end before the answer; it stays pending unless the server accepts it.
	 */
	public void report(String sessionToken, Map<String, String> meta) {
		Map<String, String> fields = new LinkedHashMap<>(meta);
		fields.put("sessionToken", sessionToken);
		File file = PendingUploads.store(CrashFolders.resolve(filesDir, sessionToken), new JSONObject(fields));
		if (file != null) {
			PendingUploads.deliver(file, apiClient);
		} else {
			apiClient.sendCrash(new RequestParams(fields), new HttpCallback());
		}
	}

	/**
	 * Sends the stored reports and removes those delivered.
	 */
	public void sendPending() {
		PendingUploads.sendPending(filesDir, apiClient);
	}
}
