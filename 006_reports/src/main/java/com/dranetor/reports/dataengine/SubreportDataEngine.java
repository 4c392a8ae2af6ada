/*
 * Serves a subreport's data by delegating to a linked parent GridSource, shifting positions by a
 * base index taken from cached drill-down metadata. getCachedMetadata supplies that metadata from
 * the data context's sort options, or else from the parent's findCell, and a value found in the
 * parent is stored back in the data context. The metadata's group index is the base index and its
 * section index the number of sections the subreport covers. fetchPage maps a subreport-relative
 * section range onto the parent's absolute range and maps the result back. writeChildren and
 * readChildren stream the subreport as base records, its own grid frame, the linking grid frame
 * and an end record, and readChildren sets the parent engine from the linking frame.
 */
package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.monitor.FetchMonitor;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotalsSink;

import java.util.List;

class SubreportDataEngine extends GridSource
{
  /**
   * Filled by getCachedMetadata; null means no metadata has been found yet.
   */
  private com.jalrolor.reports.dataengine.DrillDownParameters cachedMetadata = null;


  /**
   *  Used when reading a subreport engine from a stream.
   */
  private SubreportDataEngine(IReportDefinition fc, GridFrame gr, DataSourceManager esm, DirectoryEntry dr)
  {
    // The parent engine is not set here; readChildren sets it from the linking frame.
    super(fc, gr, esm, dr);
  }

  /**
   *  Creates a subreport engine that is linked to the given parent engine.
   */
  public SubreportDataEngine(GridSource dp, GridFrame gr, DirectoryEntry dr)
  {
    // Definition and engine set come from the parent, and the frame's sort options seed the
    // metadata cache so that lookups can skip the parent search.
    super(dp.getReportDefinition(), gr, dp.getEngineSet(), dr);
    // set range with first metadata
    this.cachedMetadata = gr.getSortOptions();
    this.setParentObject(dp);
  }

  int getRowCount()
  {
    com.jalrolor.reports.dataengine.DrillDownParameters cmd = getCachedMetadata();
    if (null==cmd)
    {
      return 0;
    }
    // The metadata's section index is the number of sections this subreport covers.
    return cmd.getSectionIndex();
  }

  int getCount()
  {
    int rc = getRowCount();
    int pc = this.parentObject.getCount();
    // The larger of the two counts; 5 own rows and a parent count of 3 give 5.
    return (rc>pc) ? rc : pc;
  }

  int getColumnCount()
  {
    return getRowCount();
  }

  void setPendingSave(boolean b)
  {
    this.parentObject.setPendingSave(b);
  }
  boolean isPendingSave()
  {
    return this.parentObject.isPendingSave();
  }

  ValueStore getDataSource()
  {
    return this.parentObject.getDataSource();
  }

  GlobalFormulaState getDataSet()
  {
    return this.parentObject.getDataSet();
  }

  void setSnapshot(GlobalFormulaState.Snapshot snapshot)
  {
    this.parentObject.setSnapshot(snapshot);
  }

  void refresh()
  {
    this.parentObject.refresh();
  }

  public boolean isOptional()
  {
    return this.parentObject.isOptional();
  }

  boolean isReady()
  {
    return this.parentObject.isReady();
  }

  Totaller getTotaller(int dcount, int sumRec)
  {
    return getTotallerAt(dcount, sumRec, -1);
  }

  Totaller getTotallerAt(int dcount, int sumRec, int beyondOffset)
  {
    com.jalrolor.reports.dataengine.DrillDownParameters cmd = getCachedMetadata();
    if (null == cmd)
    {
      return null;
    }

    // The requested record is shifted into the parent's numbering, so base 10 and record 2 ask the
    // parent for 12; the returned totaller is stamped with the base index.
    int adjustIndex = getBaseIndex();
    Totaller trec = this.parentObject.getTotallerAt(dcount, adjustIndex + sumRec, beyondOffset);
    if (null != trec)
    {
      // record the base index of this subreport
      trec.setOrdinal(adjustIndex);
    }
    return trec;
  }

