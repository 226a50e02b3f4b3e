package com.lanviza.tracking.general;

import android.util.Base64;

import com.lanviza.context.SessionContext;
import com.lanviza.events.Event;
import com.lanviza.utils.Recorder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Queues the metadata labels and the files the host app attaches to the session.
 */
public class GeneralRecorder extends Recorder {

	private final SessionContext sessionContext;

	public GeneralRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	@Override
	public void addMetadata(String label) {
		sessionContext.getEventQueue().add(new Event(8, Collections.singletonMap("label", label)));
	}

	/**
	 * The file goes with its name and its content as Base64; an unreadable file is skipped.
	 */
	@Override
	public void attachFile(File file) {
		byte[] content = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(content);
		} catch (IOException e) {
			return;
		}
		Map<String, String> payload = new HashMap<>();
		payload.put("name", file.getName());
		payload.put("content", Base64.encodeToString(content, Base64.NO_WRAP));
		sessionContext.getEventQueue().add(new Event(9, payload));
	}
}
