package com.brasaza.piceditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the editor: mvn -q test -Dtest=Launch [-Dphoto=image file]. With a photo it is picked
 * from the gallery and cropped as a user would; the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		PicEditorActivity editor = Robolectric.buildActivity(PicEditorActivity.class).setup().get();
		String photo = System.getProperty("photo");
		if (photo != null && !photo.isEmpty()) {
			pickFromGallery(editor, Uri.fromFile(new File(photo)), true);
		}
		System.out.println(screenshot(editor).getAbsolutePath());
	}

	/** Picks the photo in the editor's photo dialog as the gallery's result, then crops it or cancels. */
	static Intent pickFromGallery(PicEditorActivity editor, Uri photo, boolean ok) {
		Intent pick = pickItem(editor, 1);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		crop(editor, ok);
		return pick;
	}

	/** Taps that item in the editor's photo dialog and returns the intent it started. */
	static Intent pickItem(PicEditorActivity editor, int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(editor).getNextStartedActivityForResult().intent;
	}

	/** Starts the crop screen the editor asked for, presses crop or cancel, and hands back its result. */
	static void crop(PicEditorActivity editor, boolean ok) {
		Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		crop.findViewById(ok ? R.id.btnCrop : R.id.btnCancel).performClick();
		shadowOf(editor).receiveResult(intent, shadowOf(crop).getResultCode(),
				shadowOf(crop).getResultIntent());
	}

	static File screenshot(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bm));
		File out = new File("target/screen.png");
		try (FileOutputStream fo = new FileOutputStream(out)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		return out;
	}
}
