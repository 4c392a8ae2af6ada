package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.ITotallerStatistics;
import com.jalrolor.reports.totaller.ITranslateRecord;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.ValueGridKey;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collection;

/** A totaller for cross tabs.
 * <p/>
 * This totaller builds up cross tab state from the fetched values and
 * builds a cross tab grid from that state when it is finished. Most of the
 * ITotaller operations are not supported and only assert. */
class CrossTabTotaller implements ITotaller
{
  /** Information specifying the layout of the cross tab. */
  private CrossTabTotallerInfo totallerInfo;

  /** The state of the cross tab that is built up. */
  private CrossTabTotallerNode crossTabState = null;

  /** The grid that was created from the cross tab state when it was
   * finished. */
  private CrossTabGrid grid = null;

  /** The parent totaller that owns this cross tab. */
  private AbstractTotaller parent = null;

  /** Create a totaller for cross tab information.
   *
   * @param info Information specifying the layout of the cross tab. */
  private CrossTabTotaller(CrossTabTotallerInfo info)
  {
    // Every accessor dereferences totallerInfo, so a null info is rejected here rather than on
    // first use.
    totallerInfo = info;
    CrystalAssert.assertTrue(totallerInfo!=null);
  }

  /** Create a totaller for a cross tab.
   *
   * @param info Information specifying the layout of the cross tab.
   * @return The totaller. */
  static CrossTabTotaller create(CrossTabTotallerInfo info)
  {
    return new CrossTabTotaller(info);
  }

  /** Attach this cross tab to its parent totaller and create the cross tab
   * state.
   *
   * @param totaller The parent totaller. */
  void attach(ITotaller totaller)
  {
    // The parent must be an AbstractTotaller; any other ITotaller implementation fails the cast
    // below.
    CrystalAssert.assertTrue(totaller!=null);
    parent = (AbstractTotaller)totaller;
    // The state is created on attach, not in the constructor, so process, getRowCount,
    // getColumnCount and the grid methods need attach to have run first.
    crossTabState = CrossTabTotallerNode.create(totallerInfo.getSubtotalInfo());
    CrystalAssert.assertTrue(crossTabState!=null);
    crossTabState.initialize(parent);
  }

  /** Get the cross tab object this totaller was created for.
   *
   * @return The cross tab object. */
  public CrossTabObject getCrossTabObject()
  {
    return totallerInfo.getCrossTab();
  }

  /** {@inheritDoc} */
  @Override
  public TotallerInfo getInfo()
  {
    return totallerInfo.getTotallerInfo();
  }

  /** Get the info object used to construct this totaller.
   *
   * @return The info object. */
  CrossTabTotallerInfo getTotallerInfo()
  {
    return totallerInfo;
  }

  /** Get the current cross tab state for the cross tab.
   *
   * @return The current cross tab state. */
  public CrossTabTotallerNode getCrossTabState()
  {
    return crossTabState;
  }

  /** Get this cross tab's parent totaller.
   *
   * @return The parent totaller. */
  public AbstractTotaller getParent()
  {
    return parent;
  }

  /** Get the number of rows in this cross tab.
   *
   * @return The row count. */
  public int getRowCount()
  {
    // Valid only between attach and finish; finish sets crossTabState to null.
    return crossTabState.getDepth();
  }

  /** Get the number of columns in this cross tab.
   *
   * @return The column count. */
  public int getColumnCount()
  {
    return crossTabState.getWidth();
  }

  /** Take ownership of this cross tab totaller's grid.
   *
   * @param detach If true then the grid is detached from this totaller, if false
   *        then it is left here.
   * @return The grid. */
  CrossTabGrid takeGrid(boolean detach)
  {
    // Returns null before finish, and after a call that detached the grid.
    CrossTabGrid grid1 = grid;
    if (detach)
    {
      grid = null;
    }
    return grid1;
  }

  /** {@inheritDoc} */
  @Override
  public void process(IFetchFieldValues values) throws TotallerException
  {
    // The second argument is not used by SubtotalNode.fetchValues, so null is passed.
    crossTabState.fetchValues(values, null);
  }

  /** Reset our nodes for a new grid.
   *
   * @param newGrid The new grid. */
  public void addGrid(CrossTabGrid newGrid)
  {
    // Like applyGrid and processGrid, this forwards to the state and so needs attach and no finish
    // yet.
    crossTabState.resetSubtotals(newGrid);
  }

