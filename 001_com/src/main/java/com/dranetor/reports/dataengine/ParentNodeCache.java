package com.dranetor.reports.dataengine;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.performancemonitoring.OptimizationMonitor;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.progress.WorkerProgress;

/**
 * This class stores the parent data context nodes, one per group level.
 * Only the parents are cached, rather than all nodes.
 */
class ParentNodeCache
{

    /**
     * Holds one slot per group level, so at most one parent node is remembered per level; a lookup
     * for a different parent at the same level overwrites the slot.
     */
    private final IReportContextNode[] cacheNodes;

    private final OptimizationMonitor monitor;

    /**
     * Create cache
     * @param maxContextSize the maximum context size
     * @param workerProgressMonitor used to retrieve the OptimizationMonitor
     */
    public ParentNodeCache(int maxContextSize, WorkerProgress workerProgressMonitor)
    {
        cacheNodes = new IReportContextNode[maxContextSize];
        monitor = workerProgressMonitor.getOptimizationMonitor();
    }


    /**
     * Get the node of the parent context
     * @param rcn the node in the context of which we are looking
     * for the context of its parent
     * @return the node in the parent context
     */
    public IReportContextNode getParentNode(IReportContextNode rcn) throws DataEngineException
    {
        // If rcn is a root node, there is no parent node
        GroupPath parentGroupPath = rcn.getGroupPath();
        // Level 0 is the root, which has no parent, so nothing is cached or recorded for it.
        if (parentGroupPath.getGroupLevel() == 0)
        {
            return null;
        }
        parentGroupPath = parentGroupPath.getParentGroupPath();


        // The parent's level indexes the array, so it has to be below the maxContextSize passed to
        // the constructor.
        int level = parentGroupPath.getGroupLevel();
        // A slot is reused only when its node has exactly the parent group path wanted; a sibling
        // parent at the same level counts as a miss and replaces the slot.
        if ((cacheNodes[level] == null) ||
            (! (cacheNodes[level].getGroupPath()).equals(parentGroupPath)))
        {
            monitor.recordMiss(EngineOptimization.CONTEXT_NODE_PARENT_CACHE);
            // Whatever the node returns is stored even if it is null, and a null slot is looked up
            // again on the next call.
            cacheNodes[level] = rcn.getParent();
        }
        else
        {
            monitor.recordHit(EngineOptimization.CONTEXT_NODE_PARENT_CACHE);
        }

        return cacheNodes[level];
    }

}
