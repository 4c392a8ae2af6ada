/*
 * Holds what a formula edit needs in one record: the target formula field, its new text, its
 * syntax and its null treatment. All four fields are final and are set only in the constructor, so
 * a built record cannot be pointed at another field or given other text.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.common.ChangeData;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;

public class ChangeFormulaTextData extends ChangeData
{
  private final FormulaFieldDefinitionBase formulaFieldDefinition;
  private final String formulaText;
  private final FormulaInfo.Syntax syntax;
  private final FormulaInfo.NullTreatment nullTreatment;
  
  /**
   * Every argument is stored unchecked, so a null text, syntax or treatment reaches whatever reads
   * the record.
   */
  public ChangeFormulaTextData(FormulaFieldDefinitionBase formulaField, String newFormulaText, FormulaInfo.Syntax newSyntax, FormulaInfo.NullTreatment newNullTreatment)
  {
    this.formulaFieldDefinition = formulaField;
    this.formulaText = newFormulaText;
    this.syntax = newSyntax;
    this.nullTreatment = newNullTreatment;
  }
  
  public FormulaFieldDefinitionBase getFormulaFieldDefinition()
  {
    return this.formulaFieldDefinition;
  }
  
  public String getFormulaText()
  {
    return this.formulaText;
  }
  
  public FormulaInfo.Syntax getSyntax()
  {
    return this.syntax;
  }
  
  public FormulaInfo.NullTreatment getNullTreatment()
  {
    return this.nullTreatment;
  }
}
