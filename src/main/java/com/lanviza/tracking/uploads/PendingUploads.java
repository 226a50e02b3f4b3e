package com.lanviza.tracking.uploads;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.feedback.storage.RequestBuilder;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.library.http.RequestParams;
import com.lanviza.platform.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The library's uploads that are not delivered yet: crash reports, kept under the files dir in
 * lanviza-pending/crashes (files at any depth below it), one JSON file of form fields each, and the
 * feedback requests RequestBuilder stores. Each is deleted once the server accepted it, and kept for
 * a later try otherwise.
 */
public class PendingUploads {

	/**
	 * The files being sent now, so that overlapping calls deliver each one once.
	 */
	private static final Set<String> sending = new HashSet<>();

	/**
	 * The crash reports' folder, or null without a files dir.
	 */
	public static String folder(String filesDir) {
		return filesDir == null ? null : filesDir + File.separator + "lanviza-pending" + File.separator + "crashes";
	}

	/**
	 * Sends every stored upload.
	 */
	public static void send(String filesDir, ApiClient apiClient) {
		sendPending(filesDir, apiClient);
		if (filesDir != null) {
			sendFeedback(filesDir, apiClient);
		}
	}

	/**
	 * Stored feedback goes to the feedback path, its screenshot in Base64; a sent one is removed,
	 * a failed one stays for the next call.
	 */
	private static void sendFeedback(String filesDir, ApiClient apiClient) {
		for (final RequestBuilder.PendingRequest request : RequestBuilder.stored(filesDir)) {
			synchronized (sending) {
				if (!sending.add(request.getPath())) {
					continue;
				}
			}
			try {
				apiClient.sendFeedback(new RequestParams(request.getFields()), new HttpCallback() {
					@Override
					public void onSuccess(String response) {
						request.cancel();
					}

					@Override
					public void onFinish() {
						release(request.getPath());
					}
				});
			} catch (Exception e) {
				release(request.getPath());
				Log.e(Constants.TAG, "Stored feedback unreadable: " + request.getPath(), e);
			}
		}
	}

	public static void sendPending(String filesDir, ApiClient apiClient) {
		String folder = folder(filesDir);
		if (folder == null) {
			return;
		}
		List<File> files = new ArrayList<>();
		collect(new File(folder), files);
		for (File file : files) {
			deliver(file, apiClient);
		}
	}

	/**
	 * Writes the upload as a new file of the folder; null when it cannot be written. The file gets
	 * its name only once complete, so a send never reads half of one.
	 */
	public static File store(String folder, JSONObject upload) {
		if (folder == null) {
			return null;
		}
		try {
			File dir = new File(folder);
			dir.mkdirs();
			File part = File.createTempFile("upload", ".part", dir);
			try (OutputStream out = new FileOutputStream(part)) {
				out.write(upload.toString().getBytes("UTF-8"));
			}
			File file = new File(dir, part.getName().replace(".part", ".json"));
			return part.renameTo(file) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sends one stored upload unless it is being sent already; an unreadable file is dropped.
	 */
	public static void deliver(final File file, ApiClient apiClient) {
		final String path = file.getAbsolutePath();
		synchronized (sending) {
			if (!sending.add(path)) {
				return;
			}
		}
		JSONObject upload;
		try {
			upload = new JSONObject(read(file));
		} catch (IOException | JSONException e) {
			if (e instanceof JSONException) {
				file.delete();
			}
			release(path);
			return;
		}
		apiClient.sendCrash(new RequestParams(fields(upload)), new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				file.delete();
			}

			@Override
			public void onFailure(Throwable error, String response) {
				Log.w(Constants.TAG, "Pending upload kept for a later try: " + path, error);
			}

			@Override
			public void onFinish() {
				release(path);
			}
		});
	}

	/**
	 * The upload's fields as strings; a null field is left out.
	 */
	private static Map<String, String> fields(JSONObject upload) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (Iterator<String> keys = upload.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!upload.isNull(key)) {
				fields.put(key, upload.optString(key));
			}
		}
		return fields;
	}

	private static void release(String path) {
		synchronized (sending) {
			sending.remove(path);
		}
	}

	private static void collect(File folder, List<File> into) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, into);
			} else if (file.getName().endsWith(".json")) {
				into.add(file);
			}
		}
	}

	private static String read(File file) throws IOException {
		byte[] content = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(content);
		}
		return new String(content, "UTF-8");
	}
}
