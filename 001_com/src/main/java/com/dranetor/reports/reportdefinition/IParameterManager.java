/*
 * Tells whether prompting is required, lists the parameter fields and returns a named parameter's
 * values, possibly throwing ParameterException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

public interface IParameterManager {
   boolean isPromptRequired();

   List<ParameterFieldDefinition> getParameterFields();

   List<CrystalValue> getParameterValues(String name) throws ParameterException;
}
