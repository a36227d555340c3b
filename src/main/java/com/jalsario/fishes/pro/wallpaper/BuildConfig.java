package com.jalsario.fishes.pro.wallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