  /***
   *  This is for a direct position lookup on a totaller
   */
  Totaller findTotaller(GroupPath getaList)
  {
    com.jalrolor.reports.dataengine.DrillDownParameters cmd = getCachedMetadata();
    if (null == cmd)
    {
      return null;
    }

    int adjustIndex = getBaseIndex();
    // The group path is passed unchanged, and only the ordinal stamp reflects this subreport's
    // base.
    Totaller trec = this.parentObject.findTotaller(getaList);
    if (null != trec)
    {
      // record the base index of this subreport
      trec.setOrdinal(adjustIndex);
    }
    return trec;
  }

  GroupPath getGroupPath(int dcount, int row)
  {
    // The row is shifted by the base index before the parent resolves it.
    return this.parentObject.getGroupPath(dcount, adjustIndex(row));
  }

  void storeTotals(GroupPath galg, TotalsSink trec)
    throws TotallerException
  {
    this.parentObject.storeTotals(galg, trec);
  }

  com.jalrolor.reports.dataengine.DrillDownParameters findCell(GroupPath galg)
    throws DataEngineException
  {
    return this.parentObject.findCell(galg);
  }

  GlobalFormulaState.Snapshot getSnapshot(GlobalFormulaState.Snapshot.WhenUsed context)
  {
    return this.parentObject.getSnapshot(context);
  }

  int fetchPage(int sectionOffset, FormulaValueCache sc, boolean directionForward,
    int limit, boolean autoPreload, FetchMonitor ti)
    throws DataEngineException
  {
    com.jalrolor.reports.dataengine.DrillDownParameters cmd = getCachedMetadata();
    // Requires metadata; its row index becomes the state and index value set below.
    int baseSection = cmd.getRowIndex();

    /* Resolve where we start and end in the parent engine. */
    int gi = cmd.getGroupIndex();
    // Example: group index 10 and section index 4 cover sections 10 to 13, and offset 2 starts at
    // 12.
    int endSection = gi + cmd.getSectionIndex()-1; // inclusive
    int startSection = gi + sectionOffset;
    int iOriginalStart = startSection;

    /* Assert the start section on the value cache */
    sc.startRow(startSection);

    if (autoPreload)
    {
      // When preloading past the last section, the monitor is marked done and the offset is
      // returned unchanged without asking the parent.
      if (startSection > endSection)
      {
        if (null != ti)
        {
          /* Preload complete */
          ti.setDone(true);
        }
        sc.setVisibleFlag(true);

        return sectionOffset;
      }
      /* If no limit was imposed, use the end section */
      if (limit >= 0)
      {
        limit += gi;
        if (limit > endSection)
        {
          limit = endSection;
        }
      }
      else
      {
        limit = endSection;
      }
    }
    else
    {
      // Without preload the limit is shifted but neither capped nor defaulted, so a negative limit
      // reaches the parent as given.
      if (limit >= 0)
      {
        limit += gi;
      }
    }

    /* Recursive fetch */
    int li = this.parentObject.fetchPage(startSection, sc, directionForward, limit, autoPreload, ti);

    if (!directionForward)
    {
      // A backward fetch must not land before this subreport's first section, or the relative
      // index below would be negative.
      CrystalAssert.check(li >= gi);
    }

    /* Convert returned section to a section relative to this subreport */
    sc.setRowIndex(li-gi);
    // Converts back to relative numbering: absolute 12 with base 10 returns 2.
    int l = li -gi;

    /* On the first section, flag that values are enabled */
    if (iOriginalStart == gi)
    {
      sc.setEnabled(true);
      if (!getReportDefinition().hasCrossTabs())
      {
        sc.setState(baseSection);
      }
      else
      {
        sc.setState(0);
      }
    }

    // Reaching or passing the last section marks the cache sorted, with the same choice of index
    // value.
    if (li >= endSection)
    {
      sc.setSorted(true);
      if (!getReportDefinition().hasCrossTabs())
      {
        sc.setIndexValue(baseSection);
      }
      else
      {
        sc.setIndexValue(0);
      }
    }

    return l;
  }


