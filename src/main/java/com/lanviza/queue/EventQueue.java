package com.lanviza.queue;

import com.lanviza.events.Event;
import com.lanviza.events.StatusEvent;
import com.lanviza.library.http.HttpCallback;
import com.lanviza.platform.network.ApiClient;
import com.lanviza.session.Session;
import com.lanviza.settings.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Buffers events and sends them in batches to the session it is bound to, on flush and every
 * SEND_INTERVAL ms while enabled. Offline, and on a crash, it keeps them in a file in the cache
 * dir; the next enabled session sends them. Events added while unbound wait for the next session.
 */
public class EventQueue {

	static final long SEND_INTERVAL = 5000;

	private static final String CACHE_FILE = "lanviza-events.json";

	private final List<Event> events = new ArrayList<>();

	/**
	 * Events already written out but not yet delivered: from the cache file or a failed send.
	 */
	private JSONArray unsent = new JSONArray();

	private Session session;

	private ApiClient client;

	private Settings settings;

	private String cacheDir;

	private boolean enabled;

	private boolean offline;

	private Timer timer;

	public synchronized void add(Event event) {
		events.add(event);
		if (offline) {
			persist();
		}
	}

	public void addStatus(int status) {
		add(new StatusEvent(status));
	}

	public void addEvent(int type, String key, String value) {
		add(new Event(type, Collections.singletonMap(key, value)));
	}

	public synchronized void setSession(Session session) {
		this.session = session;
	}

	public synchronized void setEndpointClient(ApiClient client) {
		this.client = client;
	}

	public synchronized void setSettings(Settings settings) {
		this.settings = settings;
	}

	/**
	 * Takes over the events a previous run left in this dir.
	 */
	public synchronized void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
		File file = cacheFile();
		if (file != null && file.exists()) {
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				byte[] data = new byte[(int) file.length()];
				in.readFully(data);
				// the file holds all that is unsent, including what this queue still keeps
				unsent = new JSONArray(new String(data, "UTF-8"));
			} catch (IOException | JSONException e) {
				// an unreadable cache is dropped
			}
			file.delete();
		}
	}

	/**
	 * Leaves offline mode and starts the send timer.
	 */
	public synchronized void enable() {
		enabled = true;
		offline = false;
		if (timer == null) {
			timer = new Timer("lanviza-queue", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					flush();
				}
			}, SEND_INTERVAL, SEND_INTERVAL);
		}
	}

	/**
	 * From now until enable, events are kept in the cache dir.
	 */
	public synchronized void setOffline() {
		offline = true;
		persist();
	}

	/**
	 * Sends every waiting event to the bound session, even one that just ended; offline, writes
	 * them to the cache dir.
	 */
	public synchronized void flush() {
		if (offline) {
			persist();
			return;
		}
		if (!enabled || client == null || session == null || session.getToken() == null) {
			return;
		}
		final JSONArray batch = unsent;
		unsent = new JSONArray();
		moveEvents(batch, session.getStartTime());
		if (batch.length() == 0) {
			return;
		}
		File file = cacheFile();
		if (file != null) {
			file.delete();
		}
		client.sendEvents(session.getToken(), batch.toString(), new HttpCallback() {
			@Override
			public void onFailure(Throwable error, String response) {
				synchronized (EventQueue.this) {
					for (int i = 0; i < batch.length(); i++) {
						unsent.put(batch.opt(i));
					}
				}
			}
		});
	}

	/**
	 * Sends what is waiting to the session, then unbinds: later events wait for the next session.
	 */
	public synchronized void stop() {
		flush();
		enabled = false;
		session = null;
		client = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The process may end: what is waiting goes to the cache dir for the next run.
	 */
	public synchronized void onCrash() {
		persist();
	}

	private void moveEvents(JSONArray into, long sessionStartTime) {
		for (Event event : events) {
			try {
				into.put(event.toJson(sessionStartTime));
			} catch (JSONException e) {
				// an event that cannot be written is dropped
			}
		}
		events.clear();
	}

	private void persist() {
		boolean bound = session != null && session.getToken() != null;
		moveEvents(unsent, bound ? session.getStartTime() : System.currentTimeMillis());
		File file = cacheFile();
		if (file == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(unsent.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			// kept in memory only
		}
	}

	private File cacheFile() {
		return cacheDir == null ? null : new File(cacheDir, CACHE_FILE);
	}
}
