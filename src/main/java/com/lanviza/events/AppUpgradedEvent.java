package com.lanviza.events;

import java.util.Collections;

/**
 * The app runs a newer version than the one stored when an update was offered.
 */
public class AppUpgradedEvent extends Event {

	public AppUpgradedEvent() {
		super(30, Collections.<String, Object>emptyMap());
	}
}
