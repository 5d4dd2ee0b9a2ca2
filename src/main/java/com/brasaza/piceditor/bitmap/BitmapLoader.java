/*
 * load and loadFromAsset only open a stream. decode reads the stream fully into memory, reads just
 * the image bounds, picks a sample size and then decodes again from the same bytes. An IOException
 * while opening or reading ends as a null result.
 */
package com.brasaza.piceditor.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasaza.piceditor.PicEditorActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images sampled down by powers of two, to no less than needed to fill size[0] x
 * size[1]. Returns null when the image cannot be read.
 */
public class BitmapLoader {
	public static Bitmap load(Context context, int[] size, String path) {
		try {
			return decode(new FileInputStream(path), size);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap loadFromAsset(Context context, int[] size, String assetPath) {
		try {
			return decode(context.getAssets().open(assetPath), size);
		} catch (IOException e) {
			return null;
		}
	}

	private static Bitmap decode(InputStream input, int[] size) throws IOException {
		// Buffering lets both decode passes read the same bytes, since the input stream cannot be
		// rewound for the second pass.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			PicEditorActivity.copyStream(input, bytes);
		} finally {
			// Closing in finally releases the stream even when copying throws.
			input.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Example: a 4000x3000 image with a 480x360 target steps the sample size to 2, 4 and then
		// 8 (giving 500x375). It stops there because 4000/16 = 250 is under 480.
		while (options.outWidth / (options.inSampleSize * 2) >= size[0]
				&& options.outHeight / (options.inSampleSize * 2) >= size[1]) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
