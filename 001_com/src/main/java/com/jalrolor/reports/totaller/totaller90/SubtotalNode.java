package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ConditionCrystalValueComparator;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.totaller.IBuildAnalysisGrid;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.ISummaryLookup;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Abstract base class for totaller nodes. This node keeps track of summary
 * records based on a SubtotalInfo instance, of the cross tab totallers that
 * live under it and of its detail totallers.
 */
abstract class SubtotalNode implements ISummaryLookup
{
  /** The index of the summary record in the summary manager. */
  protected int summaryOffset = -1;

  /** The page index for the node. */
  protected int pageIndex = -1;

  /** The number of data rows that this group manages. */
  protected int rowCount = 0;

  /** The index in the summary calculator where the summaries for this group
   * are stored. */
  private int lookupIndex = -1;

  /** The value to use for this group level on the first sort or group. */
  private CrystalValue firstValue = null;

  /** The value to use for this group level on the second sort or group. */
  private CrystalValue secondValue = null;

  /** Totaller nodes for the cross tabs that live under this node. */
  private List groupNodes = null;

  /** Detail totallers that live under this node. */
  private List summaryNodes = null;

  /**
   * Either value may be null; report level and others nodes pass null for both.
   */
  SubtotalNode(CrystalValue firstValue, CrystalValue secondValue)
  {
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }

  /** Initialize this totaller node. */
  void initialize()
  {
    // Subclasses must already answer getOwner and getSubtotalInfo here, because both steps call
    // them.
    initGroupNodes();
    initSubtotals();
  }
  
  /** Get the totaller that owns this totaller node.
   *
   * @return The totaller. */
  public abstract AbstractTotaller getOwner(); 

  /** Get the info for setting up this node.
   *
   * @return The info. */
  @Override
  public abstract SubtotalInfo getSubtotalInfo(); 
  
  public SummaryManager getSummaryManager(){
    return this.getOwner().getSummaryManager();    
  }
  
  /** Get the level (group number) for this node. */
  public int getGroupLevel()
  {
    return getSubtotalInfo().getGroupLevel();
  }

  /** Get the totaller info of the owning totaller. */
  public TotallerInfo getTotallerInfo()
  {
    return getOwner().getInfo();
  }

  /** Get the cross tab totaller info for this node.
   * 
   * @return The cross tab totaller info.
   */
  abstract CrossTabTotallerInfo getCrossTabInfo();
  
  /** Get the location in the summary calculator where summaries are
   * evaluated for this node. */
  int getSummaryOffset()
  {
    return this.summaryOffset;
  }

  /** Get the number of rows in the group. */
  int getRowCount()
  {
    return this.rowCount;
  }

  /** Get the page index for this node. */
  int getPageIndex()
  {
    return this.pageIndex;
  }

  /** Get the end of the page range for this node. This is the page index
   * plus the row count minus one. */
  int getPageEnd()
  {
    // For example, page index 5 with 3 rows ends at 7. With no rows the end is one before the page
    // index.
    return pageIndex + (rowCount - 1);
  }

  /** Get the first value used to group a record.
   *
   * @return The first value. Could be null. */
  CrystalValue getFirstValue()
  {
    return firstValue;
  }

  /** Set the first value for the sort.
   *
   * @param firstValue The value to be set. */
  void setFirstValue(CrystalValue firstValue)
  {
    this.firstValue = firstValue;
  }

  /** Get the second value used to group a record.
   *
   * @return The second value. Could be null. */
  CrystalValue getSecondValue()
  {
    return secondValue;
  }

  @Override
  public int getLevel()
  {
    // This is the summary lookup index set through setLevel, not the group level from
    // getGroupLevel.
    return lookupIndex;
  }

  /** Set the page index for this node. */
  void setPageIndex(int pageIndex)
  {
    this.pageIndex = pageIndex;
  }

  /** Set the summary offset for this node. */
  void setSummaryOffset(int summaryOffset)
  {
    this.summaryOffset = summaryOffset;
  }

  @Override
  public void setLevel(int level)
  {
    lookupIndex = level;
  }

  /** Check if a node is an aggregate (others) node. */
  boolean isAggregate()
  {
    return false;
  }

