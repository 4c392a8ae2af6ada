package com.jalrolor.reports.queryengine;

/**
 * How a composite rowset walks the alternative (or) children of a node: ALL advances every
 * alternative, ANY and ANY_DISTINCT keep a row when at least one alternative matched (ANY_DISTINCT
 * skips rows an alternative already matched), FIRST uses only the first alternative that yields a
 * row. QueryBlock picks LOOKUP_64 and LOOKUP_128 for the join types with those codes (anti and
 * natural joins); DEFAULT is the order of every other block.
 */
public enum ChildLookupOrder {
    DEFAULT,
    ALL,
    ANY,
    ANY_DISTINCT,
    FIRST,
    LOOKUP_64,
    LOOKUP_128
}
