package com.lanviza.events;

import android.util.Base64;

/**
 * A log line whose message is encrypted (sent as Base64); level and tag stay readable.
 */
public class EncryptedLogEvent extends LogEvent {

	public EncryptedLogEvent(double timestamp, String level, String tag, byte[] encryptedMessage) {
		super(2, timestamp, level, tag, Base64.encodeToString(encryptedMessage, Base64.NO_WRAP));
	}
}
