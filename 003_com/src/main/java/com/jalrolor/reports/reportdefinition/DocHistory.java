package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.VersionInfo;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * <p><b>Description: Document Save History class.  A report's save history is an array of 
 * groups.  Each group itself is an array of items describing the environment the report
 * was saved in.  Every time a save occurs you call recordSave() on this object and it
 * checks the existing groups to see if a matching one already exists.  If it does, only
 * the Save Date is updated.  Otherwise the new group is appended to the groups array.</b>
 */
public class DocHistory
{   
  private static Logger log = Logger.getLogger("com.jalrolor.reports.reportdefinition.DocHistory");  
  
  // The DocHistory tslv. - 0x17b record (379).
  private static final int HISTORY = 0x17b;
  /**
   * New version written by writeTo; readFrom expects its end record to carry this version too.
   */
  private static final int HISTORY_V2 = 0x700;
  private static final int LATEST_HISTORY_VERSION = HISTORY_V2;
  
  /**
   * Ordered oldest first: recordSave only appends, and getLastPrintEngine reads the last element
   * as the most recent save.
   */
  private ArrayList groups = new ArrayList();
  
  /**
   * <p><b>Description:  Used by recordSave() method, this method iterates backwards through the
   * groups array to find a group with the same build version, print engine, OS and
   * architecture.</b>
   * @param dhg - Recorded History Group to look for.
   * @return - null if not in groups, the matching group otherwise.
   */
  private DocHistoryGroup findExistingGroup(DocHistoryGroup dhg)
  {
    DocHistoryGroup existingGroup = null;
    // Walks from the newest group backwards, so when duplicates exist the most recently added
    // match is the one updated.
    for (ListIterator li = this.groups.listIterator(this.groups.size()); li.hasPrevious();)
    {
      DocHistoryGroup g = (DocHistoryGroup)li.previous();
      // Only these four items decide a match; Saved Date is left out so that repeated saves from
      // one environment collapse into one group. Each lookup is assumed to return an item, since a
      // missing key would fail on the chained call.
      if (g.a("Build Version").a().equals(dhg.a("Build Version").a()) &&
          g.a("Print Engine").a().equals(dhg.a("Print Engine").a()) &&
          g.a("OS").a().equals(dhg.a("OS").a()) &&
          g.a("Architecture").a().equals(dhg.a("Architecture").a()))
      {
        existingGroup = g;
        break;
      }
    }
    return(existingGroup);
  }
  
  /**
   * <p><b>Description:  Updates the Save Date to currentDate in the specified group.</b></p>
   * @param dhg - DocHistoryGroup to update (null would throw NPE).
   */
  private void setSavedDate(DocHistoryGroup dhg, String currentDate)
  {
    dhg.a("Saved Date").a(currentDate);
  }
  
  /** 
   * <p><b>Description: This will record a save event for this report.</b></p>
   * @return boolean indicating record was added or updated.
   */
  public boolean recordSave(VersionInfo versionInfo) throws com.jalrolor.reports.common.archive.ArchiveException
  {
    // Create a new DocHistoryGroup and fill it up with the various save history info
    DocHistoryGroup currentGroup = new DocHistoryGroup();
    Date currentDate = new Date();
    // The date includes the zone name, so the same instant formats differently on hosts in
    // different default zones.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
    currentGroup.a("Saved Date", sdf.format(currentDate));
    currentGroup.a("Build Version", BuildVersionHistory.version);
    currentGroup.a("Print Engine", BuildVersionHistory.printEngineName);    
    // These system properties may be null, and findExistingGroup would then fail when comparing an
    // existing group's value.
    currentGroup.a("OS",   System.getProperty("os.name"));
    currentGroup.a("Architecture", System.getProperty("os.arch"));
    
    // Now see if it already exists in 'this' group.
    DocHistoryGroup existingGroup = findExistingGroup(currentGroup);
    boolean added = true;
    // A match only refreshes its Saved Date, so the method still returns true even though nothing
    // was added.
    if (existingGroup != null)
    {
      setSavedDate(existingGroup, currentGroup.a("Saved Date").a());
    }
    else
    {
      // Create a new one and add it.
      added = groups.add(currentGroup);
    }
    return(added);
  }
  
