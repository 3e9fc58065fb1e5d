/*
 * Lazy singleton that keeps a stack of activities. The stack is created on the first add.
 * MainActivity adds itself in onCreate, and this class offers no removal.
 */
package com.valletia.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的Activity
 */
public class AppManager {
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}
}
