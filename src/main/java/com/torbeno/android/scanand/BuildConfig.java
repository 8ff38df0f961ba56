package com.torbeno.android.scanand;

public final class BuildConfig {
	
	public static final boolean DEBUG = true;
}
