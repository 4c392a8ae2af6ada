/*
 * Acquires a SharedObject twice and releases it twice, checking that the dispose callback runs
 * only when the last share is released.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SharedObjectTest {

    @Test
    void theObjectIsDisposedOnceWhenTheLastShareIsReleased() {
        // A one-element array lets the lambda count calls, since a local variable captured by a
        // lambda must be effectively final.
        int[] disposed = new int[1];
        SharedObject<SharedObject.IDisposable> shared = new SharedObject<>(() -> disposed[0]++);
        shared.acquire();
        shared.acquire();
        shared.release();
        assertEquals(0, disposed[0]);
        shared.release();
        assertEquals(1, disposed[0]);
    }
}
