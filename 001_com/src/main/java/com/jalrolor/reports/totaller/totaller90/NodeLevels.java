package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

/** A collection of levels that keeps track of the current node for each
 * level and moves summaries up to parent levels. */
class NodeLevels
{
  /** An array containing the node levels. */
  private SubtotalNode[] levels = null;

  /** The number of levels in the array. */
  private int levelCount = 0;

  /** Create a level collection using a TotallerInfo instance.
   *
   * @param totallerInfo The info used to generate summary records. */
  NodeLevels(TotallerInfo totallerInfo)
  {
    levelCount = totallerInfo.getSubtotalCount();
    // One slot per subtotal, so every registered group level must lie in [0, count).
    levels = new SubtotalNode[levelCount];
  }

  /** Register a node with the level data.
   *
   * @param node The node to register at its group level. */
  void register(SubtotalNode node)
  {
    // get the group number for this node
    int groupLevel = node.getGroupLevel();
    // A later node at the same level replaces the earlier one; only the current node per level is
    // kept.
    levels[groupLevel] = node;
  }

  /** Move summaries from a node at a particular level to the nodes at the
   * levels above it that use them.
   *
   * @param child The node being left.
   * @exception TotallerException Thrown if an error occurs. */
  void notifyChildren(SubtotalNode child) throws TotallerException
  {
    // get the level of the child we are notifying parent levels of ...
    int groupLevel = child.getGroupLevel();
    // move through all levels above it ...
    for (int level = groupLevel - 1; level >= 0; -- level)
    {
      // Every level above the child must have been registered, or this slot is null.
      SubtotalNode parent = levels[level];
      SubtotalInfo parentInfo = parent.getSubtotalInfo();
      // Summaries move only to parents whose info declares summaries for this child's level.
      if (parentInfo.hasLevelSummaries(groupLevel))
      {
        parent.getSummaryManager().moveSummary(parent,child);
      }
    }
  }
}
