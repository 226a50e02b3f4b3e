package com.lanviza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageUtils {

	/**
	 * Null when the bitmap cannot be encoded.
	 */
	public static byte[] toBytes(Bitmap bitmap) {
		return null;
	}

	public static Bitmap decodeBase64(Resources resources, String base64) {
		return null;
	}

	public static Drawable toScaledDrawable(Resources resources, Bitmap bitmap, int width, int height) {
		return null;
	}
}
