package com.dranetor.reports.dataengine;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.performancemonitoring.OptimizationMonitor;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.progress.WorkerProgress;

/**
 * This class provides a cache of context nodes for use during report processing.
 * It keeps track of the context node associated with each level
 * in the current path through the context hierarchy.
 */
class ContextNodeCache 
{
    /** The cache of nodes */
    private final IReportContextNode[] nodes;

    /** The optimization monitor to use */
    private final OptimizationMonitor monitor;
    
    /**
     * Constructor that creates a new ContextNodeCache object.
     * @param theMaxGroupLevel the maximum number of expected group levels
     * @param theProgress the progress providing the optimization monitor
     */
    public ContextNodeCache(int theMaxGroupLevel, WorkerProgress theProgress)
    {
        // There is one slot per group level. getCachedParent indexes by parent group level, which
        // must be below theMaxGroupLevel.
        nodes = new IReportContextNode[theMaxGroupLevel];
        monitor = theProgress.getOptimizationMonitor();
        
    }
    
    /**
     * Returns the parent for the supplied context node, if there isn't
     * one already cached, then it is fetched from the node.
     * @param theNode the node to find the parent for
     * @return The parent node, or null.
     * @throws DataEngineException
     */
    public IReportContextNode getCachedParent(IReportContextNode theNode) throws DataEngineException
    {
        // groupPath is the path to the node, parentGroupPath is the 
        // path to the parent
        GroupPath groupPath = theNode.getGroupPath();
        // A node at level 0 has no parent, and this returns before the array is touched.
        if (groupPath.getGroupLevel() == 0)
        {
            // outer level
            return null;
        }
        
        GroupPath parentGroupPath = groupPath.getParentGroupPath();
        int parentGroupLevel = parentGroupPath.getGroupLevel();
        // A hit requires the cached node at the parent's level to have an equal group path. A miss
        // overwrites the slot, so each level keeps only the most recently fetched parent.
        if ((nodes[parentGroupLevel] == null) || 
            (! nodes[parentGroupLevel].getGroupPath().equals(parentGroupPath)))
        {
            // get another node
            monitor.recordMiss(EngineOptimization.CONTEXT_NODE_PARENT_CACHE);
            nodes[parentGroupLevel] = theNode.getParent();
        }
        else
        {
            monitor.recordHit(EngineOptimization.CONTEXT_NODE_PARENT_CACHE);
        }
        
        return nodes[parentGroupLevel];
    }
}
