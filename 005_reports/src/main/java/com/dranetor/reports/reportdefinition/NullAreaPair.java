/*
 * Formatter whose queries all give fixed answers: disabled, not suppressed, depth 0, and null part
 * info and line cursor. Its content write and read methods have empty bodies, so they leave the
 * archive untouched.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class NullAreaPair extends SectionObjectFormatter {
   public NullAreaPair(ReportDocument document) {
      super(document);
   }

   public boolean isEnabled() {
      return false;
   }

   /**
    * Callers get null here and from getLineCursor, and have to check for it.
    */
   public PartInfo getPartInfo() {
      return null;
   }

   int getDepth() {
      return 0;
   }

   public boolean isSuppressed() {
      return false;
   }

   void writeContent(ITslvOutputRecordArchive writer, ReportDocument document) throws ReportException, ArchiveException {
   }

   void readContent(ITslvInputRecordArchive reader, ReportDocument document) throws ReportException, ArchiveException {
   }

   public LineCursor getLineCursor() {
      return null;
   }
}
