package com.galrerio.zinframepanel;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