  boolean hasSummary(com.jalrolor.reports.reportdefinition.SummaryFieldDefinition se)
  {
    return this.parentObject.hasSummary(se);
  }


  com.dranetor.reports.reportdefinition.ChangeContext applyChange(
    com.dranetor.reports.reportdefinition.ChangeContext ctx, int xind)
    throws com.dranetor.reports.reportdefinition.ChangeException
  {
    return this.parentObject.applyChange(ctx, xind);
  }

  List getGrids(Section fx)
  {
    return this.parentObject.getGrids(fx);
  }

  GridSource getLinkHead()
  {
    // Returns the direct parent without following its own links further.
    return this.parentObject;
  }

  boolean isLinked()
  {
    return this.parentObject.isLinked();
  }

  void deleteRow(int rowToDelete, boolean b)
    throws DataEngineException
  {
    this.parentObject.deleteRow(rowToDelete, b);
  }

  /**
   * Returns the cached metadata, taking it from the data context or, failing that,
   * looking it up in the parent engine and storing it in the data context.
   */
  private com.jalrolor.reports.dataengine.DrillDownParameters getCachedMetadata()
  {
    // If cache exists just return it
    if (null != this.cachedMetadata)
    {
      return this.cachedMetadata;
    }

    // The data context is consulted before the parent; a failed parent lookup returns null and
    // leaves the cache empty, so the next call searches again.
    GridFrame ge = getDataContext();
    this.cachedMetadata = ge.getSortOptions();
    if (cachedMetadata == null)
    {
      // look for the cell inside the parent engine
      GroupPath tkey = ge.getGroupIndexes();
      try
      {
        this.cachedMetadata = this.parentObject.findCell(tkey);
      }
      catch (DataEngineException de)
      {
        // Not found inside the data engine either.
        // return null
        return null;
      }
      // cache value inside the data context
      ge.setSortOptions(this.cachedMetadata);
    }

    return this.cachedMetadata;
  }

  protected Grid evaluateGrid(int dcount, CrossTabObject ai, PageFormulaContext fc, DataProcessor dataProc)
    throws com.dranetor.reports.reportdefinition.ChangeException
  {
    // Cross-tab grid positions are shifted by the base index into the parent's numbering.
    Grid re = this.parentObject.evaluateGrid(adjustIndex(dcount), ai, fc, dataProc);
    return re;
  }

  protected Grid loadGrid(int dcount, CrossTabObject ai, DataProcessor dataProc)
    throws DataEngineException
  {
    Grid re = this.parentObject.loadGrid(adjustIndex(dcount), ai, dataProc);
    return re;
  }

  public int getBaseIndex()
  {
    com.jalrolor.reports.dataengine.DrillDownParameters cmd = getCachedMetadata();
    return cmd.getGroupIndex();
  }

  int adjustIndex(int sectionOffset)
  {
    // Base 10 and offset 3 give parent section 13.
    return getBaseIndex() + sectionOffset;
  }

  DataInterface getDataInterface()
  {
    return this.parentObject.getDataInterface();
  }

  public IReportDefinition getReportDefinition()
  {
    return this.parentObject.getReportDefinition();
  }


  /**
   * The subreport keeps no saved data of its own: storeData does nothing and getSavedData returns
   * null, while writes and updates go to the parent.
   */
  public void storeData()
    throws DataEngineException
  {
     // nothing to store
  }
  public com.dranetor.reports.saveddata.Version90SavedData getSavedData()
  {
    return null;
  }
  public void writeData(com.dranetor.reports.common.stream.ITslvOutputRecordArchive bw,
    GroupPath galg,
    int h1,
    int v1,
    int[] tuple) throws com.dranetor.reports.common.stream.ArchiveException
  {
    this.parentObject.writeData(bw, galg, h1, v1, tuple);
  }

