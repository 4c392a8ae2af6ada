package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.LookupList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportVersion;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps one GridFrame entry per ReportDocument: the top-level report plus each of its subreports,
 * looked up by report. isValid expects exactly getSubreportCount() + 1 entries.
 */
class SubreportResolver
{
  private ReportDocument reportObject = null;
  private LookupList entries = new LookupList();
  private int instanceId = 0;

  /**
   *  Counter used to give each SubreportResolver a unique instance id.
   */
  static int instanceCounter = 0;

  private boolean active = false;


  private SubreportResolver()
  {
    // readFields locks the same class object when it raises the counter, so an id read from a
    // stream and a newly assigned id cannot collide.
    synchronized(getClass())
    {
      instanceId = instanceCounter++;
    }
  }

  private SubreportResolver(ReportDocument reportDocument)
  {
    this();
    this.reportObject = reportDocument;
  }

  /**
   * The new resolver gets its own instanceId from this(). It holds new GridFrame objects built
   * from sr's entries, while reportObject is the same reference as in sr.
   */
  public SubreportResolver(SubreportResolver sr)
  {
    this(sr.reportObject);
    this.active = sr.active;
    for (Iterator it = sr.entries.iterator(); it.hasNext(); )
    {
      GridFrame ge = (GridFrame) it.next();
      GridFrame ce = new GridFrame(ge);
      this.entries.add(ce);
    }
  }

  /**
   *  Creates a SubreportResolver for the given report and fills its entries from the
   * report and its subreports.
   */
  public static SubreportResolver create(ReportDocument reportDocument)
  {
    // The constructor leaves entries empty, and hasPendingEntry asserts that the list is not
    // empty, so rebuild must run before the resolver is used.
    SubreportResolver sr = new SubreportResolver(reportDocument);
    sr.rebuild();
    return sr;
  }

  /**
   *  equality method to determine SubreportResolver objects that represent the same
   * information.
   */
  public boolean equals(Object a)
  {
    if (null == a)
    {
      return false;
    }

    if (!(a instanceof SubreportResolver))
    {
      return false;
    }

    SubreportResolver o = (SubreportResolver) a;
    if (this.active != o.active)
    {
      return false;
    }

    if (this.reportObject != o.reportObject)
    {
      return false;
    }

    int c = this.entries.size();
    if (c != o.entries.size())
    {
      return false;
    }

    // Entries are matched by report rather than by position, so the same entries in a different
    // order still compare equal. instanceId is not compared, so a copy equals its original.
    for (int i = 0; i < c; ++i)
    {
      GridFrame ge = (GridFrame) this.entries.get(i);
      GridFrame co = o.findEntry(ge.getReport());
      if (null == co)
      {
        return false;
      }

      if (!ge.equals(co))
      {
        return false;
      }
    }
    return true;
  }

  public int hashCode()
  {
    // hash reportObject, entries and active; entry hashes are summed so their order does not matter
    int eh = 0;
    for (Iterator it = entries.iterator(); it.hasNext(); )
    {
      eh += it.next().hashCode();
    }
    return 
      (((17 
      * 37 + reportObject.hashCode())
      * 37 + eh)
      * 37 + (active ? 0 : 1));
  }

  void copyFrom(SubreportResolver sr)
  {
    this.reportObject = sr.reportObject;
    this.active = sr.active;
    for (Iterator it = sr.entries.iterator(); it.hasNext(); )
    {
      GridFrame ge = (GridFrame) it.next();
      GridFrame ce = new GridFrame(ge);
      this.entries.add(ce);
    }
  }

  /**
   *  getter.  Used to get back to the toplevel for  this current SubreportResolver.
   */
  ReportDocument getReportObject()
  {
    return this.reportObject;
  }

  GridFrame findEntry(ReportDocument ro)
  {
    return (GridFrame) this.entries.lookup(ro);
  }

  int getEntryCount()
  {
    return this.entries.size();
  }

  GridFrame getEntry(int index)
  {
    return (GridFrame) this.entries.get(index);
  }

