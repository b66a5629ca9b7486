package com.zendalin.td.xiyou.dangle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
