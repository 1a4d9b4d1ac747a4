/*
 * Wraps an AlertDialog whose whole content is the inflated jcb_dialog view. Listeners attach
 * straight to the view's three buttons, so they can be set before or after show(). The buttons do
 * not close the dialog themselves; their listeners must call dismiss().
 */
package com.lorvaro.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dravoRix.R;

/**
 * The menu of a question in the answer list, built like CustomAlertDialog: three buttons from
 * layout jcb_dialog, left 删除, middle 重命名, right 取消.
 */
public class JcbAlertDialog {

	private final AlertDialog dialog;
	private final View dialogView;

	public JcbAlertDialog(Context context) {
		dialogView = LayoutInflater.from(context).inflate(R.layout.jcb_dialog, null);
		dialog = new AlertDialog.Builder(context).create();
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnLeftPositiveButton(View.OnClickListener listener) {
		dialogView.findViewById(R.id.dialog_left_btn).setOnClickListener(listener);
	}

	public void setOnMidNeutralButton(View.OnClickListener listener) {
		dialogView.findViewById(R.id.dialog_mid_btn).setOnClickListener(listener);
	}

	public void setOnRightNegativeButton(View.OnClickListener listener) {
		dialogView.findViewById(R.id.dialog_right_btn).setOnClickListener(listener);
	}

	public void show() {
		dialog.show();
		// AlertDialog installs its own layout when first shown, so the custom view is set only
		// after show() to replace it.
		dialog.setContentView(dialogView);
	}

	public void dismiss() {
		// Guards against dismissing a dialog that is not showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
