package com.ellezo.ant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
