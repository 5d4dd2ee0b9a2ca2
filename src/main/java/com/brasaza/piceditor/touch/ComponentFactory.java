package com.brasaza.piceditor.touch;

import android.content.Context;
import android.view.View;

public class ComponentFactory {
	/** Type 0 is a PhotoView, the canvas object for tiles, stickers and text. */
	public static View create(int type, Context context) {
		return type == 0 ? new PhotoView(context) : null;
	}
}
