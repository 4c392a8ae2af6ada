/*
 * Formats a detail section with the layout-aware row logic, adding two restrictions: positions at
 * the top or bottom are refused, and saved positions are never reused.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;

class DetailSectionFormatter2 extends LayoutAwareFormatter {
   public DetailSectionFormatter2(FormatterContext context, ObjectFormatParams params, int spacing, PendingBreak pendingBreak) {
      super(context, params, spacing, pendingBreak);
   }

   protected boolean isWithinLimit(DataContext position) throws FormatException {
      if (!super.isWithinLimit(position)) {
         return false;
      } else {
         // Top and bottom positions end the section, and the assertion expects neither to belong
         // to a header.
         if (position.isAtBottom() || position.isAtTop()) {
            CrystalAssert.check(!position.getFormat().isHeader(), "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
            return false;
         } else {
            return true;
         }
      }
   }

   protected boolean canUseSavedPosition(DataContext position) {
      return false;
   }
}
