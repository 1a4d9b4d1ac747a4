package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * The subject picker of the micro-lesson list. It fills itself with the four subjects, in the
 * order KnowListActivity indexes them by position.
 */
public class SubjectSpinner extends Spinner {

	private static final String[] SUBJECTS = { "初中数学", "初中化学", "初中物理", "小学数学" };

	public SubjectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, SUBJECTS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}
}
