/*
 * Unlike f, records every thread into the shared h record's map without first checking that the
 * process fields are set, and its process-end callback always returns false. A new-process
 * callback overwrites id, name and start time and returns the flag given at construction.
 */
package com.tencent.bugly.crashreport.crash.a;

import com.tencent.bugly.proguard.al;

import java.util.HashMap;

final class g implements i {
    final h a;
    final boolean b;

    g(h info, boolean retain) {
        this.a = info;
        this.b = retain;
    }

    @Override
    public boolean a(long processId, long startTime, String processName) {
        al.c("new process %s", processName);
        this.a.a = processId;
        this.a.b = processName;
        this.a.c = startTime;
        return this.b;
    }

    @Override
    public boolean a(long processId) {
        al.c("process end %d", processId);
        return false;
    }

    @Override
    public boolean a(String threadName, int threadId, String threadGroup, String threadState, boolean controlled) {
        al.c("new thread %s", threadName);
        // The map is created on the first thread recorded.
        if (a.d == null) {
            a.d = new HashMap();
        }
        a.d.put(threadName, new String[]{threadGroup, threadState, "" + threadId});
        return true;
    }

    @Override
    public boolean a(String threadName, long threadId, long pid) {
        return true;
    }
}