  /** Check if a node is suppressed. Suppressed nodes do not finish their
   * cross tabs. */
  boolean isSuppressed()
  {
    return false;
  }

  /** Check if a node is hidden. */
  boolean isHidden()
  {
    return false;
  }

  /** Get the name of the group for debugging purposes. */
  abstract String getGroupName() throws TotallerException;

  /** Dump debug information for this node to the totaller's logger.
   *
   * @param type The type of node (label).
   * @param simple If true then the summary offset, page index and row count
   *        are not printed.
   * @param indent If true then the output is indented by four spaces for
   *        each level. */
  void dump(String type, boolean simple, boolean indent)
  {
    // Sample output with indent at group level 2: "        G  [2] a b  SO 4 PT 0  # 3".
    Logger logger = this.getTotallerInfo().getLogger();
    String firstDebugStr = (firstValue == null ? "Null" : firstValue.toString());
    String secondDebugStr = (secondValue == null ? "Null" : secondValue.toString());
    int groupLevel = this.getGroupLevel();
    // indent by four spaces for each node level above us
    String lead = "";
    if (indent)
    {
      for (int i = 0; i < groupLevel; i++)
      {
        lead += "    ";
      }
    }
    // then print the values
    String outputStr = lead + type + "  " + "[" + groupLevel + "] " +
                       firstDebugStr;
    if (secondValue != null)
    {
      outputStr += " " + secondDebugStr;
    }
    if (!simple)
    {
      outputStr += "  " + "SO " + summaryOffset + " PT " + pageIndex +
                    "  " + "# " + rowCount;
    }
    logger.debug(outputStr);
  }

  void storeSummary(IStoreSummaryValue summary) throws TotallerException
  {
    getSummaryManager().storeSummary(this, summary);
  }

  Map<SummaryFieldDefinitionBase, CrystalValue> getSummaries() throws TotallerException
  {
    return getSummaryManager().getSummaryValues(this);
  }

  CrystalValue getSummary(SummaryFieldDefinition definition) throws TotallerException
  {
    return getSummaryManager().getSummaryValue(this, definition);
  }

  /** Fetch all field values that are used by this subtotal node: simple
   * summaries of this level, the cross tabs that live under this node and
   * the detail totallers of this node.
   * 
   * @param fetcher An object that helps fetching values from a dataset.
   * @param childSubtotal Not used.
   * @throws TotallerException */
  public void fetchValues(IFetchFieldValues fetcher, NodeLevels childSubtotal) throws TotallerException
  {
    SubtotalInfo subtotalInfo = this.getSubtotalInfo();
    // increment the number of values seen by this node
    rowCount++;
    // evaluate a non aggregate subtotal node for a simple summary
    if(!subtotalInfo.isTrailing())
    {
      if(subtotalInfo.hasSimpleSummaries())
      {
        // True only for the first row this node sees, because rowCount was incremented just above.
        boolean addZeros = (rowCount == 1);
        getSummaryManager().addValues(this, fetcher, addZeros);
      }
    }

    // fetch values for all cross tabs that live at this level ...
    if (groupNodes!=null)
    {
      int size = groupNodes.size();
      for (int i = 0; i < size; ++i)
      {
        // groupNodes holds only CrossTabTotaller instances, added in initGroupNodes.
        CrossTabTotaller groupNode = (CrossTabTotaller)groupNodes.get(i);
        CrystalAssert.assertTrue(groupNode!=null);
        groupNode.process(fetcher);
      }
    }

    // fetch subtotal values for this node
    fetchSubtotals(fetcher);
  }

  /** Notify this node that we are done fetching values for it.
   *
   * @param levels The node levels currently in use.
   * @param flushDetail If this is true and levels is set then the node is
   *        closed.
   * @exception TotallerException Thrown if an error occurs. */
  void leave(NodeLevels levels, boolean flushDetail) throws TotallerException
  {
    // Without levels, summaries are not moved and the node is not closed, but its children are
    // still finished.
    if (levels!=null)
    {
      // move summaries used by this level to previous levels
      levels.notifyChildren(this);

      if (flushDetail)
      {
        close();
      }
    }
    closeChildren();
  }

