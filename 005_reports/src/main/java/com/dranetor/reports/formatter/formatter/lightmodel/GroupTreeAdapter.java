/*
 * Adapts the totaller's grid layout as a group tree. Nodes are looked up by integer path and
 * wrapped as tree nodes, and level information comes from the layout's context. Level 0 of the
 * context is left out, so reported levels are numbered from 1.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupLevelInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.GridLayout;

/**
 * This class is an adapter for the GridLayout object.
 */
public class GroupTreeAdapter implements IFCMGroupTree
{
	final GridLayout groupTree;

public GroupTreeAdapter(GridLayout groupTree)
	{
	this.groupTree = groupTree;
	}


public IFCMGroupTreeNode findGroupTreeNode( int[] path )
	{
	int length = path.length;
	IntPath intPath = new IntPath( path );
	CellFormat cellFormat = groupTree.findCellFormat( intPath );
	// A path with no cell format yields null rather than an empty node.
	if ( cellFormat == null )
		return null;
	return new GroupTreeNodeAdapter(cellFormat);
	}


public IFCMGroupTreeNode getRootNode()
	{
	return new GroupTreeNodeAdapter(groupTree.findCellFormat( IntPath.ROOT ));
	}


public int getNGroupLevels()
	{
	// The context counts one more level than is reported; with 4 context levels this returns 3,
	// and getNthGroupLevelInfo accepts n from 1 to 3.
	return groupTree.getContext().getLevelCount() - 1;
	}


public IFCMGroupLevelInfo getNthGroupLevelInfo( int n )
	{
	if ( n == 0 )
		return null;
	if ( n <= 0 || n > ( groupTree.getContext().getLevelCount() - 1 ))
		return null;
	return new GroupLevelInfoAdapter( groupTree.getContext().getLevel( n ));
	}

}
