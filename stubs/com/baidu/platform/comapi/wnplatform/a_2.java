package com.baidu.platform.comapi.wnplatform;

/** Stand-in for Baidu's walking navigation engine: h() is the navigation mode, set by -Dwalknavi.mode (default 1). */
public class a_2 {
    private static final a_2 engine = new a_2();

    public static a_2 a() {
        return engine;
    }

    public int h() {
        return Integer.getInteger("walknavi.mode", 1);
    }
}