  /** Evaluate the summaries of this node and close its children.
   *
   * @exception TotallerException Thrown if an error occurs. */
  void close() throws TotallerException
  {
    // Summaries are evaluated before the group values are cleared and the children are closed.
    getSummaryManager().evaluate(this);

    // throw away the first and second group values unless this is the top
    // level or simple totals are used
    if (getGroupLevel() != 0 && !(this.getTotallerInfo().usesSimpleTotals()))
    {
      firstValue = null;
      secondValue = null;
    }

    closeChildren();

    // Resetting after the children close keeps this group's summaries out of the next group's
    // evaluation.
    if (this.getOwner().isPresortedAndHierarchical())
    {
      // reset subtotal summaries so that they do not get evaluated for next group
      getSummaryManager().resetSummary(this);
    }

  }

  /** Finish the cross tabs and subtotals beneath this node.
   *
   * @exception TotallerException Thrown if an error occurs. */
  private void closeChildren() throws TotallerException
  {
    // if nothing was generated then there is no need to close
    if (rowCount == 0)
    {
      return;
    }
    if (groupNodes!=null)
    {
      // Suppressed nodes skip finishing cross tabs, but their detail totallers are still flushed.
      if (!this.isSuppressed()) // suppressed nodes do not finish their cross tabs
      {
        int size = groupNodes.size();
        for (int i = 0; i < size; ++i)
        {
          CrossTabTotaller groupNode = (CrossTabTotaller)groupNodes.get(i);
          CrystalAssert.assertTrue(groupNode!=null);
          groupNode.finish();
        }
      }
    }
    if (summaryNodes!=null)
    {
      flushSubtotals();
    }
  }

  /** Compare this totaller node to the specified values. If the subtotal
   * info asks for inverted order, the comparison is done the other way
   * round.
   *
   * @param realFirstValue The first value. This can be null.
   * @param realSecondValue The second value. This can be null.
   * @return Less than 0, 0 or greater than 0 depending on the comparison. */
  int compareValues(CrystalValue realFirstValue, CrystalValue realSecondValue)
  {
    // The sign tells where the given values fall relative to this node. A null stored value ranks
    // before any non-null value, and inverted order swaps the operands. For example, a node (3,
    // null) compared with (3, "x") gives 1. The second values matter only when the first values
    // compare equal.
    int compare = 0; // assume duplicate
    CrystalValue compareFirst = this.firstValue;
    CrystalValue value1 = realFirstValue;
    CrystalValue compareSecond = this.secondValue;
    CrystalValue value2 = realSecondValue;
    SubtotalInfo subtotalInfo = this.getSubtotalInfo();
    if(subtotalInfo.isDistinctSort())
    {
      // inverted sort order of records
      compareFirst = realFirstValue;
      value1 = this.firstValue;
      compareSecond = realSecondValue;
      value2 = this.secondValue;
    }
    if (compareFirst == null)
    {
      compare = (value1 == null ? 0 : 1);
    }
    else if(value1 == null)
    {
      compare = -1;
    }
    else
    {
      // first, check on the first level of group
      ConditionCrystalValueComparator compare1 = subtotalInfo.getComparator();
      compare = compare1.compare(value1, compareFirst);

      if (compare == 0) // if equal, compare second level
      {
          if (compareSecond == null)
        {
          compare = (value2 == null ? 0 : 1);
        }
        else
        {
          compare = compare1.compare(value2,compareSecond);
        }
      }
    }
    return compare;
  }

  /** Create the detail totallers for this node. */
  void initSubtotals() {
    SubtotalInfo subtotals = this.getSubtotalInfo();
    int size = subtotals.getDetailCount();
    for (int i = 0; i < size; i++) {
      // The list is created lazily, so it stays null when there are no detail infos.
      if (summaryNodes == null) {
        summaryNodes = new ArrayList();
      }
      // create a new detail for the total info
      GroupDetailTotaller totaller = (GroupDetailTotaller) TotallerFactory.createDetail(
              subtotals.getDetail(i), this.getOwner().getGroupNameFetcher(),
              this.getOwner().getGridBuilder(),this.getOwner().getConditionFetcher());
      // now add it
      summaryNodes.add(totaller);
    }
  }

