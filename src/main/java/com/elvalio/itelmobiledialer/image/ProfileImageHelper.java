package com.elvalio.itelmobiledialer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo no larger than needed: the bounds are read first, then the image at the largest
 * power-of-two reduction that still covers the requested size.
 */
public class ProfileImageHelper {
	private static final int MARK_LIMIT = 8 * 1024 * 1024;

	public static Bitmap decodeSampledBitmap(InputStream in, int reqWidth, int reqHeight) {
		BufferedInputStream stream = new BufferedInputStream(in);
		stream.mark(MARK_LIMIT);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);
		try {
			stream.reset();
		} catch (IOException e) {
			return null;
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeStream(stream, null, options);
	}
}
