/*
 * Copies a reported process's id, name and start time into the shared h record, then fills its
 * thread map. Process-end returns true while any of those three fields is unset, and both thread
 * callbacks always return true.
 */
package com.tencent.bugly.crashreport.crash.a;

import com.tencent.bugly.proguard.al;

import java.util.HashMap;

final class f implements i {
    final h a;
    final boolean b;

    f(h info, boolean retain) {
        this.a = info;
        this.b = retain;
    }

    @Override
    public boolean a(long processId, long startTime, String processName) {
        al.c("new process %s", processName);
        if (!processName.equals(processName)) {
            return true;
        }
        a.a = processId;
        a.b = processName;
        a.c = startTime;
        // Returns the flag given at construction.
        return this.b;
    }

    @Override
    public boolean a(long processId) {
        al.c("process end %d", processId);
        return a.a <= 0 || a.c <= 0 || a.b == null;
    }

    @Override
    public boolean a(String threadName, int threadId, String threadGroup, String threadState, boolean controlled) {
        al.c("new thread %s", threadName);
        // Threads are only recorded once the owning process is known
        if (a.a > 0 && a.c > 0 && a.b != null) {
            if (a.d == null) {
                a.d = new HashMap();
            }
            // Entries map thread name to {group, state, id as text}; a repeated name replaces the
            // earlier entry.
            a.d.put(threadName, new String[]{threadGroup, threadState, "" + threadId});
        }
        return true;
    }

    @Override
    public boolean a(String threadName, long threadId, long pid) {
        return true;
    }
}
