package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;

/**
 * to be implemented by callers of Totaller.storeSummaryValue.
 */
public interface IStoreSummaryValue
{
   /**
    * Receives a subtotal field together with its value.
    */
   void storeValue(FieldDefinition subtotalField, CrystalValue cv);
}
