package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.SummaryManager;

import org.apache.logging.log4j.Logger;

/** A group entry that holds the records that do not match a group for
 * this groups node (others). */
class OthersNode extends RunLengthNode
{
  /** The others collection. */
  SortedCollection others = new SortedCollection();

  /** Create an others node.
   *
   * @param parent Our parent node. */
  OthersNode(GroupTotaller parent)
  {
    // An others node has no group values of its own.
    super(null,null,parent);
  }

  /** Preallocate space in others to reduce copying.
   *
   * @param numberOfRows The number of nodes that others will contain. */
  void ensureCapacity(int numberOfRows)
  {
    // Counts of zero or less leave the collection unchanged.
    if (numberOfRows > 0)
    {
      others.trimToSize(numberOfRows);
    }
  }

  /** Get the others collection.
   *
   * @return The collection of others. */
  SortedCollection getOthers()
  {
    return others;
  }

  /** {@inheritDoc} */
  @Override
  boolean isAggregate()
  {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  void leave(NodeLevels levels, boolean flushDetail) throws TotallerException
  {
    CrystalAssert.assertTrue(levels!=null);
    // An others node is always left with levels and never flushed here.
    CrystalAssert.assertTrue(!flushDetail);
    // An empty others node is left only when empty groups are hidden; otherwise nothing is
    // notified or closed.
    if ((!getOthers().isEmpty()) || getTotallerInfo().isHideEmptyGroups())
    {
      super.leave(levels,flushDetail);
    }
  }

  /** {@inheritDoc} */
  @Override
  void mergeFrom(GroupSubtotaller entry) throws TotallerException
  {
    CrystalAssert.assertTrue(entry!=null);
    // Merging a node into itself is rejected.
    CrystalAssert.assertTrue(entry!=this);
    getTotallerInfo();
    boolean entryIsAggregate= entry.isAggregate();
    // An aggregate entry is not merged directly; each of its others is merged recursively, so
    // nested others flatten into this one.
    if (entryIsAggregate)
    {
      // merge the others collection
      SortedCollection otherEntries = ((OthersNode)entry).getOthers();
      // make room for the additional entries
      others.trimToSize(others.size() + otherEntries.size());
      int size = otherEntries.size();
      for (int i=0;i<size;i++)
      {
        GroupSubtotaller child = (GroupSubtotaller)otherEntries.get(i);
        // recursive in case nested
        mergeFrom(child);
      }
    }
    else
    {
      SummaryManager summaryManager = this.getSummaryManager();
      summaryManager.mergeSummary(this,entry);
      // rowCount grows only by non-aggregate entries; resummarize checks it against the sum of its
      // pairs.
      rowCount += entry.getRowCount();
      GroupTotaller groupNode = createNode();
      groupNode.mergeRecord(entry,others);
      if (getNextLevel()!=null)
      {
        // When this node has a next level, the merged entry must have one too.
        CrystalAssert.assertTrue(entry.getNextLevel()!=null);
        getNextLevel().mergeFrom(
        entry.getNextLevel());
      }
    }
  }


  /** {@inheritDoc} */
  @Override
  public void closeGroup(MutableInteger reSummarizedRowCount,
    MutableInteger reEvaluateCount) throws TotallerException
  {
    int previousRowCount = this.rowCount;
    // add a run length pair for each others entry
    int mergedTotal = 0;
    int otherCount = others.size();
    // Suppressed children add their own run length pairs; the others add one pair each. For
    // example, rows 2 and 3 plus a suppressed child with pairs of 1 and 4 must total 10, matching
    // rowCount.
    for (int i=0;i<otherCount;i++)
    {
      GroupSubtotaller child = (GroupSubtotaller)others.get(i);
      CrystalAssert.assertTrue(!child.isAggregate());
      if(child.isSuppressed())
      {
        RunLengthNode runLength = (RunLengthNode) child;
        for(int value = 0;value<runLength.getPairCount();value++)
        {
          super.addPairMerged(runLength.getFirstValue(value),runLength.getSecondValue(value));
          mergedTotal += runLength.getSecondValue(value);
        }
      }
      else
      {
        super.addPairMerged(child.getSummaryOffset(),child.getRowCount());
        mergedTotal += child.getRowCount();
      }
    }
    CrystalAssert.assertTrue(mergedTotal==this.rowCount);
    CrystalAssert.assertTrue(mergedTotal==previousRowCount);
    // trash others records now
    others = null;
    super.closeGroup(reSummarizedRowCount,reEvaluateCount);
  }

  @Override
  void dump(String str, boolean z, boolean b)
  {
    super.dump(str, z, b);
    if (others != null)
    {
      Logger logger = this.getTotallerInfo().getLogger();
      String indent = "";
      String leader = "    ";
      if (b)
      {
        // indent others by four spaces per level of group
        int groupLevel = this.getGroupLevel();
        for (int i = 0; i < groupLevel; ++ i)
        {
          indent += "    ";
        }
      }
      // Produces one debug line, for example "        OTHERS: a b".
      indent += "    OTHERS:";
      for (int i = 0; i < others.size(); ++ i)
      {
        GroupSubtotaller aggregateEntry = (GroupSubtotaller)others.get(i);
        try
        {
          // dump aggregate entry
          indent += " " + aggregateEntry.getGroupName();
        }
        catch (TotallerException e)
        {
          indent += " " + "Error fetch group name";
        }
      }
      logger.debug(indent);
    }
  }
}
