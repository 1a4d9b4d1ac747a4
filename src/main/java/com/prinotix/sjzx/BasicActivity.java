/*
 * Base activity that forces subclasses to supply setTitle(String) for their own header.
 */
package com.prinotix.sjzx;

import android.app.Activity;

public abstract class BasicActivity extends Activity {

	public abstract void setTitle(String title);
}
