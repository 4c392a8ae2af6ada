package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;

/**
 * An empty group tree implementation. This is a dummy implementation
 * of an IFCMGroupTree with no root node.
 * @see IFCMGroupTree
 */
class EmptyGroupTree implements IFCMGroupTree
{
	public IFCMGroupTreeNode findGroupTreeNode(GroupPath path) 
	{
		return null;
	}

	/**
	 * Always null; callers must handle a tree with no root node.
	 */
	public IFCMGroupTreeNode getRootNode()
	{
		return null;
	}
}
