package com.lanviza.feedback.storage;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores feedback uploads that failed, so they can be sent later: one JSON file each, under
 * "lanviza-feedback/&lt;api key&gt;/" in the app's files directory, holding the form fields and the
 * screenshot in Base64.
 */
public class RequestBuilder {

	private static final String FOLDER = "lanviza-feedback";

	private static volatile String filesDir;

	/**
	 * Where requests are stored; until it is set nothing is stored.
	 */
	public static void setFilesDir(String dir) {
		filesDir = dir;
	}

	/**
	 * The number of stored unsent feedbacks for this key.
	 */
	public static int forApiKey(String apiKey) {
		if (filesDir == null) {
			return 0;
		}
		File[] stored = folder(filesDir, apiKey).listFiles();
		return stored == null ? 0 : stored.length;
	}

	/**
	 * Null when the request cannot be stored.
	 */
	public static PendingRequest create(HashMap<String, String> formFields, byte[] screenshotBytes, String apiKey) {
		if (filesDir == null) {
			return null;
		}
		try {
			File folder = folder(filesDir, apiKey);
			folder.mkdirs();
			JSONObject fields = new JSONObject();
			for (Map.Entry<String, String> field : formFields.entrySet()) {
				fields.putOpt(field.getKey(), field.getValue());
			}
			JSONObject request = new JSONObject().put("fields", fields);
			if (screenshotBytes != null) {
				request.put("screenshot", Base64.encodeToString(screenshotBytes, Base64.NO_WRAP));
			}
			File file = File.createTempFile("feedback-", ".json", folder);
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new PendingRequest(file);
		} catch (IOException | JSONException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Every stored request in this files directory, of any key.
	 */
	public static List<PendingRequest> stored(String dir) {
		List<PendingRequest> requests = new ArrayList<>();
		File[] folders = new File(dir, FOLDER).listFiles();
		for (File folder : folders == null ? new File[0] : folders) {
			File[] files = folder.listFiles();
			for (File file : files == null ? new File[0] : files) {
				requests.add(new PendingRequest(file));
			}
		}
		return requests;
	}

	private static File folder(String dir, String apiKey) {
		String key = apiKey == null ? "none" : apiKey.replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(new File(dir, FOLDER), key);
	}

	public static class PendingRequest {

		private final File file;

		PendingRequest(File file) {
			this.file = file;
		}

		/**
		 * The form fields, with the screenshot in Base64 under "screenshot" when there is one.
		 */
		public Map<String, String> getFields() throws IOException, JSONException {
			JSONObject request = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONObject fields = request.getJSONObject("fields");
			Map<String, String> result = new HashMap<>();
			for (String name : iterable(fields)) {
				result.put(name, fields.getString(name));
			}
			if (request.has("screenshot")) {
				result.put("screenshot", request.getString("screenshot"));
			}
			return result;
		}

		/**
		 * Sent after all: the stored request is removed.
		 */
		public void cancel() {
			file.delete();
		}

		public String getPath() {
			return file.getPath();
		}
	}

	private static Iterable<String> iterable(final JSONObject object) {
		return object::keys;
	}
}
