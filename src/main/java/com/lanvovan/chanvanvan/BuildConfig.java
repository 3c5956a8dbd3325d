package com.lanvovan.chanvanvan;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
