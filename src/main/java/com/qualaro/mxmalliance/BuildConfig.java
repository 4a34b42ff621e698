package com.qualaro.mxmalliance;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
