/*
 * Read access to field values of a record during printing: a raw Value per field, evaluation of a
 * hierarchy-level operand, and typed getters for presence, int, double and String. Presence, int
 * and double each have an overload with an extra argument of the result type; every field-based
 * method declares ChangeException, while evaluate does not.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelOperand;

public interface PrintRecord {
   Value getFieldValue(FieldDefinition2 field) throws ChangeException;

   Value evaluate(HierarchyLevelOperand operand);

   boolean hasValue(FieldDefinition2 field) throws ChangeException;

   boolean hasValue(FieldDefinition2 field, boolean defaultValue) throws ChangeException;

   int getIntValue(FieldDefinition2 field) throws ChangeException;

   int getIntValue(FieldDefinition2 field, int defaultValue) throws ChangeException;

   double getDoubleValue(FieldDefinition2 field) throws ChangeException;

   double getDoubleValue(FieldDefinition2 field, double defaultValue) throws ChangeException;

   String getStringValue(FieldDefinition2 field) throws ChangeException;

}
