/*
 * An AnalysisValueGrid whose empty value is null and which reports no level as null or suppressed.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportSection;

class NullRecordCursor extends AnalysisValueGrid {
   NullRecordCursor(ReportSection ss) {
      super(ss);
   }

   public FieldValue getEmptyValue() {
      return null;
   }

   public boolean isNullAt(int levelIndex) {
      return false;
   }

   public boolean isSuppressedAt(int levelOffset) {
      return false;
   }
}
