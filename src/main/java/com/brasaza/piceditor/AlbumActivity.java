/*
 * onCreate reads the album folder's file names once, sorts them in reverse string order and gives
 * them to an anonymous BaseAdapter on the grid. Each getView call inflates a new item view and
 * decodes its file through BitmapLoader, so the adapter holds only names, never bitmaps.
 */
package com.brasaza.piceditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brasaza.piceditor.bitmap.BitmapLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The saved photos in Utils.targetPath as a grid of thumbnails, newest first. */
public class AlbumActivity extends Activity {
	private String[] photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// File.list returns null when the folder is missing or unreadable. The empty array below
		// then gives a count of 0, so the grid shows nothing.
		photos = new File(Utils.targetPath).list();
		if (photos == null) {
			photos = new String[0];
		}
		// Saved names are yyyyMMdd and epoch milliseconds, so their order is the order of saving.
		Arrays.sort(photos, Collections.reverseOrder());
		// This is used for both sides of the decode target, so BitmapLoader halves a photo only
		// while both of its sides stay at least 70dp.
		final int size = Utils.convertDpToPixel(70, this);
		((GridView) findViewById(R.id.gridalbum)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return photos.length;
			}

			public Object getItem(int position) {
				return photos[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem,
						parent, false);
				((ImageView) item.findViewById(R.id.image)).setImageBitmap(BitmapLoader.load(
						AlbumActivity.this, new int[] { size, size },
						Utils.targetPath + File.separator + photos[position]));
				return item;
			}
		});
	}
}
