/*
 * Pairs a parameter field with the values a prompt resolved for it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

public interface IPromptResolveFeedback {
   ParameterFieldDefinition getParameterField();

   List<CrystalValue> getResolvedValues();
}
