package com.lanviza.session.update;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Offers the newer app version that a fail-101 start answer names.
 */
public class AutoUpdater {

	private final Listener listener;

	private JSONObject updateInfo;

	public AutoUpdater(Listener listener) {
		this.listener = listener;
	}

	public void setUpdateInfo(JSONObject updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getNewVersion() {
		return updateInfo == null ? null : updateInfo.optString("version", null);
	}

	public void showDialog(Activity activity, Handler handler) {
	}

	public boolean isDialogShowing() {
		return false;
	}

	public void dismissDialog() {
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
