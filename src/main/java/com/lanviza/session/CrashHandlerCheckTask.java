package com.lanviza.session;

import com.lanviza.context.SessionContext;
import com.lanviza.tracking.crashes.CrashHandler;
import com.lanviza.utils.CrashFolders;

import java.util.TimerTask;

/**
 * Runs once after the hooks are installed and checks the crash handler is still in place: when the
 * host app has set its own since, the crash handler is installed again in front of it, with the
 * session's crash folder.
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
		if (sessionContext.isCrashHandlerInstalled()) {
			return;
		}
		SessionController.logDebug("Crash handler was replaced, installing it again");
		String token = sessionContext.getSession().getToken();
		String folder = CrashFolders.resolve(sessionContext.getFilesDir(), token);
		CrashHandler.install(controller, folder);
		CrashHandler.setCrashFolder(folder, token);
	}
}
