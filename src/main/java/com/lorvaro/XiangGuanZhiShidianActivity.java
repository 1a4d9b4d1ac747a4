/*
 * Shows one image across the screen, loaded from a file path or from the app's assets depending on
 * the source extra. onCreate sizes a MyImageView to the screen, adds it to the layout container,
 * then decodes the image named by the path extra into it. The back button frees a bitmap loaded
 * from a file before closing, and any failure while loading closes the screen.
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.io.InputStream;

public class XiangGuanZhiShidianActivity extends Activity{
	
	
	TextView btn_weike;
	String source;
	CustomAlertDialog dialog;

	String weike;
	LinearLayout imageview_lay;
	MyImageView imageview;
	Bitmap bitmap;
	
	private void initView() {
	imageview_lay=(LinearLayout)findViewById(R.id.imagePreview);

	}

	public void onclick(View v) {
		
		int id = v.getId();
		switch (id) 
		{
		case R.id.btn_back:
			// only images loaded from the SD card are kept in the field
			if (bitmap != null) {
				bitmap.recycle();
			}
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm=getWindowManager();
		int widthOfScreen=wm.getDefaultDisplay().getWidth();
		int heightOfScreen=wm.getDefaultDisplay().getHeight();
		setContentView(R.layout.xiangguanzhishidian);
		ExitApplication.getInstance().addActivity(this);
		// Keeps the display awake while the image is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			source = getIntent().getStringExtra("source");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Must run before addView below, because it looks up the container that receives the image
		// view.
		initView();
		imageview = new MyImageView(this,widthOfScreen,heightOfScreen);
		imageview_lay.addView(imageview);
		
		Intent intent=this.getIntent(); 
		try{
			String path=intent.getStringExtra("path");
			// Only a source of exactly sd reads the path as a file; a missing or different source
			// treats it as an asset path.
			if(source!=null && source.equals("sd")){
				bitmap = BitmapFactory.decodeFile(path);
			    imageview.setImageBitmap(bitmap);
			}else {
				AssetManager am = this.getResources().getAssets();
				InputStream inputStream=am.open(path);
				Bitmap bitmap= BitmapFactory.decodeStream(inputStream);					
				imageview.setImageBitmap(bitmap);	
				

			}
				
		}catch(Exception e){
			// A failure here, such as an asset that cannot be opened, ends the activity.
			e.printStackTrace();
			finish();
		}

	}
	
}
