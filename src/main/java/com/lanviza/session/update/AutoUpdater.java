package com.lanviza.session.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.lanviza.utils.DialogUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the newer app version that a fail-101 start answer names. Accepting downloads the build
 * from the answer's url into the cache and hands it to the system installer; declining or a
 * failure ends in Listener.onFinished with one of the codes below.
 */
public class AutoUpdater {

	/**
	 * The answer named no download url.
	 */
	private static final int NO_URL = 0;

	private static final int DOWNLOAD_FAILED = 1;

	/**
	 * The dialog's "Not now".
	 */
	private static final int DECLINED = 2;

	/**
	 * The dialog was cancelled with back or a touch outside it.
	 */
	private static final int CANCELLED = 3;

	/**
	 * No installer took the downloaded build.
	 */
	private static final int INSTALL_FAILED = 7;

	/**
	 * The FileProvider in the manifest that shares the build with the installer, after the package
	 * name; it shares the cache folder "updates" (res/xml/lanviza_update_paths.xml).
	 */
	private static final String AUTHORITY = ".lanviza.update";

	private static final String APK = "application/vnd.android.package-archive";

	private final Listener listener;

	private JSONObject updateInfo;

	/**
	 * The offer stands from showDialog until it is answered, though the dialog itself is closed
	 * while no activity is resumed.
	 */
	private boolean showing;

	private AlertDialog dialog;

	public AutoUpdater(Listener listener) {
		this.listener = listener;
	}

	public void setUpdateInfo(JSONObject updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getNewVersion() {
		return updateInfo == null ? null : updateInfo.optString("version", null);
	}

	/**
	 * Shows the offer on the activity; without one, the next resumed activity shows it. Download
	 * results are posted to the handler.
	 */
	public void showDialog(Activity activity, final Handler handler) {
		showing = true;
		dismissDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		final Context context = activity.getApplicationContext();
		dialog = DialogUtils.createBuilder(activity)
			.setTitle("Update available")
			.setMessage("Version " + getNewVersion() + " of this app is available. Update now?")
			.setPositiveButton("Update", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					answered();
					download(context, handler);
				}
			})
			.setNegativeButton("Not now", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					answered();
					listener.onFinished(DECLINED);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					answered();
					listener.onFinished(CANCELLED);
				}
			})
			.create();
		dialog.show();
	}

	public boolean isDialogShowing() {
		return showing;
	}

	/**
	 * Closes the dialog and keeps the offer, for the next showDialog.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void answered() {
		showing = false;
		dialog = null;
	}

	private void download(final Context context, final Handler handler) {
		final String url = updateInfo.optString("url", "");
		if (url.isEmpty()) {
			listener.onFinished(NO_URL);
			return;
		}

		listener.onDownloadStarted();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final File build = new File(new File(context.getCacheDir(), "updates"), "update.apk");
				try {
					fetch(url, build);
				} catch (IOException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onFinished(DOWNLOAD_FAILED);
						}
					});
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.onDownloadCompleted();
						install(context, build);
					}
				});
			}
		}, "lanviza-update").start();
	}

	private static void fetch(String url, File build) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		build.getParentFile().mkdirs();
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(build)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
	}

	/**
	 * The installer intent's flags are the listener's override, when it gives one, always with the
	 * read grant the installer needs for the build's content URI.
	 */
	private void install(Context context, File build) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY, build), APK);
			Integer flags = listener.getOverrideFlags();
			intent.setFlags((flags != null ? flags : Intent.FLAG_ACTIVITY_NEW_TASK)
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (RuntimeException e) {
			listener.onFinished(INSTALL_FAILED);
		}
	}

	public interface Listener {

		/**
		 * Null when no override is set.
		 */
		Integer getOverrideFlags();

		void onFinished(int code);

		void onDownloadStarted();

		void onDownloadCompleted();
	}
}
