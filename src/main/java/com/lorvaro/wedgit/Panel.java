package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.dravoRix.R;

/**
 * A panel that slides open and shut from the top: its child R.id.panelContent shows or hides, and a
 * tap on its child R.id.panelHandle switches it. The listener hears each opening and closing.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	private static final int DURATION = 750;

	private View handle;
	private View content;
	private OnPanelListener listener;
	private Interpolator interpolator;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setOpen(!isOpen(), true);
				}
			});
		}
	}

	public void setOnPanelListener(OnPanelListener listener) {
		this.listener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public boolean isOpen() {
		return content != null && content.getVisibility() == VISIBLE;
	}

	/** Opens or shuts the panel; false when it already was so. */
	public boolean setOpen(boolean open, boolean animate) {
		if (content == null || isOpen() == open) {
			return false;
		}
		content.setVisibility(open ? VISIBLE : GONE);
		if (animate) {
			int height = content.getHeight();
			Animation slide = open ? new TranslateAnimation(0, 0, -height, 0) : new TranslateAnimation(0, 0, height, 0);
			slide.setDuration(DURATION);
			if (interpolator != null) {
				slide.setInterpolator(interpolator);
			}
			startAnimation(slide);
		}
		if (listener != null) {
			if (open) {
				listener.onPanelOpened(this);
			} else {
				listener.onPanelClosed(this);
			}
		}
		return true;
	}
}
