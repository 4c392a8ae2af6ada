/*
 * Gives the formula fields in evaluation order as a Set, or throws DependencyCycleException.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

public interface IRDPProcessingState {
   Set<FormulaFieldDefinition> getEvaluationOrder() throws DependencyCycleException;
}
