package com.lanviza.events;

import java.util.Collections;

/**
 * The result code of an update offer.
 */
public class AutoUpdateEvent extends Event {

	public AutoUpdateEvent(int code) {
		super(27, Collections.singletonMap("code", code));
	}
}
