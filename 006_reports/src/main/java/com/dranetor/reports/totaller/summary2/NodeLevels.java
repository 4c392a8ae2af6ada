package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.GroupTree2;

/**
 * Holds the current node of each group level.
 */
class NodeLevels
{
	NodeLevels(GroupTree2 m_engine)
	{
		levelCount = m_engine.getLevelCount();
		// There is one slot per group level, indexed by depth. register replaces whatever node
		// held that depth.
		levels = new GroupNode4[levelCount];
	}

	/**
	 * Add a node to this cursor list.
	 */
	void register(GroupNode4 node)
	{
		int level = node.getDepth();
		levels[level] = node;
	}

	/**
	 * Move the record of the given node into the nodes of the enclosing
	 * levels whose groups index its depth.
	 */
	void propagate(GroupNode4 resetNode)
		throws TotallerException
	{
		int afterLevel = resetNode.getDepth();
		// Every shallower level from the parent level down to 0 must already be registered. An
		// empty slot would fail here.
		for (int up = afterLevel - 1; 0 <= up; --up)
		{
			GroupNode4 node = levels[up];

			//Skip irrelevant fields
			if (node.getGroup().hasIndices(afterLevel))
				node.getProcessor().moveRecord(node,resetNode);
		}
	}

	//Fields
	private GroupNode4[] levels = null;
	private int levelCount = 0;
}
