package com.obterix.screenshotanddraw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
