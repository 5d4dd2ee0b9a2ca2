package com.brasaza.piceditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Utils {
	/** The scratch photo file: camera output, gallery copy, crop input and share export. */
	public static String mOriginalPhotoPath;
	/** The album folder that saved photos go to. */
	public static String targetPath;
	/** The album folder's name under Pictures. */
	public static String FolderSaved = "PicEditor";
	public static int width;
	public static int height;
	public static int heightScreen;
	public static boolean isSave;

	private static final float TEXT_SIZE = 100f;

	public static int convertDpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** A bitmap just big enough for the text, drawn in that colour and typeface on a clear ground. */
	public static Bitmap convertStringtoBitmap(String text, int color, Typeface tf) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(tf);
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(color);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		Bitmap bm = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
				fm.descent - fm.ascent, Bitmap.Config.ARGB_8888);
		new Canvas(bm).drawText(text, 0, -fm.ascent, paint);
		return bm;
	}

	/** Sets the typeface on every TextView in the tree under v. */
	public static void overrideFonts(Context context, View v, Typeface tf) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				overrideFonts(context, vg.getChildAt(i), tf);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(tf);
		}
	}

	/** Takes every child with this tag off the view and releases its image. */
	public static void recycleImagesFromView(ViewGroup parent, String tag) {
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (tag.equals(child.getTag())) {
				parent.removeView(child);
				child.setBackgroundDrawable(null);
			}
		}
	}

	/** A new w x h bitmap of that config holding the source scaled to fill it. */
	public static Bitmap resizeImage(Bitmap src, int w, int h, Bitmap.Config config,
			boolean filter) {
		Bitmap bm = Bitmap.createBitmap(w, h, config);
		new Canvas(bm).drawBitmap(src, null, new Rect(0, 0, w, h),
				filter ? new Paint(Paint.FILTER_BITMAP_FLAG) : null);
		return bm;
	}
}
