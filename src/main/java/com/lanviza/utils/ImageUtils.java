package com.lanviza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Encoding and decoding of the library's images: screenshots as PNG, icons from Base64 text.
 */
public class ImageUtils {

	/**
	 * The bitmap as PNG; null when it cannot be encoded.
	 */
	public static byte[] toBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? out.toByteArray() : null;
	}

	/**
	 * Null when the text is no whole image.
	 */
	public static Bitmap decodeBase64(Resources resources, String base64) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Null for a null bitmap.
	 */
	public static Drawable toScaledDrawable(Resources resources, Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, width, height, true));
	}
}
