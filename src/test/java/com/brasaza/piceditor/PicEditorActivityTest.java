/*
 * These Robolectric tests drive a PicEditorActivity built fresh before each test. Most pick a
 * generated photo through the Launch helpers, press the editor's buttons, and then inspect the
 * rlsave canvas: its background bitmap and its child layers in order. Colours are compared with a
 * per-channel tolerance, because the cropped photo is stored as JPEG. The Utils static fields set
 * by the editor, such as the scratch path and the album folder, are read back by the assertions.
 */
package com.brasaza.piceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brasaza.piceditor.touch.PhotoView;
import com.devsmart.android.ui.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicEditorActivityTest {
	/**
	 * The controller is kept so the recreate test can rebuild this same activity.
	 */
	private ActivityController<PicEditorActivity> controller;
	private PicEditorActivity editor;

	@Before
	public void start() {
		// setup drives the activity through create, start and resume, so the photo dialog the
		// editor opens is already showing when each test begins.
		controller = Robolectric.buildActivity(PicEditorActivity.class).setup();
		editor = controller.get();
	}

	/** A 400x300 photo, its left half red and its right half green. */
	private static void writePhoto(OutputStream out) throws Exception {
		// Its 4:3 shape differs from the canvas's, so the crop must trim the width.
		Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.GREEN);
		// Green fills the whole photo first; the clip then limits the red fill to columns 0..199.
		canvas.clipRect(0, 0, 200, 300);
		canvas.drawColor(Color.RED);
		// PNG is lossless, so the input colours are exact before the editor's JPEG step.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed here, which includes streams opened through the content resolver.
		out.close();
	}

	private Uri photoFile() throws Exception {
		// Each call makes a new, uniquely named file, so two picks in one test never share a
		// photo.
		File file = File.createTempFile("photo", ".png");
		writePhoto(new FileOutputStream(file));
		return Uri.fromFile(file);
	}

	private void openFromGallery(boolean crop) throws Exception {
		// The returned pick intent shows the gallery is asked for through ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, Launch.pickFromGallery(editor, photoFile(), crop).getAction());
		// This runs work posted to the main thread, such as layer creation, before any assertions.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup canvas() {
		return (ViewGroup) editor.findViewById(R.id.rlsave);
	}

	/**
	 * Children are collected in canvas order, so index 0 is the oldest matching layer. isInstance
	 * also matches subclasses.
	 */
	private List<View> layers(Class<?> type) {
		List<View> found = new ArrayList<View>();
		for (int i = 0; i < canvas().getChildCount(); i++) {
			if (type.isInstance(canvas().getChildAt(i))) {
				found.add(canvas().getChildAt(i));
			}
		}
		return found;
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	private static Bitmap image(View view) {
		// This assumes the view's background is a BitmapDrawable; a null background throws here.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	private static boolean near(int color, int expected) {
		// Alpha is not compared, and each colour channel may differ by up to 39.
		return Math.abs(Color.red(color) - Color.red(expected)) < 40
				&& Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	private static void touch(View view, int action, float x, float y) {
		// The coordinates are in the target view's own space, and dispatchTouchEvent lets a
		// ViewGroup route the event to a child under that point.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private HorizontalListView strip() {
		return (HorizontalListView) editor.findViewById(R.id.gridviewdeco);
	}

	/** Fills the strip with the button and taps its item with that asset path. */
	private void tapStripItem(int button, String item) {
		click(button);
		// The index comes from the editor's itemList, so the asset path must be in the strip's
		// current list or the index is -1.
		strip().performItemClick(null, editor.itemList.indexOf(item), 0);
	}

	@Test
	public void startOpensPhotoDialogAndToolsWaitForAPhoto() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Item 0 starts the camera and item 1 the gallery, as pickItem is used below.
		assertEquals(2, shadowOf(dialog).getItems().length);
		click(R.id.btnLoadStickerCute);
		assertEquals("You must take a photo before add sticker", ShadowToast.getTextOfLatestToast());
		click(R.id.btnSave);
		assertEquals("No photo to save", ShadowToast.getTextOfLatestToast());
		click(R.id.btnShare);
		assertEquals("No photo to share", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeAsksBeforeClosing() {
		click(R.id.btnHome);
		// The negative button leaves the editor open; the positive one closes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(editor.isFinishing());
		click(R.id.btnHome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void moreShowsAndHidesItsPanel() {
		click(R.id.btnMore);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.rlMore).getVisibility());
		click(R.id.btnMore);
		assertEquals(View.GONE, editor.findViewById(R.id.rlMore).getVisibility());
	}

	@Test
	public void galleryPhotoIsCroppedOntoCanvasWithFiveMirroredTiles() throws Exception {
		openFromGallery(true);
		assertEquals(5, layers(PhotoView.class).size());
		// The crop keeps the canvas's shape: the 400x300 photo's centred 266x300.
		Bitmap photo = image(canvas());
		// The crop height stays at 300 and the width shrinks to keep the canvas's width-to-height
		// ratio.
		assertEquals(Utils.width * 300 / Utils.height, photo.getWidth());
		assertEquals(300, photo.getHeight());
		// A tile is the photo's centred strip (red | green) and its mirror, with a white border.
		Bitmap tile = image(layers(PhotoView.class).get(0));
		int w = tile.getWidth();
		assertEquals(Utils.width, w);
		// Rows at w/2 and columns at eighths sample the middle of each half of the strip and of
		// its mirror.
		assertTrue(near(tile.getPixel(w / 8, w / 2), Color.RED));
		assertTrue(near(tile.getPixel(3 * w / 8, w / 2), Color.GREEN));
		assertTrue(near(tile.getPixel(5 * w / 8, w / 2), Color.GREEN));
		assertTrue(near(tile.getPixel(7 * w / 8, w / 2), Color.RED));
		assertEquals(Color.WHITE, tile.getPixel(1, w / 2));
	}

	@Test
	public void addMoreAddsATile() throws Exception {
		openFromGallery(true);
		// Each press adds one tile, taking the count from 5 to 6.
		click(R.id.btnAddMore);
		assertEquals(6, layers(PhotoView.class).size());
	}

	/** The device's media scanner, which Android asks to scan a file: Uri handed to the camera. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The method name and extras are ignored; whatever path arrives in arg is answered with a
		 * file: Uri for it.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void cameraWritesToScratchFileWhenStorageIsMounted() throws Exception {
		// The provider, storage state and Pictures folder are set up before a second editor is
		// built, so the camera path sees mounted storage.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
		editor = Robolectric.buildActivity(PicEditorActivity.class).setup().get();
		Intent camera = Launch.pickItem(editor, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With storage mounted, the camera writes straight to the scratch file rather than through
		// the provider.
		assertEquals(Uri.fromFile(new File(Utils.mOriginalPhotoPath)), output);
		writePhoto(new FileOutputStream(output.getPath()));
		// The result carries no data, so the editor must read the photo from the file the camera
		// wrote to.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		Launch.crop(editor, true);
		assertEquals(5, layers(PhotoView.class).size());
	}

	@Test
	public void cameraWritesThroughProviderWhenStorageIsNotMounted() throws Exception {
		// Robolectric's storage is not mounted by default, so the editor from start() hands the
		// camera the provider's Uri.
		Intent camera = Launch.pickItem(editor, 0);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
		// Writing through the resolver reaches openFile, which puts the bytes in tempphoto.jpg.
		writePhoto(editor.getContentResolver().openOutputStream(output));
		assertEquals(new File(editor.getFilesDir(), "tempphoto.jpg").getPath(), Utils.mOriginalPhotoPath);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		Launch.crop(editor, true);
		assertEquals(5, layers(PhotoView.class).size());
	}

	@Test
	public void cancelledCropKeepsTheCanvas() throws Exception {
		openFromGallery(true);
		Bitmap before = image(canvas());
		// This brings up the photo dialog again, so the next pick finds it as the latest dialog.
		click(R.id.btnCapture);
		openFromGallery(false);
		// A cancelled crop must leave the very same background bitmap and the five tiles from the
		// first pick in place.
		assertSame(before, image(canvas()));
		assertEquals(5, layers(PhotoView.class).size());
	}

	@Test
	public void cropFrameKeepsCanvasShapeAndStaysOnThePhotoWhenDragged() throws Exception {
		// The crop screen is started directly with the photo's path, without going through the
		// editor.
		Intent intent = new Intent().putExtra("image-path", photoFile().getPath());
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		View frame = ((ViewGroup) crop.findViewById(R.id.croparea)).getChildAt(0);
		touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
		// The huge move pushes the frame past the bottom-right corner, where it is clamped to the
		// photo's right and bottom edges.
		touch(frame, MotionEvent.ACTION_MOVE, 5000, 5000);
		crop.findViewById(R.id.btnCrop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap out = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("image-path"));
		assertEquals(Utils.width * 300 / Utils.height, out.getWidth());
		assertEquals(300, out.getHeight());
		// Dragged to the right edge: the frame holds photo columns 134..399, red up to 199.
		assertTrue(near(out.getPixel(20, 150), Color.RED));
		assertTrue(near(out.getPixel(out.getWidth() - 20, 150), Color.GREEN));
	}

	@Test
	public void textIsDrawnRecolouredAndTakenOff() throws Exception {
		openFromGallery(true);
		click(R.id.btnLoadTextFont);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.rltext).getVisibility());
		((EditText) editor.findViewById(R.id.edttext)).setText("Hi");
		// The first confirm adds a text layer, which the editor then looks up by the tag "text".
		click(R.id.imgok);
		View text = editor.getPhotoView("text");
		// With no colour chosen yet, the text is drawn in white.
		assertTrue(hasInk(image(text), Color.WHITE));
		ViewGroup colours = (ViewGroup) editor.findViewById(R.id.llcolor);
		// Colour views sit in colorList order; the layer is looked up again after the click.
		colours.getChildAt(editor.colorList.indexOf("#e53935")).performClick();
		assertTrue(hasInk(image(editor.getPhotoView("text")), Color.parseColor("#e53935")));
		((ViewGroup) editor.findViewById(R.id.llfont)).getChildAt(0).performClick();
		assertEquals("font/Sweetness.ttf", editor.kindfont);
		assertNotNull(editor.getPhotoView("text"));
		((EditText) editor.findViewById(R.id.edttext)).setText(" ");
		click(R.id.imgok);
		assertEquals(null, editor.getPhotoView("text"));
		assertEquals(-1, canvas().indexOfChild(text));
	}

	private static boolean hasInk(Bitmap bm, int color) {
		for (int x = 0; x < bm.getWidth(); x++) {
			for (int y = 0; y < bm.getHeight(); y++) {
				// Only fully opaque pixels count, so antialiased edges blended with transparency
				// cannot match.
				if (Color.alpha(bm.getPixel(x, y)) == 255 && near(bm.getPixel(x, y), color)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void changeColorLaysGradientOverPhoto() throws Exception {
		openFromGallery(true);
		// The filter list is reduced to one colour, so ChangeColor has only blue to lay down.
		editor.filterList.clear();
		editor.filterList.add("#0000ff");
		editor.ChangeColor();
		int pixel = image(canvas()).getPixel(5, 5);
		// The pixel at (5,5) lies in the red half. Blue over red at 75% gives red 255 x 0.25 = 64
		// and blue 255 x 0.75 = 191.
		assertTrue(near(pixel, Color.rgb(64, 0, 191)));
	}

	@Test
	public void frameIsLaidAtPhotoWidthAndTakenOff() throws Exception {
		openFromGallery(true);
		// A sticker asset laid as a frame adds one ImageView layer, scaled to the photo's width.
		editor.ApplyFrame("cutesticker/orange_square.png");
		List<View> frames = layers(ImageView.class);
		assertEquals(1, frames.size());
		Bitmap frame = ((BitmapDrawable) ((ImageView) frames.get(0)).getDrawable()).getBitmap();
		assertEquals(image(canvas()).getWidth(), frame.getWidth());
		// Applying frames_00000.png takes the frame layer off again.
		editor.ApplyFrame("frames/frames_00000.png");
		assertEquals(0, layers(ImageView.class).size());
	}

	@Test
	public void stickerStripsAddTheTappedSticker() throws Exception {
		openFromGallery(true);
		click(R.id.btnLoadTextSample);
		// The sample and alpha text strips each hold 2 items; the cute sticker strip holds 3.
		assertEquals(2, strip().getAdapter().getCount());
		click(R.id.btnLoadTextAlpha);
		assertEquals(2, strip().getAdapter().getCount());
		tapStripItem(R.id.btnLoadStickerCute, "cutesticker/pink_circle.png");
		assertEquals(3, strip().getAdapter().getCount());
		// The five tiles come first, so the new sticker is the sixth PhotoView.
		View sticker = layers(PhotoView.class).get(5);
		assertEquals("cutesticker", sticker.getTag());
		// The sticker is placed at (50,200) and sized to half the canvas width.
		assertEquals(50f, sticker.getTranslationX(), 0);
		assertEquals(200f, sticker.getTranslationY(), 0);
		assertEquals(Utils.width / 2, sticker.getLayoutParams().width);
	}

	/** Undoes the five tiles, then adds a sticker alone on the canvas. */
	private PhotoView loneSticker() throws Exception {
		openFromGallery(true);
		// Five undos remove the five tiles, leaving the sticker as the only layer.
		for (int i = 0; i < 5; i++) {
			click(R.id.btnDelete);
		}
		tapStripItem(R.id.btnLoadStickerCute, "cutesticker/pink_circle.png");
		// Layout runs here, giving the sticker a size so canvas touches can hit it.
		idle();
		return (PhotoView) layers(PhotoView.class).get(0);
	}

	@Test
	public void stickerControlsActOnTheTouchedSticker() throws Exception {
		PhotoView sticker = loneSticker();
		// The canvas point (130,280) lies 80 pixels right of and below the sticker's corner at
		// (50,200), so the touch reaches the sticker and selects it.
		touch(canvas(), MotionEvent.ACTION_DOWN, 130, 280);
		touch(canvas(), MotionEvent.ACTION_UP, 130, 280);
		// The single child is the shared selection border.
		assertEquals(1, sticker.getChildCount());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.rlstickercontrol).getVisibility());
		click(R.id.btnrotateright);
		click(R.id.btnzoomin);
		click(R.id.btnright);
		click(R.id.btndown);
		// One press of each button gives rotation 0+10, scale 1+0.1, x 50+10 and y 200+10.
		assertEquals(10f, sticker.getRotation(), 0.01);
		assertEquals(1.1f, sticker.getScaleX(), 0.01);
		assertEquals(60f, sticker.getTranslationX(), 0);
		assertEquals(210f, sticker.getTranslationY(), 0);
		// A touch on empty canvas drops the selection: the border leaves the sticker and its
		// controls hide.
		touch(canvas(), MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(0, sticker.getChildCount());
		assertEquals(View.GONE, editor.findViewById(R.id.rlstickercontrol).getVisibility());
		// (140,290) lies on the sticker at its new place (60,210), reselecting it so the delete
		// button acts on it.
		touch(canvas(), MotionEvent.ACTION_DOWN, 140, 290);
		click(R.id.btndeleteSticker);
		assertEquals(0, layers(PhotoView.class).size());
	}

	@Test
	public void fingersDragAndPinchASticker() throws Exception {
		PhotoView sticker = loneSticker();
		// The events go straight to the sticker, so raw and local coordinates match. The move from
		// (10,10) to (40,30) adds (30,20), taking the sticker from (50,200) to (80,220).
		touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sticker, MotionEvent.ACTION_MOVE, 40, 30);
		assertEquals(80f, sticker.getTranslationX(), 0.01);
		assertEquals(220f, sticker.getTranslationY(), 0.01);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10;
		at[1].x = 30;
		// The action carries pointer index 1 in its upper bits. Fingers at (10,0) and (30,0) set
		// spread 20 and angle 0.
		sticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[1].x = 10;
		at[1].y = 40;
		// Moving the second finger to (10,40) gives spread 40 and angle 90, so scale becomes 1 x
		// 40/20 = 2 and rotation 0 + 90 - 0 = 90.
		sticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(2f, sticker.getScaleX(), 0.01);
		assertEquals(90f, sticker.getRotation(), 0.01);
	}

	@Test
	public void drawingLeavesStrokesInThePenColour() throws Exception {
		openFromGallery(true);
		tapStripItem(R.id.btnLoadDrawing, "draw/red.png");
		// The drawing strip holds 4 colour items.
		assertEquals(4, editor.itemList.size());
		View drawing = layers(DrawingView.class).get(0);
		// Layout runs here so the drawing layer gets a size before it is touched and drawn.
		idle();
		touch(drawing, MotionEvent.ACTION_DOWN, 20, 20);
		touch(drawing, MotionEvent.ACTION_MOVE, 100, 20);
		Bitmap shown = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
		drawing.draw(new Canvas(shown));
		// (60,20) lies on the stroke from (20,20) to (100,20), while (60,60) is off it and stays
		// fully transparent.
		assertTrue(near(shown.getPixel(60, 20), Color.RED));
		assertEquals(0, shown.getPixel(60, 60));
		// An asset name that is not a colour ends in a toast, and the editor keeps running.
		editor.ApplyDraw("draw/notacolour.png");
		assertEquals("Couldn't add this color, please select other color.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void undoTakesOffTheNewestOverlayFirst() throws Exception {
		openFromGallery(true);
		tapStripItem(R.id.btnLoadStickerCute, "cutesticker/pink_circle.png");
		View sticker = layers(PhotoView.class).get(5);
		click(R.id.btnDelete);
		// Undo removes the newest layer first, so the sticker goes before any tile.
		assertEquals(-1, canvas().indexOfChild(sticker));
		for (int i = 0; i < 5; i++) {
			click(R.id.btnDelete);
		}
		assertEquals(0, canvas().getChildCount());
		click(R.id.btnDelete);
		// One more undo on an empty canvas only shows a toast.
		assertEquals("finish all!", ShadowToast.getTextOfLatestToast());
	}

	private void saveAndWait() throws Exception {
		click(R.id.btnSave);
		// Saving finishes off the main thread. This polls up to 100 times at 20 ms, idling the
		// looper so the posted toast can appear. It gives up silently, leaving the assertions to
		// catch a save that never finished.
		for (int i = 0; i < 100 && !"Save successful".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void saveWritesThePhotoAndOpensTheAlbum() throws Exception {
		openFromGallery(true);
		saveAndWait();
		String[] saved = new File(Utils.targetPath).list();
		assertEquals(1, saved.length);
		Bitmap photo = BitmapFactory.decodeFile(Utils.targetPath + File.separator + saved[0]);
		// The saved photo has the canvas's full size, not the cropped photo's.
		assertEquals(Utils.width, photo.getWidth());
		assertEquals(Utils.height, photo.getHeight());
		// The saved file is also recorded in MediaStore, with its path in the DATA column.
		assertEquals(Utils.targetPath + File.separator + saved[0], shadowOf(editor.getContentResolver())
				.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		Intent album = shadowOf(editor).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// Clearing the toast makes the second wait look for a new success toast instead of
		// returning at once.
		ShadowToast.reset();
		// Saved names include epoch milliseconds, so the pause gives the second file a different,
		// later name.
		Thread.sleep(2);
		saveAndWait();
		GridView grid = (GridView) Robolectric.buildActivity(AlbumActivity.class, album).setup().get()
				.findViewById(R.id.gridalbum);
		assertEquals(2, grid.getAdapter().getCount());
		// Newest first: the album's first item sorts after the first save's name.
		assertTrue(((String) grid.getAdapter().getItem(0)).compareTo(saved[0]) > 0);
	}

	@Test
	public void shareSendsTheCanvasAsJpeg() throws Exception {
		openFromGallery(true);
		click(R.id.btnShare);
		ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(new File(Utils.mOriginalPhotoPath)), stream);
		// The shared file is the scratch file, overwritten with the full-width canvas.
		assertEquals(Utils.width, BitmapFactory.decodeFile(stream.getPath()).getWidth());
	}

	@Test
	public void recreatedEditorStillTakesAPhoto() throws Exception {
		// recreate destroys the activity and builds a new instance, which must still set up its
		// canvas and take a photo.
		editor = controller.recreate().get();
		assertNotNull(editor.findViewById(R.id.rlsave));
		openFromGallery(true);
		assertEquals(5, layers(PhotoView.class).size());
	}
}
