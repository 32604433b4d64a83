package com.bridelin.aniueer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
