/*
 * Converts a report-definition summary kind to its record-content constant by its numeric code.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryKind;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;

final class SummaryKinds extends IRCMSummaryKind {
   private SummaryKinds(int value) {
      super(value);
   }

   public static IRCMSummaryKind of(SummaryFieldDefinition.SummaryKind kind) {
      // Codes 0, 1 and 2 map to crossTab, areaPair and detailValueGrid; any other code fails an
      // assertion check and yields unknown.
      switch(kind.getCode()) {
      case 0:
         return IRCMSummaryKind.crossTab;
      case 1:
         return IRCMSummaryKind.areaPair;
      case 2:
         return IRCMSummaryKind.detailValueGrid;
      default:
         CrystalAssert.check(false, "RCMSummaryKind - unexpected SummaryKind: " + kind.toString());
         return IRCMSummaryKind.unknown;
      }
   }
}
