package com.lanviza.tracking.screenshots;

import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The views masked in screenshots, by id, tag or instance. Views are held weakly, so a secure view
 * does not keep its activity alive.
 */
public class SecureViews {

	private final Set<Integer> ids = new HashSet<>();

	private final Set<String> tags = new HashSet<>();

	private final Set<View> views = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	public synchronized void addId(Integer id) {
		ids.add(id);
	}

	public synchronized void addTag(String tag) {
		tags.add(tag);
	}

	public synchronized void addView(View view) {
		views.add(view);
	}

	/**
	 * Whether the view is secure by its id, its tag or itself.
	 */
	public synchronized boolean isSecure(View view) {
		return ids.contains(view.getId()) || tags.contains(view.getTag()) || views.contains(view);
	}
}
