/*
 * A base type whose constructor copies its five arguments straight into protected fields in
 * parameter order, with no checks, so a null argument leaves that field null for every subclass
 * that reads it.
 */
package com.tencent.bugly.crashreport.crash.b;

import android.content.Context;

import com.tencent.bugly.crashreport.a.b.i;
import com.tencent.bugly.crashreport.b;
import com.tencent.bugly.crashreport.crash.d;

/**
 * Holds the five constructor arguments for subclasses; only e is non-final and can be reassigned.
 */
public class a {
    protected final Context a;
    protected final d b;
    protected final i c;
    protected final com.tencent.bugly.crashreport.a.a.d d;
    protected b e;

    public a(Context context, d crashInfo, i listener, com.tencent.bugly.crashreport.a.a.d config, b settings) {
        this.a = context;
        this.b = crashInfo;
        this.c = listener;
        this.d = config;
        this.e = settings;
    }
}
