/*
 * Tests whether an object matches a snapshot the implementer holds.
 */
package com.dranetor.reports.common;

public interface ObjectSnapShotProvider {
   boolean matchesSnapShot(Object object);
}
