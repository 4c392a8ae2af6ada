package com.dranetor.reports.queryengine;

import java.util.ArrayList;
import java.util.List;

/**
 * What a HierarchicalRowset keeps on one rowset of the wrapped hierarchy: its child rowsets, in
 * the order the rowset holds them, and the order in which linked children are looked up.
 */
class RowsetInfo
{
    /** All child rowsets, linked and unlinked, in their original order. */
    final List<IRowset> allChildren = new ArrayList<IRowset>();

    /** How the linked children are stepped; read from the rowset's hierarchy. */
    ChildLookupOrder lookupOrder = ChildLookupOrder.allCombinations;

    int getChildCount()
    {
        return allChildren.size();
    }
}
