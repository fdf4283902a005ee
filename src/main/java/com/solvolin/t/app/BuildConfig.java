package com.solvolin.t.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