  public List getGroups()
  {
    // Read-only view over the live list, so later saves show through it; callers must use addGroup
    // to change it.
    return(Collections.unmodifiableList(this.groups));
  }
  
  /**
   * <p><b>Description: Appends a group to the history.</b></p>
   * @param potentialGroup - Group to append.
   * @return - true if added, false if not.
   */
  public boolean addGroup(DocHistoryGroup potentialGroup)
  {
    return(this.groups.add(potentialGroup));
  }
    
  /**
   * <p><b>Description: Writes this object out to an archive.</b></p>
   * <p>Writes the DocumentHistory tslv (0x17b): the number of groups followed by
   * each group, then the end tslv.</p>
   * @throws ArchiveException
   */
  public void writeTo(ITslvOutputRecordArchive archive) throws com.jalrolor.reports.common.archive.ArchiveException
  {
    // Opens the history record with the latest version, then the group count, so readFrom knows
    // how many groups follow.
    archive.a(HISTORY, LATEST_HISTORY_VERSION, 1);
      
    // Write the history for each doc
    // Write size of Array (group.size())
    int size = groups.size(); 
    archive.byte_(size);
    
    archive.if__3();
    
    // now write each entry
    for (ListIterator li=groups.listIterator(); li.hasNext(); )
    {
      DocHistoryGroup group = (DocHistoryGroup)li.next();
      group.a(archive);
    }
    // Write the end tslv
    int currentTslv = 380;
    int currentVersion = LATEST_HISTORY_VERSION;
    int currentEnd = 0;
    archive.a(currentTslv, currentVersion, currentEnd);
    archive.if__3();
    
  }
  
  /**
   * <p><b>Description: Reads the History information from an archive.</b>
   * #see DocHistory.writeTo()</p>
   * @param archive - archive to read from.
   * @throws ArchiveException
   */
  public void readFrom(ITslvInputRecordArchive archive) throws com.jalrolor.reports.common.archive.ArchiveException
  {
    // Now read the Array (group.getSize()) and iterate through them.
    int numberOfGroups = archive.else__2();
    // Groups read here are appended to any already held, so reading into a non-empty object keeps
    // the old groups too.
    archive.if__2();
    
    // get each group
    while (numberOfGroups>0)
    {
      DocHistoryGroup group = new DocHistoryGroup();
      group.a(archive);
      this.groups.add(group);
      numberOfGroups--;
    }
      
    // and the end tslv...
    archive.a(380, 0x700, 101);
    archive.if__2();
  }
  
  /**
   * <p><b>Description: dumps the history to the log</b>.  For debugging purposes.</p>
   */
  public void logHistory(String preamble)
  {
    if (log.isDebugEnabled())
      log.debug("Document Save History: " + preamble);
    for (ListIterator li = groups.listIterator(); li.hasNext();)
    {
      // Index is taken before next() so the logged number matches the group printed after it.
      if (log.isDebugEnabled())
        log.debug("\tHistory Group: " + li.nextIndex());
      ((DocHistoryGroup)li.next()).a(log);

    }
  }
  
  /**
   * <p><b>Description: Grabs the last Print Engine value in the history of this group.</b></p>
   * @return - Returns last print engine or null if not found.
   */
  String getLastPrintEngine()
  {
    // The null check is defensive, as groups is set when the object is built and never reassigned.
    if (groups == null || groups.size() == 0)
    {
      return null;
    }
    DocHistoryGroup group = (DocHistoryGroup)groups.get(groups.size() - 1);
    DocHistoryItem item = group.a("Print Engine");
    if (item == null)
    {
      return null;
    }
    return item.a();
  }
 
}
