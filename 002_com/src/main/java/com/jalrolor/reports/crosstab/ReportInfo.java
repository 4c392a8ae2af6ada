/*
 * Keeps a list of Page entries, each a page name with its field names, plus four section flags,
 * and stores them in a "ReportInfo" stream of a storage directory. Entries grow through
 * indexPages, addFrom and load, all funnelled through addEntry, which reuses a Page of the same
 * name so each name appears once. save writes an opening record, a pages record, four flag records
 * and a closing record. load reads the pages record back into entries.
 */
package com.jalrolor.reports.crosstab;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.ReportException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ArchiveReader;
import com.jalrolor.reports.common.archive.ArchiveWriter;
import com.jalrolor.reports.common.storage.StreamFactory;
import com.jalrolor.reports.definition.ColumnSort;
import com.jalrolor.reports.definition.Page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ReportInfo {
   private static Logger log;
   private static final String REPORT_INFO_STREAM_NAME = "ReportInfo";
   /**
    * Page objects in order of first use; getPages and writePages keep that order.
    */
   private List entries = new ArrayList();
   private boolean hasHeader = false;
   private boolean hasFooter = false;
   private boolean hasSummary = false;
   private boolean hasDetails = false;

   void setHasHeader(boolean hasHeader) {
      this.hasHeader = hasHeader;
   }

   void setHasFooter(boolean hasFooter) {
      this.hasFooter = hasFooter;
   }

   void setHasSummary(boolean hasSummary) {
      this.hasSummary = hasSummary;
   }

   void setHasDetails(boolean hasDetails) {
      this.hasDetails = hasDetails;
   }

   public Page[] getPages() {
      Page[] pages = new Page[this.entries.size()];
      this.entries.toArray(pages);
      return pages;
   }

   /**
    * Pages sharing a name merge into one entry holding the union of their field names.
    */
   public void indexPages(Page[] pages) {
      for(int i = 0; i < pages.length; ++i) {
         Page page = pages[i];
         Iterator iterator = page.getFieldNames().iterator();

         while(iterator.hasNext()) {
            String name = (String)iterator.next();
            this.addEntry(name, page.getName());
         }
      }

   }

   /**
    * Example: addEntry("A", "P1") then addEntry("B", "P1") leaves one Page "P1" with fields A and
    * B.
    */
   private void addEntry(String fieldName, String resourceName) {
      Page entry = this.findPage(resourceName);
      if(entry == null) {
         entry = new Page(resourceName);
         this.entries.add(entry);
      }

      entry.addFieldName(fieldName);
   }

   /**
    * Linear scan returning the first Page whose name equals pageName, or null when none does.
    */
   private Page findPage(String pageName) {
      Iterator iterator = this.entries.iterator();

      Page e;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         e = (Page)iterator.next();
      } while(!e.getName().equals(pageName));

      return e;
   }

   public void addFrom(ColumnSort columnSort) {
      // Files the sort's field under the fully qualified class name of the sort's owner.
      this.addEntry(columnSort.getFieldName(), columnSort.getOwner().getClass().getName());
   }

   /**
    * A stream that cannot be opened is only logged and leaves entries as they were; the reader is
    * closed even if reading throws, and a close failure is only logged.
    */
   public void load(DirectoryEntry storage) throws ReportException, ArchiveException {
      Object s = null;

      ArchiveReader reader;
      try {
         reader = StreamFactory.openReader(storage, "ReportInfo", 2048, false);
      } catch (IOException e) {
         log.error("No report info stream");
         return;
      }

      try {
         this.readEntries(reader);
      } finally {
         try {
            reader.close();
         } catch (ArchiveException e) {
            log.error("Exception trying to close the report info stream");
         }

      }

   }

   /**
    * Layout mirrors writePages: a count, that many page names, then per page an int count and that
    * many field names. Pages with no fields gain no entry, because entries are created only
    * through addEntry.
    */
   private void readEntries(ArchiveReader s) throws ReportException, ArchiveException {
      s.beginRecord(4, 2048, 5);
      int pageCount = s.readCount();
      List<String> pageNames = new ArrayList<String>();

      for(int i = 0; i < pageCount; ++i) {
         pageNames.add(s.readString());
      }

      if(s.bytesRemaining() > 0) {
         for(int i = 0; i < pageCount; ++i) {
            int len = s.readInt();

            for(int j = 0; j < len; ++j) {
               // Field names are trimmed before being stored.
               this.addEntry(s.readString().trim(), pageNames.get(i));
            }
         }
      }

   }

   /**
    * An IOException is wrapped in a ReportException, and the writer is closed in finally whenever
    * it was opened.
    */
   public void save(DirectoryEntry storage) throws ReportException, ArchiveException {
      ArchiveWriter s = null;

      try {
         s = StreamFactory.openWriter(storage, "ReportInfo", 1793, false, false);
         this.writeTo(s);
      } catch (IOException e) {
         log.error(e);
         throw new ReportException(e);
      } finally {
         if(s != null) {
            s.close();
         }

      }

   }

   public void writeTo(ArchiveWriter out) throws ReportException {
      out.beginRecord(0, 2048, 0);
      out.endRecord();
      this.writeHeader(out);
      this.writePages(out);
      this.writeHasHeader(out);
      this.writeHasFooter(out);
      this.writeHasSummary(out);
      this.writeHasDetails(out);
      out.beginRecord(1, 2048, 0);
      out.endRecord();
   }

   private void writeHeader(ArchiveWriter out) throws ReportException {
   }

   /**
    * All page names come first, then each page's field list in the same order; a page with no
    * fields writes a count of 0.
    */
   private void writePages(ArchiveWriter out) throws ReportException, ArchiveException {
      out.beginRecord(4, 2048, 4);
      Page[] result = this.getPages();
      int pageCount = result.length;
      out.writeCount(pageCount);

      int i;
      for(i = 0; i < pageCount; ++i) {
         out.writeString(result[i].getName());
      }

      for(i = 0; i < pageCount; ++i) {
         Set fields = result[i].getFieldNames();
         out.writeInt(fields.size());
         Iterator iterator = fields.iterator();

         while(iterator.hasNext()) {
            String name = (String)iterator.next();
            out.writeString(name);
         }
      }

      out.endRecord();
   }

   /**
    * Each flag sits in its own record holding one boolean.
    */
   private void writeHasHeader(ArchiveWriter out) throws ReportException {
      out.beginRecord(5, 2048, 1);
      out.writeBoolean(this.hasHeader);
      out.endRecord();
   }

   private void writeHasFooter(ArchiveWriter out) throws ReportException {
      out.beginRecord(6, 2048, 1);
      out.writeBoolean(this.hasFooter);
      out.endRecord();
   }

   private void writeHasSummary(ArchiveWriter out) throws ReportException {
      out.beginRecord(7, 2048, 1);
      out.writeBoolean(this.hasSummary);
      out.endRecord();
   }

   private void writeHasDetails(ArchiveWriter out) throws ReportException {
      out.beginRecord(8, 2048, 1);
      out.writeBoolean(this.hasDetails);
      out.endRecord();
   }

   static {
      log = Logger.getLogger("com.jalrolor.reports.F.AB");
   }

   private class ReportInfoTags {
      public static final int FLAGS = 2048;
      public static final int BEGIN_TAG = 0;
      public static final int END_TAG = 1;
      public static final int TAG_2 = 2;
      public static final int TAG_3 = 3;
      public static final int PAGES_TAG = 4;
      public static final int HAS_HEADER_TAG = 5;
      public static final int HAS_FOOTER_TAG = 6;
      public static final int HAS_DETAILS_TAG = 7;
      public static final int HAS_SUMMARY_TAG = 8;
   }
}
