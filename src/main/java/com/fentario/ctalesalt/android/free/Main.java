/*
 * Loads the native ctales library once, then registers billing lifecycle callbacks per instance.
 */
package com.fentario.ctalesalt.android.free;

import com.april.Activity;
import com.obnetia.NativeInterface;

public class Main extends Activity {
	static {
		System.loadLibrary("ctales");
	}
	public Main() {
		NativeInterface.init();
		
	}
}
