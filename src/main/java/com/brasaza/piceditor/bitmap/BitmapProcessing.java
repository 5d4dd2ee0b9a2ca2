package com.brasaza.piceditor.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapProcessing {
	/** A mutable ARGB_8888 copy. */
	public static Bitmap copybitmap(Bitmap src) {
		return src.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** A new bitmap mirrored along the axes asked for. */
	public static Bitmap flip(Bitmap src, boolean horizontal, boolean vertical) {
		Matrix matrix = new Matrix();
		matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	/**
	 * A new bitmap: the photo under a top-to-bottom gradient from fromColor to toColor, which
	 * covers it by amount percent.
	 */
	public static Bitmap makeGradient(Bitmap src, int fromColor, int toColor, int amount) {
		Bitmap bm = copybitmap(src);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, bm.getHeight(), fromColor, toColor,
				Shader.TileMode.CLAMP));
		paint.setAlpha(amount * 255 / 100);
		new Canvas(bm).drawPaint(paint);
		return bm;
	}
}
