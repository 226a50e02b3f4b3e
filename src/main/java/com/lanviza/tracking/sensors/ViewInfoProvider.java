package com.lanviza.tracking.sensors;

/**
 * Gives the ids of the views on screen, for the session metadata.
 */
public class ViewInfoProvider {

	/**
	 * Comma-separated view ids; empty when none are known.
	 */
	public String getViewIds() {
		return "";
	}
}
