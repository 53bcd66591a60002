/*
 * Holds the running Application in a static, so code without a Context can reach it.
 */
package com.lanveria.enginesh;

import android.app.Application;

/**
 * The application; the payment SDK takes it as its Context.
 */
public class SHApplication extends Application {
	private static SHApplication instance;

	public static SHApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this has run.
		instance = this;
	}
}
