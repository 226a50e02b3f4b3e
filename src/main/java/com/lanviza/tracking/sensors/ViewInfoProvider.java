package com.lanviza.tracking.sensors;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.utils.ViewTracking;
import com.lanviza.utils.WindowUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Gives the ids of the views on screen, for the session metadata.
 */
public class ViewInfoProvider {

	/**
	 * The id names of the views in the app's windows, comma-separated; empty when none are known.
	 */
	public String getViewIds() {
		Set<String> ids = new LinkedHashSet<>();
		View[] roots = WindowUtils.getRootViews();
		if (roots != null) {
			for (View root : roots) {
				collect(root, ids);
			}
		}
		return TextUtils.join(",", ids);
	}

	private static void collect(View view, Set<String> ids) {
		String id = ViewTracking.idName(view);
		if (!id.isEmpty()) {
			ids.add(id);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), ids);
			}
		}
	}
}
