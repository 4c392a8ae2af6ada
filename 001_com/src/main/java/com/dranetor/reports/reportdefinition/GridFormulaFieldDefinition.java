/*
 * Defines a formula field tied to a cross-tab grid: it keeps the cross-tab object given at
 * construction or through the setter, and returns it as the grid the formula component works with.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.value.FormulaValueType;
import com.priterio.reportformulacomponent.RFCGridFormulaFieldDefinition;
import com.priterio.reportformulacomponent.RFCGridObject;

public class GridFormulaFieldDefinition extends FormulaFieldDefinition implements RFCGridFormulaFieldDefinition
{
  /**
   * Stays null until a non-null cross-tab is supplied.
   */
  private CrossTabObject crossTabObject;

  public GridFormulaFieldDefinition(FieldManagerBase fieldManager, String text, FormulaType subType, CrossTabObject cto)
  {
    super(fieldManager, text, subType);
    // A null cto is ignored, leaving the field null rather than failing.
    if (cto != null) crossTabObject = cto;
  }

  public void setCrossTabObject(CrossTabObject value)
  {
    // Null is ignored, so a set cross-tab can be replaced but never cleared.
    if (value != null) crossTabObject = value;
  }

  public CrossTabObject getCrossTabObject()
  {
    return crossTabObject;
  }

  /**
   * The grid the formula runs in: its cross-tab object.
   */
  @Override
  public RFCGridObject getGridObject()
  {
    return crossTabObject;
  }

  /**
   * True for the formula of a summary embedded in a cross-tab cell.
   */
  public boolean isEmbeddedSummary()
  {
    return getFormulaType() == FormulaType.crosstabEmbeddedSummaryFormula;
  }

  @Override
  public FormulaValueType getRequiredFormulaValueType()
  {
    // Declares the required value type as unknown rather than a fixed type.
    return FormulaValueType.unknown;
  }
}
