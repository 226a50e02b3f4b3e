package com.lanviza.session;

import com.lanviza.platform.network.ApiClient;
import com.lanviza.platform.network.ApiClientFactory;

import java.util.Timer;

/**
 * The state of one recording session. It is valid from init until end or reset; while valid it has
 * a timer for its tasks. Its token and endpoint client stay after end, for the last events.
 */
public class Session {

	private String token;

	private String url;

	private long startTime;

	private long endTime;

	private boolean ended;

	private boolean dataConnected = true;

	private ApiClient endpointClient;

	private Timer timer;

	public Session() {
	}

	/**
	 * Keeps the start time and url of an ended session, so the controller can tell a session ran
	 * and start the next one; the copy itself is not valid.
	 */
	public Session(Session previous) {
		startTime = previous.startTime;
		endTime = previous.endTime;
		url = previous.url;
	}

	/**
	 * The server accepted the session: its token and the endpoint its events go to.
	 */
	public synchronized void init(String sessionToken, ApiClientFactory factory, String serverEndpoint) {
		token = sessionToken;
		endpointClient = factory.create(serverEndpoint);
		startTime = System.currentTimeMillis();
		endTime = 0;
		ended = false;
		timer = new Timer("lanviza-session", true);
	}

	public synchronized void end() {
		if (isValid()) {
			endTime = System.currentTimeMillis();
		}
		ended = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Back to no session, before a new start request.
	 */
	public synchronized void reset() {
		end();
		token = null;
		url = null;
		startTime = 0;
		endTime = 0;
		endpointClient = null;
		dataConnected = true;
	}

	public synchronized boolean isValid() {
		return token != null && !ended;
	}

	/**
	 * Epoch ms; 0 when no session has started.
	 */
	public synchronized long getStartTime() {
		return startTime;
	}

	/**
	 * In ms, up to now while valid or to the end after it.
	 */
	public synchronized long getDuration() {
		if (startTime == 0) {
			return 0;
		}
		return (isValid() ? System.currentTimeMillis() : endTime) - startTime;
	}

	public synchronized String getToken() {
		return token;
	}

	public synchronized String getUrl() {
		return url;
	}

	public synchronized void setUrl(String url) {
		this.url = url;
	}

	public synchronized boolean isDataConnected() {
		return dataConnected;
	}

	public synchronized void setDataConnected(boolean dataConnected) {
		this.dataConnected = dataConnected;
	}

	public synchronized ApiClient getEndpointClient() {
		return endpointClient;
	}

	/**
	 * Null when there is no valid session.
	 */
	public synchronized Timer getTimer() {
		return timer;
	}
}
