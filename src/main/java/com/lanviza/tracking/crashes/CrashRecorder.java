package com.lanviza.tracking.crashes;

import com.lanviza.context.SessionContext;
import com.lanviza.utils.Recorder;

/**
 * Records crashes and logged exceptions of a session.
 */
public class CrashRecorder extends Recorder {

	private final SessionContext sessionContext;

	public CrashRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}
}
