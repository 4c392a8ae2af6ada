/*
 * Holds range info nodes. When the constructor was given a JDB node collection, each node added
 * through addItem also has its JDB node added to that collection, which keeps the two lists in
 * step.
 */
package com.dranetor.reports.queryengine.collections;

import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.queryengine.IRangeInfoNode;
import com.dranetor.reports.queryengine.RangeInfoNode;

import java.util.Collection;

public class RangeInfoNodes extends CollectionBase<IRangeInfoNode> {

    Collection<RangeInfoNodeJDB> jdbNodes = null;
	
	public RangeInfoNodes (Collection<RangeInfoNodeJDB> jdbNodes) {
	    this.jdbNodes = jdbNodes;
	}

	protected boolean isValidObjectType( Object obj ) {
		return (obj instanceof IRangeInfoNode);
	}

    @Override
    public boolean addItem(IRangeInfoNode newNode) {
        boolean added = super.addItem(newNode);
        if (jdbNodes != null) {
            // Because of &&, the JDB node is added only if the local add succeeded. newNode must
            // be a RangeInfoNode for the cast to work.
            added = added && jdbNodes.add(((RangeInfoNode)newNode).getJdbNode());
        }
        return added;
	}
}
