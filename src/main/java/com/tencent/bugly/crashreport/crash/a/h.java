/*
 * Shared record: process id, name, start time, and a thread-name map.
 */
package com.tencent.bugly.crashreport.crash.a;

import java.util.Map;

public class h {
    public long a;
    public String b;
    public long c;
    public Map d;
}
