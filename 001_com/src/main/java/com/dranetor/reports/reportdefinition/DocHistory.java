/*
 * Keeps an ordered list of save-history groups, each a set of named items describing the
 * environment a document was saved from. recordSave builds a group for the current save. If an
 * existing group has the same build, engine, OS and architecture, only that group's saved date is
 * refreshed; otherwise the new group is appended. writeRecords and readRecords move the list
 * through an archive as a count record, then each group's own records, then a closing record.
 * getPrintEngine reads the engine from the last group in the list.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocHistory {
   private ArrayList<DocHistoryGroup> groups = new ArrayList<>();
   private static Logger logger;

   // Searches newest-first for a group saved by the same build, engine, OS and architecture.
   private DocHistoryGroup findMatchingGroup(DocHistoryGroup group) {
      // Starting the iterator at size makes hasPrevious walk from last to first, so the most
      // recently appended match is returned.
      ListIterator iterator = this.groups.listIterator(this.groups.size());

      while (iterator.hasPrevious()) {
         DocHistoryGroup candidate = (DocHistoryGroup)iterator.previous();
         if (sameItemValue(candidate, group, "Build Version")
               && sameItemValue(candidate, group, "Print Engine")
               && sameItemValue(candidate, group, "OS")
               && sameItemValue(candidate, group, "Architecture")) {
            return candidate;
         }
      }

      return null;
   }

   private static boolean sameItemValue(DocHistoryGroup a, DocHistoryGroup b, String name) {
      DocHistoryItem itemA = a.findItem(name);
      DocHistoryItem itemB = b.findItem(name);
      // An item missing on either side counts as a mismatch, so two groups that both lack "OS"
      // never match.
      return itemA != null && itemB != null && Objects.equals(itemA.getValue(), itemB.getValue());
   }

   private void setSavedDate(DocHistoryGroup group, String savedDate) {
      group.findItem("Saved Date").setValue(savedDate);
   }

   public boolean recordSave(VersionInfo versionInfo) throws ArchiveException {
      DocHistoryGroup group = new DocHistoryGroup();
      Date now = new Date();
      // Pattern gives year.month.day, 24-hour time and the zone abbreviation.
      SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
      group.addEntry("Saved Date", format.format(now));
      group.addEntry("Build Version", "12.2.212.1374");
      group.addEntry("Print Engine", "JRC-CR13-Saturn");
      group.addEntry("OS", System.getProperty("os.name"));
      group.addEntry("Architecture", System.getProperty("os.arch"));
      boolean added = true;
      // Saving twice from the same build and machine leaves one group holding the later date,
      // while a different OS appends a second group.
      DocHistoryGroup existing = this.findMatchingGroup(group);
      if (existing != null) {
         this.setSavedDate(existing, group.findItem("Saved Date").getValue());
      } else {
         added = this.groups.add(group);
      }

      return added;
   }

   public List<DocHistoryGroup> getGroups() {
      // Read-only view, so changes go through addGroup or recordSave.
      return Collections.unmodifiableList(this.groups);
   }

   public boolean addGroup(DocHistoryGroup group) {
      return this.groups.add(group);
   }

   public void writeRecords(ITslvOutputRecordArchive archive) throws ArchiveException {
      // The count is written in its own record before the groups so readRecords knows how many
      // group loads to perform.
      archive.startRecord(8013, 3072, 1);
      archive.storeInt32(this.groups.size());
      archive.endRecord();
      ListIterator iterator = this.groups.listIterator();

      while(iterator.hasNext()) {
         DocHistoryGroup group = (DocHistoryGroup)iterator.next();
         group.save(archive);
      }

      archive.startRecord(8014, 3072, 0);
      archive.endRecord();
   }

   public void readRecords(ITslvInputRecordArchive archive) throws ArchiveException {
      archive.loadNextRecord(8013, 3072, 8001);
      int count = archive.loadInt32();
      // Skipping the remainder keeps any extra fields in the count record from being read as group
      // data.
      archive.skipRestOfRecord();

      // A count of zero or less loads nothing, and loaded groups are appended after any groups
      // already present.
      while(count > 0) {
         DocHistoryGroup group = new DocHistoryGroup();
         group.load(archive);
         this.groups.add(group);
         --count;
      }

      // Consumes the closing record so the archive is left after the history.
      archive.loadNextRecord(8014, 3072, 8001);
      archive.skipRestOfRecord();
   }

   public void logHistory(String title) {
      if (logger.isDebugEnabled()) {
         logger.debug("Document Save History: " + title);
      }

      ListIterator iterator = this.groups.listIterator();

      while(iterator.hasNext()) {
         if (logger.isDebugEnabled()) {
            logger.debug("\tHistory Group: " + iterator.nextIndex());
         }

         DocHistoryGroup group = (DocHistoryGroup)iterator.next();
         group.logItems(logger);
      }

   }

   String getPrintEngine() {
      if (this.groups != null && this.groups.size() != 0) {
         // Being last means most recently appended, not most recently saved: recordSave refreshes
         // an older matched group's date in place.
         DocHistoryGroup lastGroup = this.groups.get(this.groups.size() - 1);
         DocHistoryItem item = lastGroup.findItem("Print Engine");
         return item == null ? null : item.getValue();
      } else {
         return null;
      }
   }

   static {
      // Static init runs before any instance exists, so logHistory can rely on logger being set.
      logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.DocHistory");
   }
}
