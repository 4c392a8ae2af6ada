/*
 * Extends single-field evaluation with fetchRequestValue for print-state DataRequest objects, plus
 * typed helpers that return a field as boolean, int, double or String. The fetchBooleanValue and
 * OrDefault variants take a fallback value. Apart from fetchRequestValue, every method may throw
 * FieldFetchException.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;

public interface IFetchFieldValues extends IFetchFieldValue
{

    /** -- PrintState -- */
    /**
     * Evaluate a request option.
     * @param request The request to evaluate.
     * @return The value of the request.
     */
    CrystalValue fetchRequestValue(DataRequest request);

  /** -- Field Convenience Methods -- */
  
  boolean hasFieldValue(FieldDefinition field) throws FieldFetchException;
  boolean fetchBooleanValue(FieldDefinition field, boolean defaultValue) throws FieldFetchException;
  /**
   * fetchIntValue and fetchDoubleValue take no fallback, unlike their OrDefault counterparts.
   */
  int fetchIntValue(FieldDefinition field) throws FieldFetchException;
  int fetchIntValueOrDefault(FieldDefinition field, int defaultValue) throws FieldFetchException;
  double fetchDoubleValue(FieldDefinition field) throws FieldFetchException;
  double fetchDoubleValueOrDefault(FieldDefinition field, double defaultValue) throws FieldFetchException;
  String fetchStringValue(FieldDefinition field) throws FieldFetchException;

}
