/*
 * Holds range info nodes and, when built with a non-null JDB node collection, mirrors each node
 * added through addObject into that collection, reaching it through the node's getJdbNode, so the
 * two stay in step.
 */
package com.dranetor.reports.queryengine.collections;

import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.queryengine.IRangeInfoNode;
import com.dranetor.reports.queryengine.RangeInfoNode;

import java.util.Collection;

public class RangeInfoNodes extends CollectionBase<IRangeInfoNode>
{

    // underlying JDB node collection, kept in step with this one when not null
    Collection<RangeInfoNodeJDB> jdbNodes = null;

    public RangeInfoNodes(Collection<RangeInfoNodeJDB> list)
    {
        jdbNodes = list;
    }

    @Override
    protected boolean isValidObjectType(Object object)
    {
        return object instanceof IRangeInfoNode;
    }

    @Override
    public boolean addObject(IRangeInfoNode element)
    {
        boolean added = super.addObject(element);
        if (jdbNodes != null)
        {
            RangeInfoNode node = (RangeInfoNode) element;
            // Because && short-circuits, the JDB node is added only when this collection accepted
            // the element, and true means both adds succeeded.
            return added && jdbNodes.add(node.getJdbNode());
        }
        return added;
    }
    
}
