/*
 * Displays the logo_layout screen and adds no behaviour of its own.
 */
package com.lorvaro;

import android.app.Activity;
import android.os.Bundle;

import com.dravoRix.R;

public class ImageLookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.logo_layout);

	}
}
