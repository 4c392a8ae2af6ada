package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.HighlightingItem;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

/**
 * A check that is not supported; applying it always asserts.
 */
class UnsupportedCheck extends ValidationBase {
   UnsupportedCheck(com.jalrolor.reports.reportdefinition.GridObjectDefinition elementlist) {
      super(elementlist);
   }

   /**
    * Checks the rule against the specified element.
    */
   protected boolean visitElement(HighlightingItem highlightingitem,
         ValueType value,
         ValidationBase.ZoneKind context,
         int i) {

      // Reaching this method is a failure; it returns true so the check counts as applicable when
      // assertions are disabled.
      CrystalAssert.check(false);
      return true;
   }
}