  /**
   * The copy is taken before removeEntry runs, so ge may be the entry already stored. Any earlier
   * entry for the same report is replaced, and the new one goes to the end of the list.
   */
  void addEntry(GridFrame ge)
  {
    // prevent duplicate ReportDocument entries
    GridFrame ce = new GridFrame(ge);
    removeEntry(ge.getReport());
    this.entries.add(ce);
  }

  void removeEntry(ReportDocument ro)
  {
    GridFrame ge = (GridFrame) this.entries.lookup(ro);
    if (null != ge)
    {
      this.entries.remove(ge);
    }
  }

  /**
   * Returns false when an entry is missing, when there are extra entries (the count no longer
   * matches), or when any entry is inconsistent with the report's caching flag.
   */
  boolean isValid()
  {
    int rc = this.reportObject.getSubDocuments().size();
    if (getEntryCount() != rc + 1)
    {
      // +1 is for top-level report
      return false;
    }

    GridFrame ge = findEntry(this.reportObject);
    if (null == ge)
    {
      return false;
    }
    boolean sic = this.reportObject.isCachingEnabled();
    if (!ge.isConsistent(sic))
    {
      return false;
    }

    for (int i = 0; i < rc; ++i)
    {
      GridFrame ge1 = findEntry(this.reportObject.getSubDocumentByIndex(i));
      if (null == ge1)
      {
        return false;
      }
      if (!ge1.isConsistent(sic))
      {
        return false;
      }
    }
    return true;
  }

  /**
   *  rebuild subreport entry list from report so it is complete and as up to date as possible.
   */
  void rebuild()
  {
    // check for any deletes of subreports from the report, removing those entries
    for (int i = this.entries.size() - 1; i >= 0; --i)
    {
      // The loop walks from the end so that remove(i) drops an entry without shifting the entries
      // still to be visited. The top-level report's entry is never removed.
      ReportDocument ro = ((GridFrame) this.entries.get(i)).getReport();
      if (ro != this.reportObject)
      {
        // check to see if the ReportDoc is part of the report any more
        boolean found = false;
        int rc = this.reportObject.getSubDocuments().size();
        for (int j = 0; j < rc; ++j)
        {
          if (ro == this.reportObject.getSubDocumentByIndex(j))
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          // remove this entry from list, it's been deleted
          this.entries.remove(i);
        }
      }
    }

    // add an entry for the main report if it is missing
    if (null == findEntry(this.reportObject))
    {
      // New entries start with null as their second argument. The reconcile pass below runs over
      // every entry, including these.
      GridFrame ae = new GridFrame(this.reportObject, null);
      this.entries.add(ae);
    }

    // check all the subreports and add any that are new to the report
    int rc = this.reportObject.getSubDocuments().size();
    for (int k = 0; k < rc; ++k)
    {
      ReportDocument sro = this.reportObject.getSubDocumentByIndex(k);
      if (null == findEntry(sro))
      {
        GridFrame ae = new GridFrame(sro, null);
        this.entries.add(ae);
      }
    }
    // A single processPath list serves every entry. It is filled by reconcile, handed to that
    // entry's FieldRegistry, and then cleared before the next entry. The registry must be a
    // FieldRegistry, or the cast fails.
    boolean sic = this.reportObject.isCachingEnabled();
    ArrayList processPath = new ArrayList<>();
    for (int i = 0, entryCount = this.entries.size(); i < entryCount; ++i)
    {
      GridFrame ge = ((GridFrame) this.entries.get(i));
      ge.reconcile(sic, processPath, null);
      FieldRegistry fr = (FieldRegistry) ge.getReport().getDataStorage().getRegistry();
      fr.setPendingChanges(processPath);
      processPath.clear();
    }
  }

  int getInstanceId()
  {
    return this.instanceId;
  }

  /**
   * @return Returns the active flag.
   */
  boolean isActive()
  {
    return this.active;
  }
  /**
   * @param cachingActive The active to set.
   */
  void setActive(boolean cachingActive)
  {
    this.active = cachingActive;
  }

