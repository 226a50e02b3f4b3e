/*
 * Registers one broadcast receiver for the screen turning on or off and the user unlocking, and
 * one content observer for every system setting, each turning what it hears into an event of type
 * 41 on the given queue. Both register methods store the context passed in, which stop and later
 * registrations use to unregister. Registering again first removes the previous receiver or
 * observer, so each register method leaves one live listener of its kind.
 */
package com.lanviza.tracking.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;

import java.util.Collections;

/**
 * Turns system broadcasts and content changes into events: the screen going on or off and the user
 * unlocking the device ({"broadcast": action}), and a changed system setting such as the
 * brightness or the volume ({"setting": name}).
 */
public class InteractionTracker {

	private Context context;

	private BroadcastReceiver receiver;

	private ContentObserver observer;

	/**
	 * The old receiver is unregistered before the context is replaced, because it was registered
	 * on the previous context.
	 */
	public synchronized void registerReceivers(Context context, final EventQueue queue) {
		unregisterReceiver();
		this.context = context;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				queue.add(new Event(41, Collections.singletonMap("broadcast", intent.getAction())));
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// From Android 13 a receiver registered at runtime must state whether other apps may send
		// to it; system broadcasts still reach a not-exported receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public synchronized void registerObservers(Context context, final EventQueue queue) {
		unregisterObserver();
		this.context = context;
		// Change callbacks run on the main thread through this handler.
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				// The uri can be null, and then the setting name is empty; otherwise its last
				// segment is the setting's name.
				String setting = uri == null ? "" : uri.getLastPathSegment();
				queue.add(new Event(41, Collections.singletonMap("setting", setting)));
			}
		};
		// Passing true also reports changes to each setting's own child uri under the system
		// settings uri.
		context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
	}

	public synchronized void stop() {
		unregisterReceiver();
		unregisterObserver();
	}

	/**
	 * This does nothing when nothing is registered, so stop can run twice.
	 */
	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void unregisterObserver() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}
}
