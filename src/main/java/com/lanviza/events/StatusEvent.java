package com.lanviza.events;

import java.util.Collections;

/**
 * A status code of the library, such as 1 for a failed start or 19 for endSession.
 */
public class StatusEvent extends Event {

	public StatusEvent(int status) {
		super(3, Collections.singletonMap("status", status));
	}
}
