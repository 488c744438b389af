package com.belrotix.tgl.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
