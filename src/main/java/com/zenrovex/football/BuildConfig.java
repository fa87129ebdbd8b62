package com.zenrovex.football;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
