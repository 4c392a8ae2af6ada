package com.jalrolor.reports.queryengine;

/**
 * Whether a range tree holds an OR node or an IN/NOT IN leaf; both start false.
 */
public class RangeInfoFeatures {
   boolean hasOrNode = false;
   boolean hasInOperator = false;
}
