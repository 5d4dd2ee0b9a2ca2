package com.brasaza.piceditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brasaza.piceditor.bitmap.BitmapLoader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the photo at "image-path" to the canvas's shape. The frame starts as the largest one
 * centred on the photo and is dragged within it. Crop writes the framed part back to the same
 * path as a JPEG and returns RESULT_OK with "image-path"; cancel and back return RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
	private Bitmap bitmap;
	private String path;
	/** The crop frame, in the bitmap's pixels. */
	private RectF frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		path = getIntent().getStringExtra("image-path");
		bitmap = BitmapLoader.load(this, new int[] { Utils.width, Utils.height }, path);
		if (bitmap == null) {
			finish();
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w * Utils.height > h * Utils.width) {
			w = h * Utils.width / Utils.height;
		} else {
			h = w * Utils.height / Utils.width;
		}
		frame = new RectF(0, 0, w, h);
		frame.offset((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2);
		((FrameLayout) findViewById(R.id.croparea)).addView(new CropView(this));

		findViewById(R.id.btnCrop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				crop();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void crop() {
		Bitmap cropped = Bitmap.createBitmap(bitmap, Math.round(frame.left),
				Math.round(frame.top), Math.round(frame.width()), Math.round(frame.height()));
		try (FileOutputStream out = new FileOutputStream(path)) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (IOException e) {
		}
		finish();
	}

	/** Shows the photo fitted to the view with the frame over it; a drag moves the frame. */
	class CropView extends View {
		private final Matrix matrix = new Matrix();
		private final Paint paint = new Paint();
		private float lastX, lastY;

		CropView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Utils.convertDpToPixel(2, context));
			paint.setColor(Color.WHITE);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, matrix, null);
			RectF shown = new RectF();
			matrix.mapRect(shown, frame);
			canvas.drawRect(shown, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float scale = matrix.mapRadius(1f);
				float left = frame.left + (event.getX() - lastX) / scale;
				float top = frame.top + (event.getY() - lastY) / scale;
				frame.offsetTo(Math.max(0, Math.min(left, bitmap.getWidth() - frame.width())),
						Math.max(0, Math.min(top, bitmap.getHeight() - frame.height())));
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	}
}
