/*
 * Drives two i implementations, f and g, against fresh h objects and checks the fields they fill.
 * Each h stays shared with every callback built on it, so a second f or g made on the same h
 * writes into what the first one's asserts read.
 */
package com.tencent.bugly.crashreport.crash.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceCallbacksTest {
    @Test
    public void fAndGFillTheTraceByTheirRules() {
        // f: threads count only once the process is known; process end says whether it is not.
        h trace = new h();
        i f = new f(trace, false);
        assertTrue(f.a(1L));
        assertTrue(f.a("early", 1, "main", "RUNNABLE", false));
        assertNull(trace.d);
        assertFalse(f.a(42L, 1000L, "app"));
        assertTrue(new f(new h(), true).a(42L, 1000L, "app"));
        // The false return above did not stop trace from being filled.
        assertEquals(42L, trace.a);
        assertEquals("app", trace.b);
        assertEquals(1000L, trace.c);
        assertFalse(f.a(42L));
        f.a("worker", 7, "main", "BLOCKED", true);
        f.a("worker", 8, "pool", "WAITING", true);
        // Both calls name worker, so only one entry remains, and it holds the later call's values
        // as strings.
        assertEquals(1, trace.d.size());
        assertArrayEquals(new String[]{"pool", "WAITING", "8"}, (String[]) trace.d.get("worker"));
        assertTrue(f.a("worker", 8L, 42L));

        // g: threads count at once, a new process overwrites the last, process end is always false.
        h other = new h();
        i g = new g(other, true);
        assertFalse(g.a(0L));
        g.a("early", 3, "main", "NEW", false);
        assertArrayEquals(new String[]{"main", "NEW", "3"}, (String[]) other.d.get("early"));
        assertTrue(g.a(1L, 10L, "first"));
        // A second g on the same h replaces the first process's fields.
        assertFalse(new g(other, false).a(2L, 20L, "second"));
        assertEquals(2L, other.a);
        assertEquals("second", other.b);
        assertEquals(20L, other.c);
        assertTrue(g.a("early", 3L, 2L));
    }
}
