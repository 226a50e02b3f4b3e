package com.lanviza.tracking.screenshots;

/**
 * One captured screenshot.
 */
public class Screenshot {
}
