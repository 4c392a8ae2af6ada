package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.value.FormulaValueType;
import com.priterio.reportformulacomponent.RFCGridFormulaFieldDefinition;

public class GridFormulaFieldDefinition extends FormulaFieldDefinition implements RFCGridFormulaFieldDefinition
{
  private CrossTabObject crossTabObject;

  /**
   * A null cross-tab object is ignored, so the field starts with no cross-tab object.
   */
  public GridFormulaFieldDefinition(RecordCache recordCache, String text, FormulaType subType, CrossTabObject cto)
  {
    super(recordCache, text, subType);
    if (cto != null) crossTabObject = cto;
  }

  /**
   * A null value is ignored and the current cross-tab object is kept. This setter cannot clear it.
   */
  public void setCrossTabObject(CrossTabObject value)
  {
    if (value != null) crossTabObject = value;
  }

  public CrossTabObject getCrossTabObject()
  {
    return crossTabObject;
  }

  /**
   * Always returns unknown, so getAllowedFormulaValueTypes always returns the shared unknown-type
   * set for grid formulas.
   */
  @Override
  public FormulaValueType getRequiredFormulaValueType()
  {
    return FormulaValueType.unknown;
  }
}
