/*
 * Stateless static helpers: string joining, stream and asset loading that returns null instead of
 * throwing, size and colour conversion, and the cache-age and track-url parsing the ad code relies
 * on.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Static helpers shared by the engine, the controllers and the views.
 */
public class Utils {
	/** A cached banner image older than this is downloaded again. */
	private static final long CACHE_TIMEOUT_MS = 24L * 60 * 60 * 1000;

	/**
	 * Each part goes through StringBuilder.append, so null becomes "null" and numbers print in
	 * Java's default form.
	 */
	public static String concatString(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	public static Bitmap convertStreamToBitmap(InputStream is) {
		// A null stream, or data that does not decode, gives null.
		return is == null ? null : BitmapFactory.decodeStream(is);
	}

	public static void closeStream(Closeable c) {
		if (c != null) {
			try {
				// Close failures are ignored, so this can run in finally blocks without hiding an
				// earlier exception.
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public static int dip2px(Context context, float dip) {
		// The + 0.5 rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** Cache file names start with their download time, yyyyMMddHHmmss (see AdViewController). */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			// The first 14 characters are the timestamp; anything older than CACHE_TIMEOUT_MS (24
			// hours, 86,400,000 ms) counts as stale.
			Date saved = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(fileName.substring(0, 14));
			return System.currentTimeMillis() - saved.getTime() > CACHE_TIMEOUT_MS;
		} catch (ParseException | IndexOutOfBoundsException e) {
			// A name that is too short or does not start with a timestamp counts as timed out, so
			// the file is downloaded again.
			return true;
		}
	}

	public static boolean isExists(Resources res, int resId) {
		try {
			// getResourceName throws for an unknown id, so its result is not needed.
			res.getResourceName(resId);
			return true;
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	public static Bitmap loadAssetsBitmap(Context context, String path) {
		InputStream is = loadAssetsInputStream(context, path);
		try {
			return convertStreamToBitmap(is);
		} finally {
			// Closes the asset even if decoding fails; a missing asset gives null.
			closeStream(is);
		}
	}

	public static InputStream loadAssetsInputStream(Context context, String path) {
		try {
			return context.getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static void setSuitableBitmap(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
	}

	/** opacity is the alpha, 0 (clear) to 255 (opaque), laid over the colour's RGB. */
	public static void setWindowBackgroundColor(Window window, int color, int opacity) {
		// Opacity 128 over red gives half-transparent red; the colour's own alpha is discarded.
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(opacity, Color.red(color), Color.green(color), Color.blue(color))));
	}

	/** Track urls arrive as one string, separated by white space; the list is refilled with them. */
	public static void splitTrackUrl(String urls, LinkedList<String> list) {
		list.clear();
		// Leading blanks, doubled spaces and newlines produce no empty entries, and a blank string
		// leaves the list empty.
		for (String url : urls.trim().split("\\s+")) {
			if (url.length() > 0) {
				list.add(url);
			}
		}
	}
}
