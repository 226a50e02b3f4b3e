package com.lanviza.tracking.crashes;

import android.content.Context;

import com.lanviza.context.SessionContext;
import com.lanviza.events.Event;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.queue.EventQueue;
import com.lanviza.session.Session;
import com.lanviza.tracking.screenshots.Screenshot;
import com.lanviza.utils.Recorder;
import com.lanviza.utils.ThrowableUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Records crashes and logged exceptions of a session: an exception event (13) for each exception
 * the host app logs, and a crash event (14) when the app crashes during a session.
 */
public class CrashRecorder extends Recorder {

	private final SessionContext sessionContext;

	public CrashRecorder(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	/**
	 * Queues the exception's class, message and stack trace.
	 */
	@Override
	public void logException(Throwable exception) {
		Map<String, String> payload = new HashMap<>();
		payload.put("name", exception.getClass().getName());
		payload.put("message", exception.getMessage());
		payload.put("stackTrace", ThrowableUtils.getStackTrace(exception));
		sessionContext.getEventQueue().add(new Event(13, payload));
	}

	/**
	 * The crash event is written to the queue's cache dir with what is waiting, as the process may
	 * end; this session or the next run sends it. The screenshot taken at the crash goes to the
	 * session at once.
	 */
	@Override
	public void onCrash(Context context, Screenshot screenshot) {
		if (!sessionContext.isSessionActive()) {
			return;
		}
		Session session = sessionContext.getSession();
		if (screenshot != null && session.getEndpointClient() != null) {
			session.getEndpointClient().sendScreenshot(session.getToken(), screenshot.getTime(),
				screenshot.getData(), new HttpCallback());
		}
		EventQueue queue = sessionContext.getEventQueue();
		queue.add(new Event(14, Collections.<String, Object>emptyMap()));
		queue.onCrash();
	}
}