  public void updateSavedData(com.jalrolor.reports.saveddata.StateChange changeFlags)
    throws DataEngineException
  {
    this.parentObject.updateSavedData(changeFlags);
  }


  void setReady(boolean b)
  {
    this.parentObject.setReady(b);
  }



  void writeChildren(ITslvOutputRecordArchive bw, EncryptionInfo encSettings) throws ReportException
  {


    // Header record with the subreport marker and whether a data context is linked; readChildren
    // starts at the record after this one.
    bw.startRecord(54, 1793, 1);

    bw.storeInt16s(2); // IS SUBREPORT
    boolean hasLink = hasDataContext();
    bw.storeBoolean(hasLink);
    bw.endRecord();

    bw.startRecord(52, 2304, 4);
    // The base engine's children go inside this record, followed by a base-level count that is
    // always 0, so the loop body never runs.
    super.writeChildren(bw, encSettings);

    // Now write OTHER information
    int rc = 0; // no longer used
    bw.storeInt32(rc);
    for (int i=0; i<rc; ++i)
    {
      CrystalAssert.check(false, "Base level storing not implemented");
      int rs = 0;
      bw.storeInt8u(0);
    }
    bw.endRecord();

    // write the grid tag info
    GridFrame gr = getDataContext();
    // Two grid frames follow in a fixed order, this engine's own context and then the link head's,
    // and readChildren reads them in the same order.
    gr.writeTo(bw, getReportDefinition());

    // write the linking info
    GridFrame lgr = getLinkHead().getDataContext();
    lgr.writeTo(bw, getReportDefinition());

    // Empty closing record that ends the subreport data.
    bw.startRecord(53, 2304, 0);
    bw.endRecord();
  }

  static SubreportDataEngine readSubreport(ITslvInputRecordArchive br, EncryptionInfo encSettings, ReportDocument ro,
    GridFrame gr, DataSourceManager esd)
    throws ReportException, ArchiveException
  {
    com.jalrolor.reports.reportdefinition.ReportDefinition fc = ro.getReportDefinition();
    // Built through the stream constructor without a parent; readChildren links it.
    SubreportDataEngine dp = new SubreportDataEngine(fc, gr, esd, ro.getDirectory());

    dp.readChildren(br, encSettings, ro);

    return dp;
  }

  void readChildren(ITslvInputRecordArchive br, EncryptionInfo encSettings, ReportDocument rd) throws ReportException, ArchiveException
  {
    br.loadRecord(52, 2304, 2);
    super.readChildren(br, encSettings, rd);

    // read base level indirects from stream
    int obcount = br.loadInt32();
    // Each counted entry is one byte that is read and discarded to keep the stream in step.
    for (int i=0; i<obcount; ++i)
    {
      // these are skipped, but need be read
      br.loadInt8u();
    }
    // Skips anything left in the record, so extra fields after the entries do not break reading.
    br.skipRestOfRecord();

    // read info for first page structure
    com.jalrolor.reports.reportdefinition.ReportDefinition rd2 = rd.getReportDefinition();
    GridFrame gr = GridFrame.read(br, rd2);
    // The first frame becomes this engine's data context; the second identifies the engine to
    // delegate to, which is looked up in the engine set.
    resetDataContext(gr);
    // read info for linking
    gr = GridFrame.read(br, rd2);
    try
    {
      GridSource linked = getEngineSet().findEngine(gr);
      CrystalAssert.check(null != linked);
      setParentObject(linked);
    }
    catch (DataEngineException de)
    {
      throw new ReportException(de);
    }

    // Consumes the closing record written last by writeChildren.
    br.loadRecord(53, 2304, 2);
    br.skipRestOfRecord();
  }


  void clearState()
  {
    this.parentObject.clearState();
  }
}
