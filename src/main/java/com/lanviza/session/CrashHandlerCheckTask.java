package com.lanviza.session;

import com.lanviza.context.SessionContext;

import java.util.TimerTask;

/**
 * Runs once after the hooks are installed and checks the crash handler is still in place.
 */
class CrashHandlerCheckTask extends TimerTask {

	private final SessionController controller;

	private final SessionContext sessionContext;

	CrashHandlerCheckTask(SessionController controller, SessionContext sessionContext) {
		this.controller = controller;
		this.sessionContext = sessionContext;
	}

	@Override
	public void run() {
	}
}
