/*
 * PhotoView keeps its placement in the View's own translation, scale and rotation. The button
 * methods step those values, and onTouchEvent sets them from gestures. setListener must run before
 * the first touch, because select uses the listener, the border, the sticker controls and the
 * panels it stores. A drag adds raw screen deltas between events, while a pinch is measured
 * against the spread, angle, scale and rotation captured when the second finger lands.
 */
package com.brasaza.piceditor.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A tile, sticker or text on the canvas. Its image is its background. A finger down selects it,
 * one finger drags it, two fingers scale and turn it.
 */
public class PhotoView extends RelativeLayout {
	public interface OnPhotoListener {
		void onModifyPhoto(PhotoView view);
	}

	private OnPhotoListener listener;
	private View[] panelsToHide;
	private RelativeLayout rlstickercontrol;
	private ImageView ivBoder;
	/**
	 * This is true only while lastX and lastY hold a position of a lone finger, so the first move
	 * after a pinch re-anchors instead of jumping.
	 */
	private boolean anchored;
	private float lastX, lastY, startSpread, startAngle, startScale, startRotation;

	public PhotoView(Context context) {
		super(context);
	}

	public void setListener(OnPhotoListener listener, RelativeLayout rlcontrol,
			RelativeLayout rltext, RelativeLayout rlMore, RelativeLayout rlstickercontrol,
			ImageView ivBoder, RelativeLayout otherPanel) {
		this.listener = listener;
		// Any of these may be null; select skips null entries.
		this.panelsToHide = new View[] { rlcontrol, rltext, rlMore, otherPanel };
		this.rlstickercontrol = rlstickercontrol;
		this.ivBoder = ivBoder;
	}

	public void setImage(Bitmap bm) {
		setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
	}

	public void setXY(int x, int y) {
		setTranslationX(x);
		setTranslationY(y);
	}

	public void RotateView(int degrees) {
		setRotation(getRotation() + degrees);
	}

	public void ZoomView(float step) {
		setScaleX(getScaleX() + step);
		setScaleY(getScaleY() + step);
	}

	public void MoveViewHorizontal(int px) {
		setTranslationX(getTranslationX() + px);
	}

	public void MoveViewVertical(int px) {
		setTranslationY(getTranslationY() + px);
	}

	private void select() {
		// One border view is shared by every PhotoView, so it is first detached from the
		// previously selected one. addView throws if the child still has a parent.
		if (ivBoder.getParent() != null) {
			((ViewGroup) ivBoder.getParent()).removeView(ivBoder);
		}
		addView(ivBoder);
		rlstickercontrol.setVisibility(View.VISIBLE);
		for (View panel : panelsToHide) {
			if (panel != null) {
				panel.setVisibility(View.GONE);
			}
		}
		listener.onModifyPhoto(this);
	}

	/** The two fingers' spread and angle, in the canvas's coordinates. */
	private float[] fingers(MotionEvent event) {
		float[] p = { event.getX(0), event.getY(0), event.getX(1), event.getY(1) };
		// getMatrix maps local points into the parent's space, including this view's own scale and
		// rotation. This keeps the spread comparable while the view grows. Example: fingers at
		// (10,0) and (30,0) give spread 20 and angle 0; fingers at (10,0) and (10,40) give 40 and
		// 90.
		getMatrix().mapPoints(p);
		return new float[] { (float) Math.hypot(p[2] - p[0], p[3] - p[1]),
				(float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])) };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			select();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			float[] start = fingers(event);
			startSpread = start[0];
			startAngle = start[1];
			startScale = getScaleX();
			startRotation = getRotation();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			anchored = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning here skips the re-anchor below while two fingers are down.
			if (event.getPointerCount() > 1) {
				float[] now = fingers(event);
				setScaleX(startScale * now[0] / startSpread);
				setScaleY(startScale * now[0] / startSpread);
				setRotation(startRotation + now[1] - startAngle);
				return true;
			}
			if (anchored) {
				// Raw coordinates are used because they do not move with the view. Local ones
				// would shift as the view translates under the finger.
				setTranslationX(getTranslationX() + event.getRawX() - lastX);
				setTranslationY(getTranslationY() + event.getRawY() - lastY);
			}
			break;
		}
		// Every single-pointer event, including down and up, refreshes the anchor for the next
		// move.
		if (event.getPointerCount() == 1) {
			anchored = true;
			lastX = event.getRawX();
			lastY = event.getRawY();
		}
		return true;
	}
}