  public void applyGrid(CrossTabGrid newGrid)
  {
    this.crossTabState.resetChildren(newGrid);
  }

  public void processGrid(CrossTabGrid newGrid) throws TotallerException
  {
    this.crossTabState.writeSubtotals(newGrid);
  }

  /** Finish the groups of the cross tab state. */
  void finishState() throws TotallerException
  {
    crossTabState.finishGroups();
  }

  /** {@inheritDoc} */
  @Override
  public void finish() throws TotallerException
  {
    // crossTabState is null after the first finish, or if attach never ran, so later calls do
    // nothing.
    if (crossTabState != null) // finish once only
    {
      finishState();

      // create a grid from our state ...
      CrossTabObject crossTab = totallerInfo.getCrossTab();
      CrystalAssert.assertTrue(crossTab != null);
      // The grid is given this totaller and the summary manager; the state is dropped only after
      // finishBuild has returned.
      grid = new CrossTabGrid(crossTab, totallerInfo.getSubtotalInfo(), this,
        parent.getSummaryManager());
      grid.buildGrid();
      grid.finishBuild();
      grid.applyGroupOptions();
      grid.clearCells();
      // now we don't need our state any more
      crossTabState = null;
      // clear the grid's reference to this totaller
      if(grid != null)
      {
        // Clear the grid's back-reference so a grid taken by a caller no longer holds this
        // totaller.
        grid.setSource((CrossTabTotaller) null);
      }
    }
  }

  /** Fetching the keys for a particular grid from a cross tab totaller is not supported. */
  @Override
  public Collection<ValueGridKey> getKeys(IDataSource dataSource)
    throws TotallerException
  {
    // Unlike the other unsupported operations, this one throws instead of asserting.
    throw new UnsupportedOperationException("Fetching cross tab grid keys from crosstab totaller is not supported.");
  }

  /** {@inheritDoc} */
  @Override
  public IGridFieldValues getGridFieldValues(int pageCount, int pageIndexCrossTab,
    CrossTabObject crossTabObject) throws TotallerException
  {
    // Only the call with no page and no object (-1, -1, null) is accepted. The grid is not
    // detached, so repeated calls return the same grid.
    CrystalAssert.assertTrue(pageCount==-1 &&
                             pageIndexCrossTab == -1 && 
                             crossTabObject == null);
    return takeGrid(false);
  }

  /**
   * This and the following operations assert and otherwise do nothing, returning null, false or 0
   * if execution goes on.
   */
  @Override
  public void reset(boolean unused_clearGrid, GroupPath unused_groupPath)
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
  }

  @Override
  public void translate(int unused_newIndex, ITranslateRecord unused_translator)
    throws TotallerException
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
  }

  @Override
  public boolean hasNode(int unused_groupCount, int unused_groupIndex)
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return false;
  }

  @Override
  public void storeSummaryValue(GroupPath unused_groupPath, IStoreSummaryValue unused_summaryValue)
    throws TotallerException
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
  }

  @Override
  public ITotallerNode getNode(int unused_groupCount, int unused_groupIndex)
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return null;
  }

  @Override
  public ITotallerNode getNodeAt(int unused_groupCount, int unused_groupIndex,
    int unused_nodeIndex)
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return null;
  }

  @Override
  public ITotallerNode findNode(GroupPath unused_group)
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return null;
  }

  @Override
  public GroupPath getGroupPath(int unused_groupCount, int unused_groupIndex)
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return null;
  }

  @Override
  public void writeArchive(ITslvOutputRecordArchive unused_archive, GroupPath unused_totalGroup,
    int unused_groupCount, int unused_groupIndex, int[] unused_groupCounts,
    boolean unused_finalize) throws ArchiveException
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
  }

  @Override
  public ArrayList getRootNodes()
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return null;
  }

  /**
   * Does nothing and, unlike the other unsupported operations, does not assert, so it may be
   * called on any totaller.
   */
  @Override
  public void clear()
  {
  }

  @Override
  public ITotallerStatistics getStatistics()
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return null;
  }

  @Override
  public int getNodeCount()
  {
    // not supported by a cross tab totaller
    CrystalAssert.assertTrue(false);
    return 0;
  }
  
}
