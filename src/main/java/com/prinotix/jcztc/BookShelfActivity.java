/*
 * Shows the books stored on the device as a shelf. On creation it builds a per-user books folder
 * under external storage and publishes it in ZNCPConfig.bookbus_root. It then scans that folder
 * for ".book" files and adds one cover view per book to the math, physics or chemistry row. A
 * "bookshelf" broadcast whose "action" extra is "refrash", or a confirmed long-press delete,
 * clears the rows and rescans. Tapping a cover opens New_BookTreeActivity or BookTreeActivity,
 * depending on the book's head title. If no network is active at startup, a dialog offers the
 * wireless settings, and either answer closes the shelf.
 */
package com.prinotix.jcztc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.BookUtil;
import com.prinotix.jcztc.util.ImageUtil;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookShelfActivity extends BasicActivity {
	LinearLayout lay_shuxue,lay_wuli,lay_huaxue;
	CustomAlertDialog dialog ;
	/**
	 * Per-user books directory path, always ending in "/". For user name "u1" it is "<external
	 * storage>/fdw/u1/books/".
	 */
	String booksPath ;
	String userType ;
	/**
	 * Sent unchanged to BookMarketActivity under the key "book_num".
	 */
	int book_num = 0 ;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_book_shelf_activity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		userType = getIntent().getStringExtra("userType");
		String userName =new UserConfig(this).getString("user_name");
		booksPath = Environment.getExternalStorageDirectory().getPath()+"/"+"fdw"+"/"+userName+"/"+"books"+"/";
		
		// iniBooks reads the folder from ZNCPConfig.bookbus_root, not from the field, so this
		// assignment must run before iniBooks.
		ZNCPConfig.bookbus_root = booksPath ;
		iniView();
		iniBooks();
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or the
		// receiver outlives the activity.
		registerBroadcastReceiver();
		// The network check runs after the books are loaded, so the shelf is already filled behind
		// the dialog.
		if(!isConnectInternet()){
			configWifi();
		}
	}	
	public void configWifi(){
		dialog = new CustomAlertDialog(BookShelfActivity.this);
		dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		dialog.setMessage("没有可用的网络，是否设置网络？");
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("设置", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
				Intent intent = null;
				// SDK_INT above 10 means API 11 or later, where the Wi-Fi settings action exists.
				// Older systems get an explicit component in the settings app instead.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ){//3.0以上直接打开wifi设置界面
					intent= new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				}else{
					intent= new Intent();
					ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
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
	/**
	 * Returns true only when there is an active network and it reports itself available. No active
	 * network at all yields false.
	 */
	public boolean isConnectInternet(){  
		ConnectivityManager con=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  

		NetworkInfo ni=con.getActiveNetworkInfo();  
		 if(ni!=null){  
		 return ni.isAvailable();  
		}else{  
		 return false;  
		 }  
		}
	
	/**
	 * The filter passes only intents with action "bookshelf". Among those, only an "action" extra
	 * equal to "refrash" triggers a reload, and every other value is ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){  
        @Override
        public void onReceive(Context context, Intent intent) {  
        	String keyName = intent.getStringExtra("action");
        	if("refrash".equals(keyName)){
        		reLoadBooks();
        	}
      }
        
    };  
	
	public void registerBroadcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("bookshelf");    
       //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);  
 }  
	
	public void iniView() {
		lay_shuxue = (LinearLayout) this.findViewById(R.id.lay_shuxue);
		lay_wuli = (LinearLayout) this.findViewById(R.id.lay_wuli);
		lay_huaxue = (LinearLayout) this.findViewById(R.id.lay_huaxue);
	}
	/**
	 * iniBooks only appends views, so the rows must be emptied first. Without this, every book
	 * would appear twice after a reload.
	 */
	public void reLoadBooks(){
		lay_shuxue.removeAllViews();
		lay_wuli.removeAllViews();
		lay_huaxue.removeAllViews();
		iniBooks();
	}
	/**
	 * Creates the folder if it is missing and lists the entries whose names end in ".book". It
	 * sorts them, reads each one with BookUtil and adds its view. An exception while adding one
	 * book is caught, so the remaining books still show.
	 */
	public void iniBooks(){
		LocalBook book = null;
		File dir = new File(ZNCPConfig.bookbus_root);
		if(!dir.exists()){
			dir.mkdirs();
		}
		final File[] lists = dir.listFiles(new FilenameFilter() {
			   @Override
			   public boolean accept(File dir, String name) {
			       return name.endsWith(".book");
			   }
		});
		// 目录不可读时没有图书可显示
		if(lists == null){
			return;
		}
		List<File> files = Arrays.asList(lists);
		// Directories sort before files, and entries of the same kind sort by name. For example,
		// "a.book" comes before "b.book", which fixes the order of covers within each row.
		Collections.sort(files, new Comparator<File>(){
		        @Override
		        public int compare(File file, File newFile) {
		                if (file.isDirectory() && newFile.isFile())
		                        return -1;
		                else if (file.isFile() && newFile.isDirectory())
		                        return 1;
		                else
		                        return file.getName().compareTo(newFile.getName());
		        }
		});      
		int length = files.size();    
		for (int i = 0; i < length; i++) {
			book = BookUtil.readBookFromFile(files.get(i));
			try {
				addBookToLay(book,files.get(i).getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	} 
	
	/**
	 * Scales width and height by the same factor with filtering enabled. For example, a 100x140
	 * bitmap with scale 2 becomes 200x280.
	 */
	public Bitmap zoomImg(Bitmap bm, float scale) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scale,scale);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}
	public void addBookToLay(final LocalBook book,final String bookPath){
		// Scale is density divided by 1.5, never below 1. A density of 3.0 gives 2, so the item is
		// 300 px wide. A density of 1.0 gives about 0.67, which is raised to 1, so the item stays
		// 150 px.
		float scale = this.getResources().getDisplayMetrics().density/1.5f;
		if(!(scale>1)){
			scale=1;
		}
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jcztc_bookshelfitems, null);
		//for adjust screen size
		
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int)(150*scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setMargins(10, 10, 0, 0);
		
		view.setLayoutParams(layout);
		
		
		TextView tv_bookname = (TextView) view.findViewById(R.id.imageView1);
		TextView text_grade = (TextView) view.findViewById(R.id.text_grade);
		ImageView iv = (ImageView) view.findViewById(R.id.bookimg);
		String grade = "";
		// Grade codes "6" to "9" map to a grade label. Any other code leaves the label empty.
		if(book.getNianji().equals("6")){
			grade="六年级";
		}else if (book.getNianji().equals("7")) {
			grade="七年级";
		}else if (book.getNianji().equals("8")) {
			grade="八年级";
		}else if (book.getNianji().equals("9")) {
			grade="九年级";
		}
		text_grade.setText(grade);
		tv_bookname.setText(book.getBookName());
		Bitmap bitmap = ImageUtil.getBitMapFromString(book.getBookimg());	
		bitmap = zoomImg(bitmap, scale);
		iv.setImageBitmap(bitmap);			
		// The subject picks the row. A book whose subject is none of the three gets its listeners
		// but is never added to a row.
		if(book.getKemu().equals("shuxue")){
			lay_shuxue.addView(view);				
		}else if(book.getKemu().equals("wuli")){
			lay_wuli.addView(view);
		}else if(book.getKemu().equals("huaxue")){
			lay_huaxue.addView(view);
		}
		iv.setBackgroundResource(R.drawable.select);	
		iv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				User user = (new UserConfig(BookShelfActivity.this)).getCurrentUser();
				// An expired account stops here with a message, and no book screen opens.
				if(user.isOverdue()){	
					UIUtil.showMsgDialog(BookShelfActivity.this, "您的账号已经过期，请到用户中心充值");
					return;
				}
				// The title is the head title up to its first ".". For "123.x" the title is "123",
				// which is all digits, so New_BookTreeActivity opens with it. For "sx7.x" the
				// title is "sx7", so BookTreeActivity opens with downpath
				// "/bookmark/bookmark/class1/sx7.js".
				String title = book.getHeadtitle().substring(0, book.getHeadtitle().indexOf("."));
				 String check="^[0-9]*$";
				  
				  Pattern p=Pattern.compile (check); 
				  Matcher m=p.matcher(title);
				  // The pattern "^[0-9]*$" also matches an empty string. A head title that starts
				  // with "." therefore takes the numeric branch.
				  boolean ok = m.matches();
				  if(ok){
					  Intent intent = new Intent(BookShelfActivity.this,New_BookTreeActivity.class);
					  intent.putExtra("title", title);
					  startActivity(intent);
				  }else{
					  String downpath = "/bookmark/bookmark/class1/"+title+".js"; 
					  Intent intent = new Intent(BookShelfActivity.this,BookTreeActivity.class);
					  intent.putExtra("userType", userType);
					  intent.putExtra("downpath", downpath);
					  intent.putExtra("Headtitle", book.getHeadtitle());
					  BookShelfActivity.this.startActivity(intent);
				  }
			}
		});
		
		iv.setLongClickable(true);
		// A long press only opens the delete confirmation. The file is removed when the user
		// answers yes.
		iv.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				deleteBook(book.getBookName(),bookPath);
				return true;
			}
		});
	}
	/**
	 * Reuses the shared dialog field. On "是" it deletes the file at bookpath and rebuilds all
	 * rows, so the shelf reflects whatever is left on disk.
	 */
	public void deleteBook(String bookName,final String bookpath){
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		dialog.setCancelable(true);
		dialog.setMessage("是否删除《"+bookName+"》该图书？");
		dialog.setOnPositiveButton("是", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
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
	
	/**
	 * Overridden with an empty body, so setTitle(String) calls reaching this activity change
	 * nothing.
	 */
	@Override
	public void setTitle(String title){
	}
	
	/**
	 * Dispatches on view id. Back closes the shelf. Market is blocked for expired accounts;
	 * otherwise it opens BookMarketActivity with book_num and with userType under the key "tiyan".
	 */
	public void onclick(View v) {
		User user = (new UserConfig(BookShelfActivity.this)).getCurrentUser();
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		}  else if (id==R.id.btn_market){
			if(user.isOverdue()){	
				UIUtil.showMsgDialog(BookShelfActivity.this, "您的账号已经过期，请到用户中心充值");
				return;
			}
			Intent intent = new Intent(this,BookMarketActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("book_num", book_num);
			bundle.putString("tiyan",userType);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	@Override
	protected void onDestroy(){
		// Unregisters before calling the parent, matching the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
