package com.synorix.weldera;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
