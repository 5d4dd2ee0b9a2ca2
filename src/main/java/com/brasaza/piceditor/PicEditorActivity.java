/*
 * Runs a photo-mirror editor: the user picks or shoots a photo, crops it in CropImageActivity, and
 * the result becomes the background of the canvas layout rlsave. From that photo,
 * CreateBitmapMirror builds a square tile from a centred strip and a flipped copy of it, and
 * AddImage scatters randomly sized, placed and rotated copies of the tile over the canvas as
 * PhotoView overlays. Toolbar buttons add stickers, alphabet images, drawings and typed text with
 * a chosen colour and font. Every added overlay is appended to listImage, which the delete button
 * pops as an undo history. The selected overlay is whichever PhotoView currently holds the shared
 * border view ivBoder, and the move, rotate, zoom and delete buttons act on that one. Save and
 * share render rlsave's drawing cache to a JPEG.
 */
package com.brasaza.piceditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;
import com.brasaza.piceditor.bitmap.BitmapLoader;
import com.brasaza.piceditor.bitmap.BitmapProcessing;
import com.brasaza.piceditor.touch.ComponentFactory;
import com.brasaza.piceditor.touch.PhotoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Passes itself as the listener to every PhotoView it creates through setListener, together with
 * the panels that the overlay may show or hide.
 */
