package com.lanviza.events;

import java.util.Collections;

/**
 * The session stayed in the background past its limit; the event's time is when the limit hit.
 */
public class BackgroundCapEvent extends Event {

	public BackgroundCapEvent(long seconds) {
		super(26, Collections.<String, Object>emptyMap());
		setTimestamp(seconds);
	}
}
