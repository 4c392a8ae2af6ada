package com.dranetor.reports.queryengine;

/**
 * How a rowset walks its linked child rowsets. allCombinations steps every linked child in turn
 * (every combination of child rows); allAtOnce steps all of them together and keeps the parent
 * row while at least one child has a row; allAtOnce_BackwardCompatible does the same but tracks
 * which children already advanced; oneAtATime uses only the first linked child that yields a row.
 * notIn and exists are chosen by the query plan for the join types with codes 64 and 128; a rowset
 * with a single linked child walks it like allCombinations whatever the order.
 */
public enum ChildLookupOrder {
    allCombinations,
    allAtOnce,
    allAtOnce_BackwardCompatible,
    oneAtATime,
    notIn,
    exists
}
