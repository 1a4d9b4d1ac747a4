/*
 * Shows the signed-in user's locally stored test books as a three-row shelf and starts paper
 * building for the book a user taps. onCreate works out a tile width and a per-user book folder,
 * then fills the shelf from that folder. The folder path goes into the global
 * ZNCPConfig.bookbus_root, so it must be set before iniBooks reads it. Every refill goes through
 * reLoadBooks. That happens on a "chose_bookshelf" broadcast whose "action" extra is "refrash", or
 * after a delete. Each tap stores the book id in the user's preferences and opens
 * CreatePaperActivity. A long press asks to delete the book file.
 */
package com.lorvaro.newpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.BookUtil;
import com.prinotix.jcztc.util.ImageUtil;
import com.dravoRix.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 自主测验
 */
public class AutonomyTestActivity extends Activity {
	CustomAlertDialog dialog;
	/**
	 * Shelf capacity: three rows of three tiles. Files beyond this count are deleted while the
	 * shelf is filled.
	 */
	private static final int MAX_BOOK_NUM = 9;
	/**
	 * Indexed by grade number minus one, so grade "1" maps to the first character.
	 */
	private static final String GRADE_CHN="一二三四五六七八九";
	LinearLayout lay_shuxue;
	LinearLayout lay_wuli;
	LinearLayout lay_huaxue;
	String files;
	int book_num = 0;
	/**
	 * Built once in onCreate and used for every tile that addBookToLay adds, whichever row it goes
	 * in.
	 */
	private LinearLayout.LayoutParams mOneBookWidthParams = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only refreshes while the
	 * activity exists.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			if (action.equals("refrash"))
				reLoadBooks();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_test);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Each tile gets a third of the screen width less 10 px, e.g. (1080 - 10) / 3 = 356 px.
		mOneBookWidthParams = new LinearLayout.LayoutParams(
				(outMetrics.widthPixels - 10) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Must run before iniBooks, which reads the folder path this sets.
		setFilesPath();
		
		iniView();
		iniBooks();
		registerBroadcastReceiver();
	}
	private void setFilesPath() {
		UserConfig userConfig = new UserConfig(this);
		String username = userConfig.getString("user_name");
		// For user name "u1" the folder is <external storage>/fdw/u1/books_test_u1/.
		files = Environment.getExternalStorageDirectory().getPath() +"/fdw/"+username;
		files += "/books_test_" + username +"/";
		ZNCPConfig.bookbus_root = files;
	}	

	// configWifi----设置网络
	public void configWifi() {// create a dialog
		// Both buttons also finish this activity, so after the dialog closes the user is not
		// returned to the shelf.
		dialog = new CustomAlertDialog(AutonomyTestActivity.this);
		dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		dialog.setMessage("没有可用的网络，是否设置网络？");
		// 不能用“返回键”取消
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("设置", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
				// 进入无线网络配置界面
				Intent intent = null;
				// Above API 10 the public Wi-Fi settings action is used; older systems get an
				// explicit component for the settings app's wireless screen.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
				}
				startActivityForResult(intent, 0);
			}

		});
		dialog.setOnNeutralButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}

		});
		dialog.show();
	}

	// 判断是否有网络连接
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Returns false when there is no active network at all.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("chose_bookshelf");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void iniView() {
		lay_shuxue = (LinearLayout) findViewById(R.id.lay_shuxue);
		lay_wuli = (LinearLayout) findViewById(R.id.lay_wuli);
		lay_huaxue = (LinearLayout) findViewById(R.id.lay_huaxue);
	}

	public void reLoadBooks() {
		// All three rows are emptied before refilling, because iniBooks only adds views and would
		// otherwise duplicate tiles.
		lay_shuxue.removeAllViews();
		lay_wuli.removeAllViews();
		lay_huaxue.removeAllViews();
		iniBooks();
	}

	public void iniBooks() {
		File[] files = null;
		File f = new File(ZNCPConfig.bookbus_root);
		if (!f.exists()) {
			// Creates the per-user folder on first use, so a new user simply sees an empty shelf.
			f.mkdirs();
		}
		// 只保留 .book 文件
		files = f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return (filename.endsWith(".book"));
			}
		});
		// listFiles gives null when the folder could not be made or read; the shelf is then empty.
		List<File> fileList = Arrays.asList(files == null ? new File[0] : files);
		// Newest file first, by last-modified time. Directories, if any match the filter, sort
		// ahead of files.
		Collections.sort(fileList, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				if (lhs.isDirectory() && rhs.isFile())
					return -1;
				else if (lhs.isFile() && rhs.isDirectory())
					return 1;
				else
					return rhs.lastModified() > lhs.lastModified() ? 1
							: (rhs.lastModified() < lhs.lastModified() ? -1 : 0);
			}
		});
		int bookNumber = fileList.size();

		for (int i = 0; i < bookNumber; i++) {
			// The book is read even for indexes past the limit, whose files are then deleted
			// rather than shown.
			final LocalBook book = BookUtil.readBookFromFile(fileList.get(i));
			try {
				// With 11 books, indexes 0 to 8 are shown and the two oldest, at 9 and 10, are
				// deleted.
				if (i < MAX_BOOK_NUM) {

					addBookToLay(book, fileList.get(i).getAbsolutePath(), i);
				} else {
					fileList.get(i).delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scales both axes by scale, e.g. 200x300 at 2.0 gives 400x600. The result is a new bitmap.
	 */
	public Bitmap zoomImg(Bitmap bm, float scale) {

		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);

	}

	public void addBookToLay(final LocalBook book, final String bookPath,
			int index) {
		DisplayMetrics metric=new DisplayMetrics();
		// Scale relative to a 1.5 density, never below 1. At density 3.0 this gives 2.0, so the
		// fixed tile width becomes 300 px and cover images double in size. At 1.5 or lower it
		// stays 1.0.
		float density=getResources().getDisplayMetrics().density/1.5f;
		if(density>1.0f){
		}else{
			density=1.0f;
		}
		
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.jcztc_bookshelfitems, null);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int)(150*density),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setMargins(10, 10, 0, 0);
		contentView.setLayoutParams(layout);

		TextView view = (TextView) contentView.findViewById(R.id.imageView1);
		
		//年级
		TextView text_grade = (TextView) contentView.findViewById(R.id.text_grade);

		TextView text_jiaocai = (TextView) contentView
				.findViewById(R.id.text_jiaocai);
		ImageView bookimg = (ImageView) contentView.findViewById(R.id.bookimg);
		// 显示年级
		String grade = null;
		// A numeric grade becomes Chinese text, e.g. "3" gives 三年级. A non-number, or a number
		// outside 1 to 9, throws and falls back to the raw value.
		try {
			int g = Integer.parseInt(book.getNianji());
			grade = GRADE_CHN.charAt(g - 1) + "年级";
		} catch (Exception e) {
			grade = book.getNianji();
		}

		text_grade.setText(grade);

		view.setText(book.getBookName());
		// A book with a cover shows the image. A book without one hides the image and makes the
		// text label clickable, with the same tap and long-press actions.
		if (book.getBookimg() != null) {
			bitmap = ImageUtil.getBitMapFromString(book.getBookimg());
			bitmap = zoomImg(bitmap,density);
			bookimg.setImageBitmap(bitmap);
		} else {
			bookimg.setVisibility(View.GONE);
			text_jiaocai.setVisibility(View.VISIBLE);
			text_jiaocai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveBook(book.getId());
					// 点击图书去组卷
					Intent intent = new Intent(AutonomyTestActivity.this,
							CreatePaperActivity.class);
					intent.putExtra("title", book.getBookName());
					intent.putExtra("subject", book.getKemu());
					startActivity(intent);
				}
			});

			text_jiaocai
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							deleteBook(book.getBookName(), bookPath);
							return true;
						}
					});
		}
		// Index 0 to 2 go to the first row, 3 to 5 to the second, and 6 to 8 to the third. The
		// params passed here, not the ones set on contentView above, are what the row uses.
		if (index < 3) {
			lay_shuxue.addView(contentView, mOneBookWidthParams);
		} else if (index < 6) {
			lay_wuli.addView(contentView, mOneBookWidthParams);
		} else {
			lay_huaxue.addView(contentView, mOneBookWidthParams);
		}
		bookimg.setBackgroundResource(R.drawable.select);
		bookimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBook(book.getId());
				// 点击图书去组卷
				Intent intent = new Intent(AutonomyTestActivity.this,
						CreatePaperActivity.class);
				intent.putExtra("title", book.getBookName());
				intent.putExtra("subject", book.getKemu());
				startActivity(intent);
			}
		});
		bookimg.setLongClickable(true);
		bookimg
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						deleteBook(book.getBookName(), bookPath);
						return true;
					}
				});
	}

	/**
	 **保存当前选择的bookid
	 **/
	public void saveBook(String bookid) {
		// Stored under "selectBookId" in the current user's own preferences. commit writes
		// synchronously, so the value is saved before the next screen starts.
		UserConfig user = new UserConfig(this);
		SharedPreferences pre = user.getCurrentUserSharedPreferences();
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("selectBookId", bookid);
		editor.commit();
	}

	public void deleteBook(String bookName, final String bookpath) {

		dialog = new CustomAlertDialog(AutonomyTestActivity.this);
		dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		dialog.setCancelable(true);
		dialog.setMessage("是否删除《" + bookName + "》该图书？");

		dialog.setOnPositiveButton("是", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Only the file is removed. reLoadBooks then rebuilds every row from what is left
				// in the folder.
				File file = new File(bookpath);
				file.delete();
				reLoadBooks();
			}
		});

		dialog.setOnNeutralButton("否", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void onclick(View v) {
		UserConfig userConfig = new UserConfig(this);
		User user = userConfig.getCurrentUser();
		switch (v.getId()) {
		case R.id.btn_market:
			// An expired account is stopped with a message before the book market opens.
			if (user.isOverdue()) {
				UIUtil.showMsgDialog(AutonomyTestActivity.this, "您的账号已经过期，请到用户中心充值");
				return;
			}
			Intent intent = new Intent(AutonomyTestActivity.this,
					Select_BookActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		System.gc();
		super.onDestroy();
	}
	Bitmap bitmap = null;
}