  /**
   *  Returns   "true" if any of the grid entries has pending changes.
   *
   * @return "true" if there are any pending changes
   */
  boolean hasPendingEntry()
  {
    // An empty entry list fails the assertion rather than returning false.
    CrystalAssert.check(!this.entries.isEmpty());
    for (Iterator it = this.entries.iterator(); it.hasNext(); )
    {
      GridFrame ge = (GridFrame) it.next();
      if (ge.hasChanges())
      {
        return true;
      }
    }
    return false;
  }

  /**
   *  Marks the formulas of the top level entry as modified when the report requires it.
   */
  void finalizeEntries()
  {
    CrystalAssert.check(hasPendingEntry());
    // Precondition: some entry has pending changes. An entry for the top-level report must exist,
    // or ge is null.
    if (this.reportObject.isCachingEnabled())
    {
      GridFrame ge = findEntry(this.reportObject);
      ge.setFormulasModified(true);
    }
  }

  void write(ITslvOutputRecordArchive bw, IReportDefinition fc) throws ReportException, ArchiveException
  {
    // The record layout must match readFields: instanceId, then the root flag, then the subreport
    // id byte only when not root, then the entry count and the active flag. The entries follow
    // outside this record, and record 60 closes the block.
    bw.startRecord(59, ReportVersion.DEFAULT_VERSION.getValue(), 1);

    // Write the unique instance id for this resolver
    bw.storeInt32(this.instanceId);

    ReportDocument rd = fc.getReportDocument();
    boolean isRoot = (this.reportObject == rd);
    bw.storeBoolean(isRoot); // lets the reader know if reading into root report object
    if (!isRoot)
    {
      // Must make sure a valid report document ID is stored
      int id = this.reportObject.getSubreportID();
      // The reader reads one byte and resolves it with getSubreportByID on the root report, so the
      // id must resolve there.
      bw.storeInt8u(id);
    }

    int count = this.entries.size();
    bw.storeInt32(count);
    bw.storeBoolean(this.active);
    bw.endRecord();
    for (Iterator it = this.entries.iterator(); it.hasNext(); )
    {
      GridFrame ge = (GridFrame) it.next();
      ge.writeTo(bw, fc);
    }
    bw.startRecord(60, ReportVersion.DEFAULT_VERSION.getValue(), 0);
    bw.endRecord();
  }


  public static SubreportResolver read(ITslvInputRecordArchive br, IReportDefinition fc) throws ReportException, ArchiveException
  {
    // The no-arg constructor takes a fresh id from the counter. readFields then overwrites it with
    // the stored id.
    SubreportResolver sr = new SubreportResolver();
    sr.readFields(br, fc);
    return sr;
  }

  private void readFields(ITslvInputRecordArchive br, IReportDefinition fc) throws ReportException, ArchiveException
  {
    br.loadRecord(59, ReportVersion.DEFAULT_VERSION.getValue(), 59);

    this.instanceId = br.loadInt32();
    synchronized(getClass())
    {
      // Example: if the stored id is 7 and the counter is 3, the counter becomes 8, so later
      // resolvers never reuse 7.
      if (instanceCounter < this.instanceId + 1)
      {
        instanceCounter = this.instanceId + 1;
      }
    }

    // read this boolean first to see if we are reading for root or a subreport
    boolean isRoot = br.loadBoolean();
    ReportDocument rd = fc.getReportDocument();
    if (isRoot)
    {
      this.reportObject = rd;
    }
    else
    {
      byte subId = br.loadInt8u();
      this.reportObject = rd.getSubDocumentById(subId);
      CrystalAssert.check(null != this.reportObject);
    }

    int ecount = br.loadInt32();
    // The active flag is optional in the record. When no bytes remain, active stays false.
    if (br.getNBytesLeftInRecord() > 0)
    {
      this.active = br.loadBoolean();
    }
    br.skipRestOfRecord();
    for (int i = 0; i < ecount; ++i)
    {
      GridFrame ge = GridFrame.read(br, fc);
      this.entries.add(ge);
    }
    // A stream with zero entries fails the assertion inside hasPendingEntry.
    if (hasPendingEntry())
    {
      // entries were not complete, so complete the changes
      finalizeEntries();
    }
    br.loadRecord(60, ReportVersion.DEFAULT_VERSION.getValue(), 60);
    br.skipRestOfRecord();
  }
}
