package com.tencent.bugly.crashreport;

/**
 * Stand-in for a crash-report library type that com.tencent.bugly.crashreport.crash.b.a only
 * names; nothing here uses it beyond holding it.
 */
public class b {
}
