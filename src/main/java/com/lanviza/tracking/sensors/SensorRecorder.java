package com.lanviza.tracking.sensors;

import com.lanviza.context.SessionContext;
import com.lanviza.utils.Recorder;

/**
 * Records sensor state of a session.
 */
public class SensorRecorder extends Recorder {

	private final SessionContext sessionContext;

	public SensorRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}
}
