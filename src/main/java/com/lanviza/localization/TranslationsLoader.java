/*
 * Creates a new Translations on each call to load.
 */
package com.lanviza.localization;

import android.content.Context;

public class TranslationsLoader {

	public static Translations load(Context context) {
		return new Translations();
	}
}
