package com.lanviza.tracking.screenshots;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The views masked in screenshots, by id, tag or instance.
 */
public class SecureViews {

	private final Set<Integer> ids = new HashSet<>();

	private final Set<String> tags = new HashSet<>();

	private final List<View> views = new ArrayList<>();

	public synchronized void addId(Integer id) {
		ids.add(id);
	}

	public synchronized void addTag(String tag) {
		tags.add(tag);
	}

	public synchronized void addView(View view) {
		views.add(view);
	}
}
