package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.dataengine.IFetchTotallerNode;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;
import com.dranetor.reports.totaller.Totaller;

/**
 * Group tree view over a GridProvider; each lookup builds a new node around the Totaller found.
 */
public class GroupTreeAdapter
    implements IFCMGroupTree
{

    final IFetchTotallerNode dataEngine;

    public GroupTreeAdapter(IFetchTotallerNode gridprovider)
    {
        dataEngine = gridprovider;
    }

    public IFCMGroupTreeNode findGroupTreeNode(int ai[])
        throws CrystalException
    {
        // The int array is the path handed to the provider as a GroupPath.
        GroupPath fieldvalue = new GroupPath(ai);
        Totaller totaller = dataEngine.getTotallerNode(fieldvalue);
        // A path with no matching grid gives null rather than an exception.
        if(totaller == null)
            return null;
        else
            return new GroupTreeNode(totaller, dataEngine);
    }

    public IFCMGroupTreeNode getRootNode()
        throws CrystalException
    {
        // The root is looked up with GroupPath.ROOT_GROUP_PATH; if the provider finds nothing, null is
        // returned.
        Totaller totaller = dataEngine.getTotallerNode(GroupPath.ROOT_GROUP_PATH);
        if(totaller == null)
            return null;
        else
            return new GroupTreeNode(totaller, dataEngine);
    }
}
