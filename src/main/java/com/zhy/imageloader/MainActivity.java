/*
 * Reads the local image paths from the media store into mImages once, in onCreate. The chosen
 * paths go in mSelected, which both the grid's click handler and the adapter read. A tap toggles a
 * path in mSelected, updates the counter and redraws the grid so the adapter can frame the chosen
 * cells. OK hands mSelected back to the caller. Thumbnails load asynchronously through the shared
 * ImageLoader.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.ToastUtil;
import com.view.SquareLayout;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Image picker: the device's images (MediaStore), newest first, in a grid; a tap chooses or drops
 * one. OK returns the chosen local paths as the string list "list" with RESULT_OK. The caller's
 * "max" (its limit) less "count" (the images it already holds) is how many may be chosen; without
 * "max" there is no limit.
 */
public class MainActivity extends Activity {

	ArrayList<String> mImages = new ArrayList<String>();
	ArrayList<String> mSelected = new ArrayList<String>();
	int mLimit;
	TextView txt_count;
	ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_picker);
		// Without "max", the limit is Integer.MAX_VALUE less count. With max 9 and count 3, at
		// most 6 images may be chosen. A limit of 0 or less refuses every new pick.
		mLimit = getIntent().getIntExtra("max", Integer.MAX_VALUE) - getIntent().getIntExtra("count", 0);

		// Only the file path column is read, newest modification first. A null cursor leaves the
		// grid empty.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (c != null) {
			while (c.moveToNext())
				mImages.add(c.getString(0));
			c.close();
		}

		ToastUtil.back(this, findViewById(R.id.back));
		txt_count = (TextView) findViewById(R.id.txt_count);
		GridView gv = (GridView) findViewById(R.id.gv_images);
		adapter = new ImageAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImages.get(position);
				// Deselecting is always allowed, even at the limit; only adding is checked against
				// mLimit. A refused add shows a toast and leaves the counter and the grid
				// unchanged.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < mLimit) {
					mSelected.add(path);
				} else {
					ToastUtil.show(MainActivity.this, "最多选择" + mLimit + "张图片.");
					return;
				}
				txt_count.setText("已选择" + mSelected.size() + "张");
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("list", mSelected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Square cells; a chosen image gets a thick blue frame.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new square cell is built for every position. For a chosen image, the blue
			// background shows through the 6 px padding as its frame.
			RelativeLayout layout = new SquareLayout(MainActivity.this);
			ImageView icon = new ImageView(MainActivity.this);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(icon, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (mSelected.contains(mImages.get(position))) {
				layout.setBackgroundColor(0xff3a7bd5);
				layout.setPadding(6, 6, 6, 6);
			}
			// The first getInstance call fixes the loader at three threads serving the newest
			// request first. Cells requested last, such as those just scrolled into view,
			// therefore start loading before older ones.
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mImages.get(position), icon);
			return layout;
		}
	}
}
