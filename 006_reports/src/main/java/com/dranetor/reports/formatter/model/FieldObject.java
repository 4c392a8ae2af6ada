/*
 * Abstract base for pooled field-model objects: subclasses supply the bound definition through
 * getDefinition, and the name, formula form, evaluation type, value type and field-definition type
 * accessors all read through it. None of these accessors works until a subclass has bound a
 * definition.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;

abstract public class FieldObject extends PooledObject implements IRCMFieldDefinition {

  protected abstract FieldDefinition2 getDefinition ();
  
  protected FieldObject() {
  }
  
  /**
   * Returns this without storing anything; each subclass keeps its own typed reference to the
   * definition.
   */
  FieldObject bindDefinition(FieldDefinition2 definition) {
    return this;
  }
  
  public String getName() {
    return getDefinition().getFieldName();
  }
  
  public String getFormulaForm() {
    return getDefinition().getFormulaForm();
  }
  
  public EvaluationType getEvaluationType() {
    return getDefinition().getAlignmentKind();
  }
  
  abstract protected void release();
  
  public ValueType getValueType() {
    return getDefinition().getValueType();
  }

  /**
   * The definition's field kind code is the FieldDefinitionType code (SpecialVarField answers
   * code 3, GroupElement 4, SubreportLink 5, OlapGridSummaryField 8), so the type is looked up by it.
   */
  public FieldDefinitionType getFieldDefinitionType() {
    return FieldDefinitionType.fromCode(getDefinition().getFieldKind().getCode());
  }
}
