/*
 * A dialog for picking a folder under the external storage root. The inner adapter holds the
 * current directory and the list of its subdirectories. The "../" header moves up, never above the
 * root, a row tap descends, and each move re-lists and refreshes the ListView. OK hands the
 * current directory's absolute path to the PathChangeInterface given to the constructor and
 * closes; Cancel just closes.
 */
package com.alderia.ezscreenshot;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.screenshotanddraw.R;

import java.io.File;
import java.io.FileFilter;

public class FileBrowser extends Dialog {
	/**
	 * Receives the absolute path of the chosen folder when OK is pressed.
	 */
	public interface PathChangeInterface {
		void changePath(String path);
	}

	class FileBrowserAdapter extends BaseAdapter {
		Context mContext = null;
		File mFileArray[];
		File mRoot;
		File mCurrentDir;
		FileFilter mFF;

		public FileBrowserAdapter(Context context) {
			mContext = context;
			// browse(-1) compares against this root and never moves above it.
			mRoot = new File("/mnt/sdcard");
			mCurrentDir = mRoot;
			// With no card the dialog is dismissed, show() leaves it closed, and mFileArray stays
			// null, which getCount reports as 0 entries.
			if (!mRoot.exists()) {
				Toast.makeText(context, context.getString(R.string.sdcardmis),
						Toast.LENGTH_SHORT).show();
				dismiss();
				return;
			}

			mFF = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			};
			// mPath starts at the root and changes again only when OK is pressed.
			mPath = mRoot.getAbsolutePath();
			// listFiles returns null for a directory it cannot read; getCount treats that as an
			// empty list.
			mFileArray = mCurrentDir.listFiles(mFF);
		}

		View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ok:
					mPath = mCurrentDir.getAbsolutePath();
					mPathChangeListener.changePath(mPath);
					dismiss();
					break;
				case R.id.cancel:
					dismiss();
					break;
				}
			}
		};

		public void browse(int position) {
			// Negative positions go up one level; other positions descend into that row's
			// directory.
			if (position <= this.getCount()) {
				if (position < 0) {
					// At the root, going up does nothing, but the list is still refreshed below.
					if (!mCurrentDir.equals(mRoot)) {
						mCurrentDir = mCurrentDir.getParentFile();
						mFileArray = mCurrentDir.listFiles(mFF);
					}
				} else {
					mCurrentDir = mFileArray[position];
					mFileArray = mCurrentDir.listFiles(mFF);
				}
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mFileArray == null ? 0 : mFileArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mFileArray[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;

			// A recycled row is taken to be one of the TextViews built below, so only its text
			// changes.
			if (convertView != null) {
				view = convertView;
				((TextView) view).setText(mFileArray[position].getAbsolutePath());
			} else {
				TextView tv = new TextView(mContext);
				tv.setPadding(20, 10, 10, 10);
				tv.setText(mFileArray[position].getAbsolutePath());
				tv.setTextColor(0xFFFFFFFF);
				// 13 px scaled by display density, e.g. 19.5 px at density 1.5, matching the
				// header.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * mMetrics.density);
				view = tv;
			}
			return view;
		}
	};

	PathChangeInterface mPathChangeListener;
	String mPath;
	ListView mListView;
	FileBrowserAdapter mAdapter;
	DisplayMetrics mMetrics;

	public FileBrowser(Context context, PathChangeInterface listener) {
		super(context);
		mPathChangeListener = listener;
		setContentView(R.layout.file_browse);
		mListView = (ListView) findViewById(android.R.id.list);
		TextView btn = new TextView(context);
		btn.setText("../");
		btn.setTextColor(0xFFFFFFFF);
		btn.setPadding(20, 10, 10, 10);
		// mMetrics must be filled before the adapter is created, because getView reads it.
		mMetrics = new DisplayMetrics();
		WindowManager winmgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		winmgr.getDefaultDisplay().getMetrics(mMetrics);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * mMetrics.density);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdapter.browse(-1);
			}
		});
		// The header is added before setAdapter, the order older ListView implementations require.
		mListView.addHeaderView(btn);
		mAdapter = new FileBrowserAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the "../" header occupies position 0
				mAdapter.browse(position - 1);
			}
		});
		// Both buttons share the adapter's listener, which tells them apart by view id.
		findViewById(R.id.ok).setOnClickListener(mAdapter.mListener);
		findViewById(R.id.cancel).setOnClickListener(mAdapter.mListener);
	}

	/** Without a card there is nothing to browse, and the dialog stays closed. */
	@Override
	public void show() {
		if (mAdapter.mRoot.exists())
			super.show();
	}

}
