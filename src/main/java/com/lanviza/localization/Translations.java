package com.lanviza.localization;

/**
 * Translates the built-in English texts of the feedback screen.
 */
public class Translations {

	public String translate(String text) {
		return text;
	}
}
