package com.lanviza.tracking.sensors.samplers;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;
import com.lanviza.utils.WindowUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Queues the touches of the last second: each second it makes sure the window of the activity in
 * front passes its touches by, then queues where a finger went down, in screen pixels.
 */
public class TouchTracker extends Sampler {

	/**
	 * Touches older than this are dropped, so none from a pause or a stopped session is queued.
	 */
	private static final long KEEP_MS = 1000;

	/**
	 * Each touch as {time, x, y}, shared by the windows passing them by.
	 */
	private static final List<long[]> touches = new ArrayList<>();

	private final EventQueue queue;

	public TouchTracker(EventQueue queue) {
		this.queue = queue;
	}

	@Override
	public void sample() {
		Activity activity = WindowUtils.getCurrentActivity();
		if (activity != null) {
			watch(activity.getWindow());
		}
		List<List<Long>> recent = new ArrayList<>();
		synchronized (touches) {
			dropOld();
			for (long[] touch : touches) {
				recent.add(Arrays.asList(touch[1], touch[2]));
			}
			touches.clear();
		}
		if (!recent.isEmpty()) {
			queue.add(new Event(31, Collections.singletonMap("touches", recent)));
		}
	}

	private static void dropOld() {
		long oldest = System.currentTimeMillis() - KEEP_MS;
		while (!touches.isEmpty() && touches.get(0)[0] < oldest) {
			touches.remove(0);
		}
	}

	/**
	 * Puts a callback in front of the window's own that notes each finger going down.
	 */
	private static void watch(Window window) {
		final Window.Callback callback = window.getCallback();
		if (callback == null || Proxy.isProxyClass(callback.getClass())
			&& Proxy.getInvocationHandler(callback) instanceof Watcher) {
			return;
		}
		window.setCallback((Window.Callback) Proxy.newProxyInstance(TouchTracker.class.getClassLoader(),
			new Class<?>[]{Window.Callback.class}, new Watcher(callback)));
	}

	private static class Watcher implements InvocationHandler {

		private final Window.Callback callback;

		Watcher(Window.Callback callback) {
			this.callback = callback;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("dispatchTouchEvent")) {
				MotionEvent event = (MotionEvent) args[0];
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					synchronized (touches) {
						dropOld();
						touches.add(new long[]{System.currentTimeMillis(), (long) event.getRawX(), (long) event.getRawY()});
					}
				}
			}
			try {
				return method.invoke(callback, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
