/*
 * Singleton whose class initialization loads the native library behind getSignKey.
 */
package com.peldalin.selfplatform.jni;

public enum JniManager {
	INSTANCE;

	static {
		System.loadLibrary("Phr");
	}

	public native String getSignKey();
}
