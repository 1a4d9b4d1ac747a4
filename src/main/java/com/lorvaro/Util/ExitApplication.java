package com.lorvaro.Util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open Activity so that exit() can finish them all (full exit and logout).
 */
public class ExitApplication {

	private static ExitApplication instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		final List<Activity> activities;
		synchronized (this) {
			activities = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (final Activity activity : activities) {
			// exit() is also called from worker threads; finish() belongs on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.finish();
				}
			});
		}
	}
}
