package com.gartelix.tetroblock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