  /** Fetch subtotals for this node.
   *
   * @param fetcher The field fetcher to use when fetching values.
   * @exception TotallerException Thrown if an error occurs. */
  void fetchSubtotals(IFetchFieldValues fetcher) throws TotallerException
  {
    if (summaryNodes != null)
    {
      int size = summaryNodes.size();
      for (int i = 0; i < size; ++i)
      {
        GroupDetailTotaller totaller = (GroupDetailTotaller)summaryNodes.get(i);
        totaller.process(fetcher);
      }
    }
  }

  /** Finish the detail totallers of this node and build their grids. */
  void flushSubtotals() throws TotallerException
  {
    // if nothing was generated then there is no need to flush
    if (rowCount == 0)
    {
      // With no rows the detail totallers are neither finished nor dropped.
      return;
    }
    // get the level of the group we are looking at
    int groupLevel = this.getSubtotalInfo().getLevel();

    if (summaryNodes != null)
    {
      int list_size = summaryNodes.size();
      for (int i = 0; i < list_size; ++i)
      {
        GroupDetailTotaller totaller = (GroupDetailTotaller)(summaryNodes.get(i));
        totaller.finish();
        //build the grid.
        IBuildAnalysisGrid grid = this.getOwner().getGridBuilder();
        ArrayList storage = totaller.getRootNodes();
        // Root nodes are used when present; otherwise the grid is built from the single node at
        // (0, 0).
        if (storage!=null)
        {
          grid.buildGrid(totaller.getAnalysisObject(),groupLevel,this.getPageIndex(),storage);
        }
        else
        {
          ITotallerNode node = totaller.getNode(0,0);
          grid.buildGrid(totaller.getAnalysisObject(),groupLevel,this.getPageIndex(),node);
        }
        totaller.clear();
      }
      // the grids are built. drop the detail totallers
      summaryNodes = null;
    }
  }

  /** Create the cross tab totallers for this node. */
    void initGroupNodes()
    {
      // get the group level of this group ...
      int groupLevel = this.getGroupLevel();

      SubtotalInfo subtotals = this.getSubtotalInfo();
      int size = subtotals.getCrossTabCount();
      for (int i = 0; i < size; i++)
      {
        CrossTabTotallerInfo crossTabInfo =
                subtotals.getCrossTab(i);

        // check if we need a node for this totaller info
        if (crossTabInfo.isFlagSet())
        {
          if (groupNodes == null)
          {
            groupNodes = new ArrayList();
          }
          // now create the cross tab node
          CrossTabTotaller totaller = CrossTabTotaller.create(crossTabInfo);
          // attach creates the cross tab state, so the owner must be available here.
          totaller.attach(this.getOwner());
          // now add it
          groupNodes.add(totaller);
        }
      }
    }

  /** Get the grid values for the specified crosstab object.
   *
   * @param crossTab The crosstab object to fetch values for.
   * @return The fetched values. */
  IGridFieldValues getGridValues(CrossTabObject crossTab)
  {
    if (groupNodes != null)
    {
      int size = groupNodes.size();
      for (int i = 0; i < size; ++i)
      {
        CrossTabTotaller groupNode = (CrossTabTotaller)groupNodes.get(i);
        CrystalAssert.assertTrue(groupNode!=null);
        // Matches by identity and takes the first match; the grid is left with the totaller.
        if (groupNode.getCrossTabObject()==crossTab)
        {
          return groupNode.takeGrid(false);
        }
      }
    }
    return null;
  }

  /**
   * This counts cross tab totallers, not groups.
   */
  int getGroupCount()
  {
    return (groupNodes!=null ? groupNodes.size() : 0);
  }

  /** Get the grid values for the crosstab at the specified index.
   *
   * @param index The index of the crosstab to get values for.
   * @param detach If true then the grid is detached from the crosstab totaller,
   *        if false it is not.
   * @return The fetched values. */
  IGridFieldValues getGridValuesAt(int index, boolean detach)
  {
    if (groupNodes != null)
    {
      // The index counts only the enabled cross tabs created in initGroupNodes.
      CrystalAssert.assertTrue(index < groupNodes.size());
      CrossTabTotaller groupNode = (CrossTabTotaller)groupNodes.get(index);
      CrystalAssert.assertTrue(groupNode!=null);
      return groupNode.takeGrid(detach);
    }
    return null;
  }
}
