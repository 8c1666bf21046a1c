/*
 * Callbacks for process start and end and for thread events; f and g implement it.
 */
package com.tencent.bugly.crashreport.crash.a;

public interface i {
    boolean a(long processId);

    boolean a(long processId, long startTime, String processName);

    boolean a(String threadName, long threadId, long pid);

    boolean a(String threadName, int threadId, String threadGroup, String threadState, boolean controlled);
}
