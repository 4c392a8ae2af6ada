/*
 * Declares one lookup from a field definition and group index to a CrystalValue, which may throw
 * TotallerException.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;

public interface IFetchGroupConditionFieldValue
{
   CrystalValue getConditionFieldValue(FieldDefinition cf, int groupIndex) throws TotallerException;
}
