/*
 * Wraps a platform AlertDialog around an inflated custom layout. Each setter looks up its view in
 * that layout, fills it and makes it visible. show() then puts the layout in the dialog window.
 * Setters change the same view objects, so they can be called before or after show().
 */
package com.lorvaro.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravoRix.R;

public class CustomAlertDialog {
	private Context context;
	public AlertDialog dialog;
	private LayoutInflater inflater;
	private View dialogView;
	private LinearLayout titleLay;
	private TextView title;
	private LinearLayout bottomLay;
	private ScrollView contentLay;
	private TextView contentMsg;
	private TextView leftBtn;
	private TextView midBtn;
	private ImageView img;

	public CustomAlertDialog(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// The layout is inflated with no parent, and every later findViewById call searches only
		// this view tree.
		this.dialogView = this.inflater.inflate(R.layout.dialog, null);
		this.bottomLay = (LinearLayout) this.dialogView
				.findViewById(R.id.dialog_btns);
		this.contentLay = (ScrollView) this.dialogView
				.findViewById(R.id.dialog_content_lay);
		// The dialog is only created here; the custom layout is not attached until show().
		this.dialog = new AlertDialog.Builder(this.context).create();
	}

	public void show() {
		this.dialog.show();
		// Called after show() so that the custom layout replaces the content the AlertDialog
		// installs when it is first shown.
		this.dialog.setContentView(this.dialogView);
	}

	public void dismiss() {
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}
	/**
	 * imgs is a drawable resource ID, loaded through the context's resources.
	 */
	public void setImageisShow(int imgs){
		img = (ImageView)dialogView.findViewById(R.id.dialog_content_img);
		img.setImageDrawable(context.getResources().getDrawable(imgs));
		img.setVisibility(View.VISIBLE);
	}
	public boolean isShowing() {
		return (dialog != null ? dialog.isShowing() : false);
	}

	public void setCancelable(boolean bool) {
		this.dialog.setCancelable(bool);
	}

	public void setContentView(View view) {
		// A ScrollView may hold only one direct child, so the old content is removed before the
		// new view is added.
		this.contentLay.removeAllViews();
		this.contentLay.addView(view);
	}

	public void setMessage(String msg) {
		this.contentMsg = ((TextView) this.dialogView
				.findViewById(R.id.dialog_content));
		this.contentMsg.setText(msg);
		this.contentMsg.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		this.titleLay = ((LinearLayout) this.dialogView
				.findViewById(R.id.dialog_title_lay));
		this.title = ((TextView) this.dialogView.findViewById(R.id.dialog_title));
		this.titleLay.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}

	public void setOnPositiveButton(String text, View.OnClickListener listener) {
		// The button bar is made visible too, since a button inside it would not show otherwise.
		this.bottomLay.setVisibility(View.VISIBLE);
		this.leftBtn = ((TextView) this.dialogView
				.findViewById(R.id.dialog_left_btn));
		this.leftBtn.setVisibility(View.VISIBLE);
		this.leftBtn.setText(text);
		this.leftBtn.setOnClickListener(listener);
	}
	public void setPositiveButtonColor(int color){
		// The button is looked up again here, so this works even if setOnPositiveButton has not
		// run yet; color is passed to getDrawable as a drawable resource ID.
		this.leftBtn = ((TextView) this.dialogView
				.findViewById(R.id.dialog_left_btn));
		leftBtn.setBackgroundDrawable(context.getResources().getDrawable(color));
	}
	public void setOnNeutralButton(String text, View.OnClickListener listener) {
		this.bottomLay.setVisibility(View.VISIBLE);
		this.midBtn = ((TextView) this.dialogView
				.findViewById(R.id.dialog_mid_btn));
		this.midBtn.setVisibility(View.VISIBLE);
		this.midBtn.setText(text);
		this.midBtn.setOnClickListener(listener);
	}
	public void setNeutralButtonColor(int color){
		this.midBtn = ((TextView) this.dialogView
				.findViewById(R.id.dialog_mid_btn));
		midBtn.setBackgroundDrawable(context.getResources().getDrawable(color));
	}
}
