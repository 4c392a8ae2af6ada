package com.jalrolor.reports.queryengine;

/**
 * Both bounds default to exclusive until set.
 */
public class RangeInfoFeatures {
   boolean lowerInclusive = false;
   boolean upperInclusive = false;
}