public class PicEditorActivity extends Activity implements
		PhotoView.OnPhotoListener {
	/**
	 * Panel of extra tools toggled by btnMore; most other actions hide it.
	 */
	private RelativeLayout rlMore;
	/**
	 * Horizontally scrolling toolbar that btnnextcontrol advances in 100 px steps.
	 */
	private HorizontalScrollView hsvcontrol;
	/**
	 * Text entry panel, opened by the text button and closed by imgok or a swatch or font tap.
	 */
	private RelativeLayout rltext;
	/**
	 * Last trimmed text confirmed in the text panel; empty means there is no text overlay. It
	 * prefills edttext and is re-rendered whenever a colour or font is tapped. Loading a new photo
	 * does not reset it.
	 */
	private String textContent = "";
	private ImageView imgok;
	private EditText edttext;
	private LinearLayout llcolor;
	private LinearLayout llfont;

	private ImageView btnnextcontrol;
	/**
	 * Cropped photo scaled to the canvas size; null until the first crop result, and while null
	 * most toolbar buttons only show a toast.
	 */
	private Bitmap bmOriginal;
	/**
	 * Square tile, Utils.width on each side, built by CreateBitmapMirror; AddImage copies it for
	 * every scattered overlay.
	 */
	private Bitmap bmMirror;
	/**
	 * Request codes for startActivityForResult; the share chooser separately uses 6.
	 */
	private static final int PICK_FROM_CAMERA = 1;

	private static final int CROP_IMAGE = 2;
	private static final int PICK_FROM_FILE = 3;
	/**
	 * Ordered history of overlay views added to rlsave. pressBack removes the last one, and
	 * removeList and getPhotoView search it by tag.
	 */
	private ArrayList<View> listImage;

	private InterstitialAd interstitial;
	/**
	 * A single border view shared by all overlays. A view can have only one parent, so it marks
	 * exactly one PhotoView as selected at a time.
	 */
	private ImageView ivBoder;
	/**
	 * Picker strip whose adapter is replaced by each Load* method; its items come from itemList.
	 */
	private HorizontalListView gridviewdeco;
	/**
	 * Asset paths, each including its folder prefix, shown in gridviewdeco. All three adapter
	 * classes read and fill this one list, and each Load* method clears it first.
	 */
	public ArrayList<String> itemList;
	/**
	 * Set to half the screen width near the end of Load. It is the width given to stickers, and
	 * twice this value caps the width of a text overlay.
	 */
	private int widthIcon;
	/**
	 * Thumbnail bound in pixels (70dp) used by the adapters when decoding picker icons.
	 */
	public int heightIcon;
	/**
	 * rlcontrol holds the hint text and picker strip, rlsave is the canvas that is saved, and
	 * rlstickercontrol holds the move, rotate, zoom and delete buttons.
	 */
	private RelativeLayout rlcontrol;
	private RelativeLayout rlsave;
	private RelativeLayout rlstickercontrol;
	private TextView tvthongbao;
	/**
	 * Asset family currently shown in the picker: "cutesticker", "stickertext", "alphatext" or
	 * "draw", or "" after a reset. onItemClick routes taps by this value.
	 */
	public String kindeffect;
	/**
	 * Colour string and font asset path last chosen for text; "" means unset, and the text
	 * renderers then fall back to white and Sweetness.ttf.
	 */
	public String kindcolor;
	public String kindfont;
	/**
	 * Loading dialog shown by SaveImage while the canvas is being written.
	 */
	private Dialog progressDialog = null;
	
	/**
	 * Colour strings from R.array.filter_array; ChangeColor picks gradient endpoints from it.
	 */
	public ArrayList<String> filterList;
	/**
	 * Colour strings from R.array.color_array; setColor builds one swatch per entry.
	 */
	public ArrayList<String> colorList;
	
	/**
	 * Defers all view setup to Load once the activity is created.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		// Class.forName initialises AsyncTask on the main thread before any SaveImage is created;
		// any failure is ignored.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		super.onCreate(savedInstanceState);
		try {
			// Requests a collection before Load decodes full-screen bitmaps; any exception is
			// ignored.
			System.gc();
		} catch (Exception ex) {
		}
		Load();
	}
	/**
	 * Sweetness font applied to every text view under rlmainroot by Utils.overrideFonts.
	 */
	private Typeface tf;

	/**
	 * Inflates the layout, derives the shared paths and screen sizes in Utils, wires every button,
	 * and builds the colour and font panels. Click handlers refer to fields such as rlcontrol and
	 * rlsave that are assigned further down. This works only because no click can arrive before
	 * Load returns, so every field must be assigned before Load ends.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void Load() {
		setContentView(R.layout.activity_piceditor);
		bannerAds();
		File tmpfile = null;

		// When external storage is mounted, the temp photo lives at Pictures/tempphoto.jpg on
		// external storage; otherwise it goes in the app's private files directory.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				tmpfile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures", "tempphoto.jpg");
			} catch (Exception ex) {
				tmpfile = new File(Environment.getExternalStorageDirectory(),
						"tempphoto.jpg");

			}
		} else {
			tmpfile = new File(getFilesDir(), "tempphoto.jpg");
		}
		// This single path serves as the camera output, the copy target for a gallery pick, the
		// crop input and the share output, so each of these overwrites the others.
		Utils.mOriginalPhotoPath = tmpfile.getAbsolutePath();

		// Album folder that saveImage writes into; the same mounted or private choice applies as
		// for the temp photo.
		File albumFolder = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				albumFolder = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures" + File.separator
						+ Utils.FolderSaved);
			} catch (Exception ex) {
				albumFolder = new File(Environment.getExternalStorageDirectory()
						+ File.separator + Utils.FolderSaved);
			}
		} else {
			albumFolder = new File(getFilesDir() + File.separator
					+ Utils.FolderSaved);
		}
		Utils.targetPath = albumFolder.getAbsolutePath();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Reserves 110dp of the screen height for the toolbars; rlsave is sized Utils.width by
		// this height. Example: on a 1920 px tall screen at density 3, 110dp is 330 px, giving a
		// canvas height of 1590.
		Utils.height = dm.heightPixels - Utils.convertDpToPixel(110, this);
		Utils.heightScreen = dm.heightPixels;
		Utils.width = dm.widthPixels;

		loadListFilters();
		loadListColors();
		
		heightIcon = Utils.convertDpToPixel(70, this);
		listImage = new ArrayList<View>();
		itemList = new ArrayList<String>();
		hsvcontrol = (HorizontalScrollView) findViewById(R.id.hsvcontrol);
		btnnextcontrol = (ImageView) findViewById(R.id.btnnextcontrol);
		rlMore = (RelativeLayout) findViewById(R.id.rlMore);
		btnnextcontrol.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Scrolls 100 px further while more than 100 px of content remains past the
				// visible edge, and otherwise jumps to the end. Example: with scrollX 200, width
				// 720 and content 1200, 200+720+100=1020 is less than 1200, so it scrolls to 300.
				// With content 1000 it scrolls to 1000, which the view clamps to its maximum.
				if (hsvcontrol.getScrollX() + hsvcontrol.getWidth() + 100 < hsvcontrol
						.getChildAt(0).getMeasuredWidth()) {
					hsvcontrol.smoothScrollTo(hsvcontrol.getScrollX() + 100, 0);
				} else {
					hsvcontrol
							.smoothScrollTo(
									hsvcontrol.getChildAt(0).getMeasuredWidth(),
									0);
				}
			}
		});
		// Deselects any overlay, hides the other panels and toggles the extra-tools panel.
		ImageView btnMore = (ImageView) findViewById(R.id.btnMore);
		btnMore.bringToFront();
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RemoveBoder();
				rlcontrol.setVisibility(View.GONE);
				rltext.setVisibility(View.GONE);
				rlstickercontrol.setVisibility(View.GONE);
				if (rlMore.getVisibility() == View.VISIBLE) {
					rlMore.setVisibility(View.GONE);
				} else {
					rlMore.setVisibility(View.VISIBLE);
				}

			}
		});
		// Asks for confirmation; only the positive button finishes the activity.
		ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
		btnHome.bringToFront();
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							finish();

							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(
						PicEditorActivity.this);
				builder.setMessage("Do you want to back to home?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();

			}
		});
		// Opens the camera-or-gallery chooser; showDialogClick ignores the tap while the chooser
		// is already showing.
		ImageView btnCapture = (ImageView) findViewById(R.id.btnCapture);
		btnCapture.bringToFront();
		btnCapture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogClick();
			}
		});

		// Shows the hint panel and fills the picker with cute stickers; taps on an item then go to
		// ApplySticker.
		ImageView btnLoadStickerCute = (ImageView) findViewById(R.id.btnLoadStickerCute);
		btnLoadStickerCute.bringToFront();
		btnLoadStickerCute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before add sticker",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.VISIBLE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					tvthongbao
							.setText("Cute Sticker - Using two fingers to zoom Sticker");
					LoadCuteSticker();
				}
			}
		});
		ImageView btnDraw = (ImageView) findViewById(R.id.btnLoadDrawing);
		btnDraw.bringToFront();
		btnDraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before add draw",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.VISIBLE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					tvthongbao.setText("Draw - Using finger to draw");
					LoadDraw();
				}
			}
		});
		
		// Adds one more random mirror tile to the canvas.
		ImageView btnAddMore = (ImageView) findViewById(R.id.btnAddMore);
		btnAddMore.bringToFront();
		btnAddMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before change color",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					AddImage();
				}

			}
		});

		// Acts as an undo: pressBack removes the most recently added overlay.
		ImageView btnBack = (ImageView) findViewById(R.id.btnDelete);
		btnBack.bringToFront();
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(
							getApplicationContext(),
							"You must take a photo before delete something",
							Toast.LENGTH_SHORT).show();
				} else {
					RemoveBoder();
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					rlstickercontrol.setVisibility(View.GONE);
					pressBack();
				}

			}
		});
		// Saving runs through SaveImage so that a loading dialog is shown around the write.
		ImageView btnSave = (ImageView) findViewById(R.id.btnSave);
		btnSave.bringToFront();
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(), "No photo to save",
							Toast.LENGTH_SHORT).show();
				} else {
					RemoveBoder();
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					new SaveImage().execute();

				}

			}
		});
		ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.bringToFront();
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(),
							"No photo to share", Toast.LENGTH_SHORT).show();
				} else {
					RemoveBoder();
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.GONE);
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					// saveImageTmp overwrites the temp photo path with the rendered canvas and
					// returns "" on failure.
					String filename = saveImageTmp();
					if (filename == "") {
						Toast.makeText(getApplicationContext(),
								"Couldn't share photo, error",
								Toast.LENGTH_SHORT).show();

					} else {
						File file = new File(filename);
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/jpeg");
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

						// The chooser uses request code 6. onActivityResult admits this code
						// whatever the result, but its switch has no case for 6, so returning from
						// the share does nothing.
						startActivityForResult(
								Intent.createChooser(share, "Share photo"), 6);
					}
				}
			}
		});

		ImageView btnLoadTextFont = (ImageView) findViewById(R.id.btnLoadTextFont);
		btnLoadTextFont.bringToFront();
		btnLoadTextFont.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before add text",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontrol.setVisibility(View.GONE);
					rltext.setVisibility(View.VISIBLE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					// Prefills the editor with the current text so that confirming again replaces
					// the existing text overlay.
					edttext.setText(textContent);
				}
			}
		});

		ImageView btnLoadTextSample = (ImageView) findViewById(R.id.btnLoadTextSample);
		btnLoadTextSample.bringToFront();
		btnLoadTextSample.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before add text",
							Toast.LENGTH_SHORT).show();
				} else {
					// Text samples are image assets handled like stickers, tagged "stickertext" by
					// ApplySticker.
					tvthongbao
							.setText("Text - Using 2 fingers to zoom text");
					rlcontrol.setVisibility(View.VISIBLE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					LoadTextSample();
				}
			}
		});
		ImageView btnLoadTextAlpha = (ImageView) findViewById(R.id.btnLoadTextAlpha);
		btnLoadTextAlpha.bringToFront();
		btnLoadTextAlpha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmOriginal == null) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before add alphabet",
							Toast.LENGTH_SHORT).show();
				} else {
					// Alphabet images are loaded from the alphatext asset folder and tagged
					// "alphatext".
					tvthongbao
							.setText("Alphabet - Using 2 fingers to zoom text");
					rlcontrol.setVisibility(View.VISIBLE);
					rltext.setVisibility(View.GONE);
					RemoveBoder();
					rlstickercontrol.setVisibility(View.GONE);
					rlMore.setVisibility(View.GONE);
					LoadAlpha();
				}
			}
		});

		// Each of the following buttons acts only on the selected overlay, the one holding
		// ivBoder. If no overlay is selected, they do nothing.
		ImageView btnrotateleft = (ImageView) findViewById(R.id.btnrotateleft);
		btnrotateleft.bringToFront();
		btnrotateleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RotateLeftSticker();
			}
		});

		ImageView btnrotateright = (ImageView) findViewById(R.id.btnrotateright);
		btnrotateright.bringToFront();
		btnrotateright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RotateRightSticker();
			}
		});
		ImageView btnzoomin = (ImageView) findViewById(R.id.btnzoomin);
		btnzoomin.bringToFront();
		btnzoomin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZoomInSticker();
			}
		});
		ImageView btnzoomout = (ImageView) findViewById(R.id.btnzoomout);
		btnzoomout.bringToFront();
		btnzoomout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZoomOutSticker();
			}
		});
		ImageView btnleft = (ImageView) findViewById(R.id.btnleft);
		btnleft.bringToFront();
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoveLeftSticker();
			}
		});
		ImageView btnright = (ImageView) findViewById(R.id.btnright);
		btnright.bringToFront();
		btnright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoveRightSticker();
			}
		});
		ImageView btnup = (ImageView) findViewById(R.id.btnup);
		btnup.bringToFront();
		btnup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoveUpSticker();
			}
		});
		ImageView btndown = (ImageView) findViewById(R.id.btndown);
		btndown.bringToFront();
		btndown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoveDownSticker();
			}
		});
		ImageView btndeleteSticker = (ImageView) findViewById(R.id.btndeleteSticker);
		btndeleteSticker.bringToFront();
		btndeleteSticker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteSticker();
			}
		});

		kindeffect = "";
		kindcolor = "";
		kindfont = "";

		// FIT_XY with MATCH_PARENT stretches the border over whatever PhotoView it is added to,
		// whatever that overlay's size.
		ivBoder = new ImageView(this);

		ivBoder.setImageResource(R.drawable.bodertmp);

		ivBoder.setScaleType(ScaleType.FIT_XY);
		LayoutParams ivBoderlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ivBoder.setLayoutParams(ivBoderlp);

		rlstickercontrol = (RelativeLayout) findViewById(R.id.rlstickercontrol);

		kindeffect = "";
		kindcolor = "";
		kindfont = "";
		rltext = (RelativeLayout) findViewById(R.id.rltext);
		imgok = (ImageView) findViewById(R.id.imgok);
		edttext = (EditText) findViewById(R.id.edttext);
		llcolor = (LinearLayout) findViewById(R.id.llcolor);
		llfont = (LinearLayout) findViewById(R.id.llfont);
		// Confirms the typed text. It renders the text to a bitmap with the current font and
		// colour and creates or updates the single overlay tagged "text".
		imgok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rltext.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttext.getWindowToken(), 0);

				// A blank entry deletes the text overlay: it drops the overlay from the history
				// and recycles it from the canvas via Utils.recycleImagesFromView.
				textContent = edttext.getText().toString().trim();
				if (textContent.isEmpty()) {
					removeList("text");
					Utils.recycleImagesFromView(rlsave, "text");
				} else {
					if (kindfont.equals("")) {
						kindfont = "font/Sweetness.ttf";
					}
					if (kindcolor.equals("")) {
						kindcolor = "#ffffff";
					}
					Typeface tf = Typeface.createFromAsset(getAssets(),
							kindfont);
					Bitmap btmp = Utils.convertStringtoBitmap(textContent,
							Color.parseColor(kindcolor), tf);
					// An existing text overlay is reused. removeList followed by add moves it to
					// the end of listImage, so undo removes it first.
					PhotoView imageView = getPhotoView("text");
					removeList("text");
					if (imageView == null) {
						imageView = ((PhotoView) ComponentFactory.create(
								0, PicEditorActivity.this));
						imageView.setListener(PicEditorActivity.this, rlcontrol,
								rltext, rlMore, rlstickercontrol, ivBoder, null);
						// Text wider than twice widthIcon (the full screen width) is shrunk to
						// that width, keeping its aspect ratio. Example: widthIcon 540 and a
						// 1500x200 bitmap give 1080 by 1080*200/1500 = 144. Narrower text keeps
						// its natural size.
						if (btmp.getWidth() > widthIcon * 2) {
							LayoutParams params = new LayoutParams(
									widthIcon * 2, widthIcon * 2
											* btmp.getHeight()
											/ btmp.getWidth());
							imageView.setLayoutParams(params);
						} else {
							LayoutParams params = new LayoutParams(
									btmp.getWidth(), btmp.getHeight());
							imageView.setLayoutParams(params);
						}

						// New text starts at (50,150), and the "text" tag is how later edits find
						// it.
						imageView.setXY(50, 150);
						imageView.setTag("text");
						rlsave.addView(imageView);
					} else {
						if (btmp.getWidth() > widthIcon * 2) {
							LayoutParams params = new LayoutParams(
									widthIcon * 2, widthIcon * 2
											* btmp.getHeight()
											/ btmp.getWidth());
							imageView.setLayoutParams(params);
						} else {
							LayoutParams params = new LayoutParams(
									btmp.getWidth(), btmp.getHeight());
							imageView.setLayoutParams(params);
						}
					}
					imageView.setImage(btmp);
					listImage.add(imageView);

					// Moves the border to the text overlay so the sticker controls act on it.
					RemoveBoder();
					AddBoder(imageView);
				}
			}

		});
		// Example: a 1080 px wide screen gives widthIcon 540. The text-confirm handler above reads
		// this only at click time, after this line has run.
		widthIcon = Utils.width / 2;
		rlsave = (RelativeLayout) findViewById(R.id.rlsave);
		LayoutParams canvasParams = new LayoutParams(Utils.width, Utils.height);
		canvasParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlsave.setLayoutParams(canvasParams);
		// Touching bare canvas hides the keyboard, deselects everything and closes the panels.
		// Returning false leaves the event unconsumed.
		rlsave.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttext.getWindowToken(), 0);

				RemoveBoder();
				rlcontrol.setVisibility(View.GONE);
				rltext.setVisibility(View.GONE);
				rlstickercontrol.setVisibility(View.GONE);
				return false;
			}
		});
		rlcontrol = (RelativeLayout) findViewById(R.id.rlcontrol);
		rlcontrol.bringToFront();
		tvthongbao = (TextView) findViewById(R.id.tvthongbao);

		rlcontrol.setVisibility(View.GONE);

		gridviewdeco = (HorizontalListView) findViewById(R.id.gridviewdeco);
		gridviewdeco.bringToFront();
		gridviewdeco.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (kindeffect.equals("cutesticker")
						|| kindeffect.equals("stickertext")
						|| kindeffect.equals("alphatext")) {
					ApplySticker(itemList.get(position));
				} else if (kindeffect.equals("draw")) {
					rlcontrol.setVisibility(View.GONE);
					ApplyDraw(itemList.get(position));
				}
			}
		});
		RelativeLayout rlmainroot = (RelativeLayout) findViewById(R.id.rlmainroot);

		tf = Typeface.createFromAsset(getAssets(), "font/Sweetness.ttf");
		Utils.overrideFonts(this, rlmainroot, tf);
		
		// Shows the view/edit.jpg asset as the canvas background until a photo has been cropped.
		rlsave.setBackgroundDrawable(new BitmapDrawable(BitmapLoader
				.loadFromAsset(this, new int[] { Utils.width, Utils.height },
						"view/edit.jpg")));
		
		setColor();
		
		setFont();
		
		// Starts loading the interstitial ad, then opens the photo chooser straight away if no
		// photo is loaded yet.
		initAds();
		callShowDialog();

	}


	/**
	 * Shows the camera-or-gallery chooser, reusing the alert field so that a second tap cannot
	 * stack dialogs. Item 0 starts the camera, and any other item opens the gallery.
	 */
	public void showDialogClick() {
		if (alert == null || !alert.isShowing()) {
			rlcontrol.setVisibility(View.GONE);
			rltext.setVisibility(View.GONE);
			RemoveBoder();
			rlstickercontrol.setVisibility(View.GONE);
			rlMore.setVisibility(View.GONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pick_a_photo);
			builder.setItems(R.array.select_photo,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								doTakePhotoAction();
							} else {
								doPickPhotoAction();
							}
						}
					});
			alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Kept so the CROP_IMAGE result can dismiss a chooser that is still showing.
	 */
	private AlertDialog alert;

	/**
	 * Asks a camera app to write into the temp photo path, or into
	 * InternalStorageContentProvider's URI when external storage is not mounted. With no camera
	 * app, ActivityNotFoundException is swallowed and nothing happens.
	 */
	private void doTakePhotoAction() {
		

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri mImageCaptureUri;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(new File(
						Utils.mOriginalPhotoPath));
			} else {

				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Lets any app that supplies images return one; its URI is read in onActivityResult.
	 */
	private void doPickPhotoAction() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_FROM_FILE);
	}

	/**
	 * Chains the steps: a camera result goes straight to cropping, a gallery result is first
	 * copied into the temp path, and a crop result replaces the whole canvas. Results other than
	 * RESULT_OK are ignored, except request code 6.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK || requestCode == 6) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				startCropImage();

				break;

			case PICK_FROM_FILE:
				try {
					// Copying the chosen content into the temp file means the crop step always
					// reads one known file path. Any failure, such as missing data, skips the crop
					// silently.
					try (InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(
									new File(Utils.mOriginalPhotoPath))) {
						copyStream(inputStream, fileOutputStream);
					}

					startCropImage();
				} catch (Exception e) {
				}
				break;

			case CROP_IMAGE:
				if (alert != null && alert.isShowing()) {
					alert.dismiss();
				}
				// The crop activity returns the cropped file's path in "image-path"; without it
				// the canvas is left unchanged.
				String 	path = data.getStringExtra("image-path");

				if (path == null) {

					break;
				}

				// Clears each PhotoView's background, then removes every overlay. The history,
				// frame reference and effect, colour and font choices are reset so the new photo
				// starts clean.
				for (int i = 0; i < rlsave.getChildCount(); i++) {
					try {
						if (rlsave.getChildAt(i) instanceof PhotoView) {
							rlsave.getChildAt(i).setBackgroundDrawable(null);
						}
					} catch (Exception ex) {
					}
				}
				rlsave.removeAllViews();
				listImage.clear();
				imageFrame = null;
				kindeffect = "";
				kindcolor = "";
				kindfont = "";

				// Decodes the cropped file using the canvas size as its bounds; the result becomes
				// both the background and the source of the mirror tile.
				bmOriginal = BitmapLoader
						.load(PicEditorActivity.this, new int[] { Utils.width,
								Utils.height }, path);
				
				
				rlsave.setBackgroundDrawable(new BitmapDrawable(bmOriginal));

				// The mirror tile must exist before AddImage runs, because each tile is a copy of
				// bmMirror.
				CreateBitmapMirror();
				for(int i = 0;i<5;i++){
					AddImage();
				}
				break;
			}
		}

	}
	/**
	 * Adds one copy of the mirror tile at a random square size, position and rotation. Any
	 * exception or OutOfMemoryError is swallowed, so a failed tile is simply not added.
	 */
	private void AddImage(){
		try {
		Bitmap bmp = BitmapProcessing.copybitmap(bmMirror);
		int max = Utils.width;
		int min = Utils.width/4;
		Random r = new Random();
		// The size falls in [width/4, width). Example: width 1080 gives min 270 and
		// nextInt(810)+270, so 270 to 1079 px.
		int size = r.nextInt(max-min)+ min;
		PhotoView imageView = (PhotoView) ComponentFactory.create(
				0, this);
		imageView.setListener(this, rlcontrol, rltext,rlMore, rlstickercontrol, ivBoder, null);
		imageView.setImage(bmp);
		LayoutParams params = new LayoutParams(size, size);
		imageView.setLayoutParams(params);
		// Both coordinates are drawn from [0, screen width), and the rotation from 0 to 359
		// degrees.
		int x = r.nextInt(max);
		int y = r.nextInt(max);
		int rotation = r.nextInt(360);
		imageView.setXY(x,y);
		ViewHelper.setRotation(imageView, rotation);
		rlsave.addView(imageView);
		listImage.add(imageView);
		// The tag marks scattered tiles as "imagemirror", separate from the sticker and text tags.
		imageView.setTag("imagemirror");
		
		
		} catch (Exception | OutOfMemoryError ex) {
		}
		
	}

	/**
	 * Sends the temp photo path to CropImageActivity; its result returns under CROP_IMAGE.
	 */
	private void startCropImage() {
		Intent intent = new Intent(PicEditorActivity.this,
				CropImageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("image-path",
				Utils.mOriginalPhotoPath);
		startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Copies the input to the output in 1 KB chunks until read returns -1. Neither stream is
	 * closed here; the caller's try-with-resources closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Lists assets/cutesticker and feeds each file, prefixed with its folder, to a new sticker
	 * adapter. The kindeffect value set here makes picker taps go to ApplySticker. If listing
	 * fails, listFile stays null and no adapter is installed.
	 */
	private void LoadCuteSticker() {
		itemList.clear();
		kindeffect = "cutesticker";
		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("cutesticker");

		} catch (IOException e) {
			e.printStackTrace();

		}
		if (listFile != null) {

			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("cutesticker/" + file);
			}
		}
	}

	/**
	 * Same flow as LoadCuteSticker, for the stickertext asset folder.
	 */
	private void LoadTextSample() {
		itemList.clear();
		kindeffect = "stickertext";
		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("stickertext");

		} catch (IOException e) {
			e.printStackTrace();

		}

		if (listFile != null) {

			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("stickertext/" + file);
			}
		}
	}

	/**
	 * Same flow as LoadCuteSticker, for the alphatext asset folder.
	 */
	private void LoadAlpha() {
		itemList.clear();
		kindeffect = "alphatext";
		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("alphatext");

		} catch (IOException e) {
			e.printStackTrace();

		}
		if (listFile != null) {

			ImageAdapterSticker myImageAdapter = new ImageAdapterSticker(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("alphatext/" + file);
			}
		}
	}

	/**
	 * Same listing flow for assets/draw, but with ImageAdapterDraw; the "draw" value routes picker
	 * taps to ApplyDraw.
	 */
	private void LoadDraw() {
		itemList.clear();
		kindeffect = "draw";
		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("draw");

		} catch (IOException e) {
			e.printStackTrace();

		}
		if (listFile != null) {

			ImageAdapterDraw myImageAdapter = new ImageAdapterDraw(this);
			gridviewdeco.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("draw/" + file);
			}
		}
	}
	/**
	 * Replaces the canvas background with a gradient over bmOriginal between two randomly chosen
	 * filterList colours, which may be the same entry. It needs a loaded photo and a non-empty
	 * filterList, since nextInt(0) throws.
	 */
	public void ChangeColor(){
		Random r = new Random();
		int color0 = r.nextInt(filterList.size());
		int color1 = r.nextInt(filterList.size());
		
		rlsave.setBackgroundDrawable(new BitmapDrawable(BitmapProcessing.makeGradient(
				bmOriginal, Color.parseColor(filterList.get(color0)),
				Color.parseColor(filterList.get(color1)), 75)));
	}
	/**
	 * Adds a full-canvas DrawingView initialised with the bare asset name. Example:
	 * "draw/heart.png" becomes "heart". The view joins listImage, so undo removes it like any
	 * other overlay.
	 */
	public void ApplyDraw(String strName) {
		try {
			DrawingView imageView = new DrawingView(this);
			imageView.onCanvasInitialization(strName.replace(".png", "").replace("draw/",""));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rlsave.addView(imageView,lp);
		
			listImage.add(imageView);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "Couldn't add this color, please select other color.", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * The single frame overlay; ApplyFrame reuses it when it already exists.
	 */
	private ImageView imageFrame;

	/**
	 * A name containing "frames_00000" removes the current frame. Any other asset is decoded,
	 * sized to match the canvas and shown in the one frame view, which is created on first use.
	 */
	public void ApplyFrame(String strName) {
		try {
			if (strName.contains("frames_00000")) {

				if (imageFrame != null && listImage.size() > 0) {
					rlsave.removeView(imageFrame);
					listImage.remove(imageFrame);
					imageFrame = null;
				}
			} else {
				Bitmap mFilter = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Below API 11, inNativeAlloc is set by reflection when the field exists; any
				// failure is ignored.
				if (android.os.Build.VERSION.SDK_INT < 11) {
					try {
						options.getClass()
								.getField("inNativeAlloc")
								.setBoolean(options, true);
					} catch (Exception ex) {
					}
				}
				// inScaled false stops density scaling, so the asset decodes at its stored pixel
				// size.
				options.inScaled = false;
				AssetManager assetManager = getApplicationContext()
						.getAssets();

				try {
					InputStream istr = assetManager.open(strName);
					mFilter = BitmapFactory.decodeStream(istr, null, options);
					int wi = bmOriginal.getWidth();
					// The height follows the canvas aspect ratio, not the photo's. Example: a 1080
					// wide photo on a 1080x1590 canvas gives 1080*1590/1080 = 1590.
					int he = bmOriginal.getWidth() * rlsave.getHeight()
							/ rlsave.getWidth();
					mFilter = Utils.resizeImage(mFilter, wi, he,
							mFilter.getConfig(), false);
					istr.close();
				} catch (IOException e1) {

				} catch (OutOfMemoryError e) {
				}

				// If decoding failed, mFilter is still null here and the frame view is given a
				// null bitmap.
				if (imageFrame != null) {
					imageFrame.setImageBitmap(mFilter);
				} else {
					imageFrame = new ImageView(PicEditorActivity.this);
					imageFrame.setImageBitmap(mFilter);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					rlsave.addView(imageFrame, lp);

					listImage.add(imageFrame);
				}
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Couldn't add this frame, please select other frame.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes the asset unscaled and resizes it to bmOriginal's width and height. IOException and
	 * OutOfMemoryError are swallowed, while other exceptions, such as a null bmOriginal, reach the
	 * outer toast.
	 */
	public void ApplyOverlap(String strName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (android.os.Build.VERSION.SDK_INT < 11) {
				try {
					options.getClass().getField("inNativeAlloc")
							.setBoolean(options, true);
				} catch (Exception ex) {
				}
			}
			options.inScaled = false;
			AssetManager assetManager = getApplicationContext().getAssets();

			try {
				InputStream istr = assetManager.open(strName);
				Bitmap mFilter = BitmapFactory.decodeStream(istr, null,
						options);
				int wi = bmOriginal.getWidth();
				int he = bmOriginal.getHeight();
				mFilter = Utils.resizeImage(mFilter, wi, he,
						mFilter.getConfig(), false);
				istr.close();
			} catch (IOException e1) {

			} catch (OutOfMemoryError e) {
			}
		} catch (Exception e) {

			Toast.makeText(getApplicationContext(),
					"Couldn't add this frame, please select other overlapping.",
					Toast.LENGTH_LONG).show();

		}
	}

	public void ApplyColor(String strName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (android.os.Build.VERSION.SDK_INT < 11) {
				try {
					options.getClass().getField("inNativeAlloc")
							.setBoolean(options, true);
				} catch (Exception ex) {
				}
			}
			options.inScaled = false;

			// Maps a thumbnail name to its full asset, e.g. "color/thumb_a.jpg" becomes
			// "color/a.png". replace changes every "jpg" in the path, not just the extension.
			String s = strName.replace("thumb_", "").replace("jpg", "png");

			AssetManager assetManager = getApplicationContext().getAssets();

			try {
				InputStream istr = assetManager.open(s);
				Bitmap mFilter = BitmapFactory.decodeStream(istr, null,
						options);
				int wi = bmOriginal.getWidth();
				int he = bmOriginal.getHeight();
				mFilter = Utils.resizeImage(mFilter, wi, he,
						mFilter.getConfig(), false);
				istr.close();
			} catch (IOException e1) {

			} catch (OutOfMemoryError e) {
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Couldn't add this color, please select other color.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes the sticker asset unscaled and adds it as a PhotoView widthIcon wide, keeping its
	 * aspect ratio, at (50,200). Example: widthIcon 540 and a 300x200 asset give 540x360. A failed
	 * decode leaves btmp null, so the size calculation throws and the outer toast is shown.
	 */
	public void ApplySticker(String strName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (android.os.Build.VERSION.SDK_INT < 11) {
				try {
					options.getClass().getField("inNativeAlloc")
							.setBoolean(options, true);
				} catch (Exception ex) {
				}
			}
			options.inScaled = false;
			Bitmap btmp = null;
			AssetManager assetManager = getApplicationContext().getAssets();
			try {
				InputStream istr = assetManager.open(strName);
				btmp = BitmapFactory.decodeStream(istr, null, options);
				istr.close();
			} catch (IOException | OutOfMemoryError e) {
			}

			PhotoView imageView = ((PhotoView) ComponentFactory.create(
					0, PicEditorActivity.this));
			imageView.setListener(PicEditorActivity.this, rlcontrol,
					rltext, rlMore, rlstickercontrol, ivBoder, null);
			imageView.setImage(btmp);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					widthIcon, widthIcon * btmp.getHeight() / btmp.getWidth());
			imageView.setLayoutParams(params);
			imageView.setXY(50, 200);
			rlsave.addView(imageView);
			listImage.add(imageView);
			// Tagging with kindeffect records which family ("cutesticker", "stickertext" or
			// "alphatext") the overlay came from.
			imageView.setTag(kindeffect);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Couldn't add this sticker, please select other sticker.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Undo: removes the newest overlay from the canvas and the history. If that overlay is the
	 * frame, imageFrame is cleared so the next frame creates a fresh view. An empty history only
	 * shows a toast.
	 */
	private void pressBack() {
		if (listImage.size() > 0) {
			try {
				if (listImage.get(listImage.size() - 1) instanceof PhotoView) {
					listImage.get(listImage.size() - 1).setBackgroundDrawable(null);
				}
			} catch (Exception ex) {
			}
			rlsave.removeView(listImage.get(listImage.size() - 1));
			if (listImage.get(listImage.size() - 1).equals(imageFrame)) {
				listImage.remove(listImage.get(listImage.size() - 1));
				imageFrame = null;

			} else {

				listImage.remove(listImage.get(listImage.size() - 1));
			}
		} else {
			Toast.makeText(PicEditorActivity.this, "finish all!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Renders rlsave, background and overlays together, through its drawing cache to a quality-100
	 * JPEG. The file is named with the yyyyMMdd pattern followed by the current milliseconds,
	 * inside the album folder, which is created if missing. It returns the file path, or "" on any
	 * failure.
	 */
	@SuppressLint("SimpleDateFormat")
	public String saveImage() {
		rlsave.setDrawingCacheEnabled(true);
		rlsave.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = rlsave.getDrawingCache();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDateandTime = sdf.format(new Date());
		String currentSeconds = String.valueOf(System.currentTimeMillis());
		String filename = currentDateandTime + currentSeconds + ".jpg";
		File root = new File(Utils.targetPath);

		if (!root.exists()) {
			root.mkdirs();
		}

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			File f = new File(root.getAbsolutePath() + File.separator
					+ filename);
			f.createNewFile();
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
				fo.flush();
			}
			// A failure to register with the media store is ignored; the file is still saved and
			// its path returned.
			try {
				addImageGallery(root.getAbsolutePath() + File.separator
						+ filename);
			} catch (Exception ex) {

			}
		} catch (Exception ex) {
			return "";
		} finally {
			// Disabling the cache in finally makes the next save render the canvas afresh.
			rlsave.setDrawingCacheEnabled(false);
		}
		return root.getAbsolutePath() + File.separator + filename;
	}

	/**
	 * Inserts the file path and JPEG MIME type into MediaStore's external images table so gallery
	 * apps list the saved file.
	 */
	private void addImageGallery(String url) {
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, url);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Same rendering as saveImage, but it overwrites the shared temp photo path, the same file the
	 * camera and crop steps use, and returns that path or "".
	 */
	@SuppressLint("SimpleDateFormat")
	public String saveImageTmp() {
		rlsave.setDrawingCacheEnabled(true);
		rlsave.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = rlsave.getDrawingCache();
		

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f = new File(Utils.mOriginalPhotoPath);
			f.createNewFile();
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
				fo.flush();
			}

		} catch (Exception ex) {
			return "";
		} finally {
			rlsave.setDrawingCacheEnabled(false);
		}
		return Utils.mOriginalPhotoPath;
	}

	/**
	 * Opens the chooser only when no photo has been loaded yet.
	 */
	public void callShowDialog() {
		if (bmOriginal == null) {
			showDialogClick();
		}
	}

	/**
	 * Drops entries with the given tag from the history only; the views themselves stay on rlsave.
	 * Untagged views make getTag() return null, and that exception is caught and the entry
	 * skipped.
	 */
	public void removeList(String tag) {
		for (int i = 0; i < listImage.size(); i++) {
			try {
				if (listImage.get(i).getTag().equals(tag)) {
					listImage.remove(i);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns the first history entry with the tag, cast to PhotoView, or null. Null tags and
	 * failed casts are caught and the search continues.
	 */
	public PhotoView getPhotoView(String tag) {
		for (int i = 0; i < listImage.size(); i++) {
			try {
				if (listImage.get(i).getTag().equals(tag)) {
					return (PhotoView) listImage.get(i);
				}
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * Adapter over the outer itemList, decoding each asset path into a heightIcon-square thumbnail
	 * whenever a row is requested. getItem and getItemId carry no data; callers index itemList by
	 * position instead.
	 */
	public class ImageAdapterSticker extends BaseAdapter {
		Context mContext;

		public ImageAdapterSticker(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemList.add(path);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		/** Create a new ImageView for each item referenced by the Adapter */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			Bitmap bm = BitmapLoader.loadFromAsset(mContext, new int[] {
					heightIcon, heightIcon }, itemList.get(position));
			imageView.setImageBitmap(bm);
			return retval;
		}

		public static final int ACTIVITY_CREATE = 10;

		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Same behaviour as ImageAdapterSticker, including writing into the shared itemList.
	 */
	public class ImageAdapterFrame extends BaseAdapter {
		Context mContext;

		public ImageAdapterFrame(Context c) {
			mContext = c;

		}

		void add(String path) {
			itemList.add(path);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		/** Create a new ImageView for each item referenced by the Adapter */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			Bitmap bm = BitmapLoader.loadFromAsset(mContext, new int[] {
					heightIcon, heightIcon }, itemList.get(position));
			imageView.setImageBitmap(bm);
			return retval;
		}

		public static final int ACTIVITY_CREATE = 10;

		public long getItemId(int position) {
			return 0;
		}

	}
	/**
	 * Same behaviour as ImageAdapterSticker; LoadDraw installs it for the draw assets.
	 */
	public class ImageAdapterDraw extends BaseAdapter {
		Context mContext;

		public ImageAdapterDraw(Context c) {
			mContext = c;

		}

		void add(String path) {
			itemList.add(path);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		/** Create a new ImageView for each item referenced by the Adapter */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			Bitmap bm = BitmapLoader.loadFromAsset(mContext, new int[] {
					heightIcon, heightIcon }, itemList.get(position));
			imageView.setImageBitmap(bm);
			return retval;
		}

		public static final int ACTIVITY_CREATE = 10;

		public long getItemId(int position) {
			return 0;
		}

	}

	
	/**
	 * Builds one 50dp colour swatch per colorList entry, tagged with its colour string. Tapping a
	 * swatch re-renders the current text in that colour, keeping the chosen font or Sweetness.ttf.
	 */
	private void setColor() {

		int swatchSize = Utils.convertDpToPixel(50, this);
		for (String color : colorList) {

			try {
				System.runFinalization();
				Runtime.getRuntime().gc();
				System.gc();
			} catch (Exception ex) {
			}

			ImageView swatch = new ImageView(this);

			swatch.setBackgroundColor(Color.parseColor(color));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					swatchSize, swatchSize);
			lp.setMargins(5, 0, 10, 5);
			llcolor.addView(swatch, lp);
			swatch.setTag(color);
			swatch.setPadding(5, 0, 10, 5);
			swatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
					rltext.setVisibility(View.GONE);
					// With no confirmed text, a swatch tap removes any text overlay instead of
					// colouring it.
					if (textContent.isEmpty()) {
						removeList("text");
						Utils.recycleImagesFromView(rlsave, "text");
					} else {
						// The colour is stored before rendering, so later font changes keep it.
						kindcolor = color;
						if (kindfont.equals("")) {
							kindfont = "font/Sweetness.ttf";
						}
						Typeface tf = Typeface.createFromAsset(getAssets(),
								kindfont);
						Bitmap btmp = Utils.convertStringtoBitmap(textContent,
								Color.parseColor(kindcolor), tf);
						PhotoView imageView = getPhotoView("text");
						removeList("text");
						if (imageView == null) {
							imageView = ((PhotoView) ComponentFactory.create(
									0, PicEditorActivity.this));
							imageView.setListener(PicEditorActivity.this, rlcontrol,
									rltext, rlMore, rlstickercontrol, ivBoder, null);

							if (btmp.getWidth() > widthIcon * 2) {
								LayoutParams params = new LayoutParams(
										widthIcon * 2, widthIcon * 2
												* btmp.getHeight()
												/ btmp.getWidth());
								imageView.setLayoutParams(params);
							} else {
								LayoutParams params = new LayoutParams(
										btmp.getWidth(), btmp.getHeight());
								imageView.setLayoutParams(params);
							}

							imageView.setXY(50, 150);
							imageView.setTag("text");
							rlsave.addView(imageView);
						} else {
							if (btmp.getWidth() > widthIcon * 2) {
								LayoutParams params = new LayoutParams(
										widthIcon * 2, widthIcon * 2
												* btmp.getHeight()
												/ btmp.getWidth());
								imageView.setLayoutParams(params);
							} else {
								LayoutParams params = new LayoutParams(
										btmp.getWidth(), btmp.getHeight());
								imageView.setLayoutParams(params);
							}
						}
						imageView.setImage(btmp);
						listImage.add(imageView);
						RemoveBoder();
						AddBoder(imageView);
					}
					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								"Your device don't support this color",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	}

	/**
	 * Adds a preview label to llfont for each file in assets/font, showing "text" in that typeface
	 * at 50sp in white. Each label's tag holds the asset path that its click handler passes to
	 * Typeface.createFromAsset.
	 */
	private void setFont() {
		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("font");

		} catch (IOException e) {
			e.printStackTrace();

		}
		if (listFile != null) {

			for (String file : listFile) {
				try {
					System.runFinalization();
					Runtime.getRuntime().gc();
					System.gc();
				} catch (Exception ex) {
				}
				LayoutInflater inflater = LayoutInflater.from(llfont.getContext());
				final View root = inflater.inflate(R.layout.textitem,
						null);
				final TextView tView = (TextView) root.findViewById(R.id.text);
				Typeface tf = Typeface.createFromAsset(getAssets(), "font/"
						+ file);
				tView.setTypeface(tf);
				tView.setTextColor(Color.parseColor("#ffffff"));
				tView.setTextSize(50);
				tView.setText("text");

				// Detaches the label from its inflated parent, because a view with a parent cannot
				// be added to llfont.
				ViewGroup parent = (ViewGroup) tView.getParent();
				if (parent != null)
					parent.removeView(tView);
				tView.setPadding(20, 0, 20, 0);
				tView.setTag("font/" + file);

				llfont.addView(tView);
				tView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
						rltext.setVisibility(View.GONE);
						
						if (textContent.isEmpty()) {
							removeList("text");
							Utils.recycleImagesFromView(rlsave, "text");
						} else {
							// The colour defaults to white if none was chosen, while the tapped
							// font replaces kindfont.
							if (kindcolor.equals("")) {
								kindcolor = "#ffffff";
							}
							kindfont = tView.getTag().toString();
							Typeface tf = Typeface.createFromAsset(getAssets(),
									kindfont);
							Bitmap btmp = Utils.convertStringtoBitmap(
									textContent, Color.parseColor(kindcolor),
									tf);
							PhotoView imageView = getPhotoView("text");
							removeList("text");
							if (imageView == null) {
								imageView = ((PhotoView) ComponentFactory
										.create(0,
												PicEditorActivity.this));
								imageView.setListener(PicEditorActivity.this, rlcontrol,
										rltext, rlMore, rlstickercontrol, ivBoder, null);
								if (btmp.getWidth() > widthIcon * 2) {
									LayoutParams params = new LayoutParams(
											widthIcon * 2, widthIcon * 2
													* btmp.getHeight()
													/ btmp.getWidth());
									imageView.setLayoutParams(params);
								} else {
									LayoutParams params = new LayoutParams(
											btmp.getWidth(), btmp.getHeight());
									imageView.setLayoutParams(params);
								}

								imageView.setXY(50, 150);
								imageView.setTag("text");
								rlsave.addView(imageView);
							} else {
								if (btmp.getWidth() > widthIcon * 2) {
									LayoutParams params = new LayoutParams(
											widthIcon * 2, widthIcon * 2
													* btmp.getHeight()
													/ btmp.getWidth());
									imageView.setLayoutParams(params);
								} else {
									LayoutParams params = new LayoutParams(
											btmp.getWidth(), btmp.getHeight());
									imageView.setLayoutParams(params);
								}
							}
							imageView.setImage(btmp);
							listImage.add(imageView);
							RemoveBoder();
							AddBoder(imageView);
						}
						
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(),
									"Your device don't support this font",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		}
	}

	/**
	 * Requests an interstitial ad and shows it as soon as it loads; a failed load is ignored.
	 */
	public void initAds() {
		try {
			interstitial = new InterstitialAd(PicEditorActivity.this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancellable, transparent loading dialog, then saves in onPostExecute on the main
	 * thread. doInBackground returns "" and does no work. A successful save sets Utils.isSave and
	 * opens AlbumActivity.
	 */
	class SaveImage extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new Dialog(PicEditorActivity.this);
				
				progressDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.dialog_loading);
				progressDialog.show();
				progressDialog.setCancelable(false);
			} catch (Exception ex) {
			}
		}

		protected String doInBackground(Void... dataArr) {
			return "";
		}

		protected void onPostExecute(String result) {
			String filename = saveImage();

			if (filename != "") {

				
				Utils.isSave = true;
				Toast.makeText(PicEditorActivity.this.getApplicationContext(),
						"Save successful", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent().setClass(PicEditorActivity.this,
						AlbumActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(PicEditorActivity.this.getApplicationContext(),
						"Couldn't save photo, error", Toast.LENGTH_SHORT)
						.show();
			}

			// The dialog is dismissed after either outcome; dismiss errors are ignored.
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Shows the interstitial only if it has finished loading.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * No action is taken when a PhotoView reports a change.
	 */
	@Override
	public void onModifyPhoto(PhotoView view) {
		

	}
	
	/**
	 * Copies the filter_array strings into a fresh list each time it is called.
	 */
	public void loadListFilters(){
		filterList = new ArrayList<String>();
		String[] colorName = getResources().getStringArray(R.array.filter_array);
		for (int i = 0; i < colorName.length; i++)
			filterList.add(colorName[i]);
	}
	
	/**
	 * Copies the color_array strings; setColor must run after this, since it iterates colorList.
	 */
	public void loadListColors(){
		colorList = new ArrayList<String>();
		String[] colorName = getResources().getStringArray(R.array.color_array);
		for (int i = 0; i < colorName.length; i++)
			colorList.add(colorName[i]);
	}
	
	/**
	 * Clears every PhotoView's children, which detaches the shared border from whichever overlay
	 * held it. It must run before AddBoder, because adding a view that already has a parent throws
	 * IllegalStateException.
	 */
	public void RemoveBoder() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView) {
					((PhotoView) rlsave.getChildAt(i)).removeAllViews();
				}
			} catch (Exception ex) {
			}

		}

	}
	/**
	 * Selects the given overlay; ivBoder must have no parent, so RemoveBoder runs first at every
	 * call site.
	 */
	public void AddBoder(PhotoView pv){
		pv.addView(ivBoder);
	}
	/**
	 * The selected overlay is the first PhotoView with any child, that is, the one holding
	 * ivBoder. RotateView gets -10 here and +10 in RotateRightSticker. The early return means only
	 * that one overlay changes.
	 */
	public void RotateLeftSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).RotateView(-10);
					return;
				}
			} catch (Exception ex) {
			}
		}
	}

	public void RotateRightSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).RotateView(10);
					return;
				}
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Same selection rule; ZoomView receives +0.1f here and -0.1f in ZoomOutSticker.
	 */
	public void ZoomInSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).ZoomView(0.1f);
					return;
				}
			} catch (Exception ex) {
			}

		}
	}

	public void ZoomOutSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).ZoomView(-0.1f);
					return;
				}
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Same selection rule; horizontal and vertical moves pass steps of -10 or +10.
	 */
	public void MoveLeftSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).MoveViewHorizontal(-10);
					return;
				}
			} catch (Exception ex) {
			}
		}
	}

	public void MoveRightSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).MoveViewHorizontal(10);
					return;
				}
			} catch (Exception ex) {
			}
		}
	}

	public void MoveUpSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).MoveViewVertical(-10);
					return;
				}
			} catch (Exception ex) {
			}
		}
	}

	public void MoveDownSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					((PhotoView) rlsave.getChildAt(i)).MoveViewVertical(10);
					return;
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Deletes the selected overlay from the canvas and the history. Its children, including
	 * ivBoder, are removed first so the border can be reused, and the sticker controls are hidden.
	 */
	public void DeleteSticker() {
		for (int i = 0; i < (rlsave.getChildCount()); i++) {
			try {
				if (rlsave.getChildAt(i) instanceof PhotoView
						&& ((PhotoView) rlsave.getChildAt(i)).getChildCount() != 0) {
					rlstickercontrol.setVisibility(View.GONE);
					PhotoView pv = ((PhotoView) rlsave.getChildAt(i));
					pv.removeAllViews();
					rlsave.removeView(pv);
					listImage.remove(pv);
					return;
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Shows the banner view and requests an ad for it; any failure leaves the layout as it is.
	 */
	private void bannerAds() {
		try {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception ex) {
		}
	}
	/**
	 * Builds bmMirror: a strip of the photo half as wide as it is tall fills the left half, and
	 * BitmapProcessing.flip(bmp, true, false) of that strip fills the right half, with a white
	 * border. Example: width 1080 gives a 540x1080 strip and a 1080x1080 tile. Any exception or
	 * OutOfMemoryError is swallowed, so bmMirror may be unchanged or only partly drawn.
	 */
	public void CreateBitmapMirror(){
		try {
		Bitmap bmp = Bitmap.createBitmap(Utils.width / 2, Utils.width,
				Bitmap.Config.ARGB_8888);

		Canvas cb = new Canvas(bmp);
		// Crops a centred region with a 1:2 width to height ratio, so it fills the strip without
		// stretching. Example: a 800x1000 source gives 1000/2 = 500 <= 800, so cropWidth = 500 and
		// the source rect spans x 150..650 at full height.
		if (bmOriginal.getHeight() / 2 <= bmOriginal.getWidth()) {
			int cropWidth = bmOriginal.getHeight() / 2;
			cb.drawBitmap(bmOriginal,
					new Rect((bmOriginal.getWidth() - cropWidth) / 2, 0,
							(bmOriginal.getWidth() - cropWidth) / 2 + cropWidth,
							bmOriginal.getHeight()),
					new Rect(0, 0, Utils.width / 2, Utils.width), null);
		} else {
			// A photo more than twice as tall as wide loses equal top and bottom margins instead.
			// Example: 400x1000 gives (1000-800)/2 = 100, so rows 100 to 900 are used, a 400x800
			// region that is 1:2.
			int cropMargin = (bmOriginal.getHeight() - bmOriginal.getWidth() * 2) / 2;
			cb.drawBitmap(bmOriginal, new Rect(0, cropMargin,
					bmOriginal.getWidth(), bmOriginal.getHeight() - cropMargin),
					new Rect(0, 0, Utils.width / 2, Utils.width), null);
		}

		bmMirror = Bitmap.createBitmap(Utils.width, Utils.width,
				Bitmap.Config.ARGB_8888);

		Canvas cm = new Canvas(bmMirror);

		// Source and destination are both width/2 by width, so the strip is copied into the left
		// half without scaling.
		cm.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
				new Rect(0, 0, Utils.width / 2, Utils.width), null);

		bmp = BitmapProcessing.flip(bmp, true, false);
		cm.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
				new Rect(Utils.width / 2, 0, Utils.width, Utils.width), null);
		
		//Draw boder image
		
		int w= Utils.width;
		// Each line runs along an edge of the square, and Canvas centres the stroke on the line,
		// so only half the 10dp width shows inside the tile. Example: at density 3, 30 px strokes
		// leave a 15 px visible border.
		int h = Utils.width;
		Paint bp = new Paint();
		bp.setAntiAlias(true);
		bp.setFilterBitmap(true);
		bp.setDither(true);
		bp.setColor(Color.parseColor("#ffffff"));

		bp.setStrokeWidth(Utils.convertDpToPixel(10, this));
	    cm.drawLine(0, 0, w, 0, bp);
	    cm.drawLine(0, 0, 0, h,bp);
	    cm.drawLine(w, h, w, 0, bp);
	    cm.drawLine(w, h,0,  h, bp);
		// The flipped strip is recycled once drawn; bmMirror holds its own pixels.
		if (bmp != null) {
			bmp.recycle();
		}
		} catch (Exception | OutOfMemoryError ex) {
		}
		
	}
}
