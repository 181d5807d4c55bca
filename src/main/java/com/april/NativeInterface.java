package com.april;

/** What the plug-ins read of the running activity and its package. */
public class NativeInterface {
	/**
	 * Null until an Activity is constructed. The strings stay empty until its onCreate.
	 */
	public static android.app.Activity activity = null;
	public static Activity aprilActivity = null;
	public static String packageName = "";
	public static String versionName = "";
}
