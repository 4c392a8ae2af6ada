/*
 * Holds a formula's text, optional name, syntax and null-treatment option, taken either from an
 * AbstractFormula or from explicit arguments. All fields are final and set once by one of the
 * three constructors. Equality and hashing use the text, syntax and null treatment but not the
 * name, so two descriptions of the same formula under different names, or with no name, compare
 * equal. toString renders all four fields, passing the text through TextFormatter.
 */
package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.formulas.FormulaCompileState;

public class FormulaDescription2
{
  public final String formulaText;
  public final String formulaName;
  public final FormulaCompileState.FormulaSyntax formulaSyntax;
  public final FormulaCompileState.NullTreatmentType nullTreatmentType;

  /**
   * Reads all four values from the formula's getters, so unlike the three-argument constructor
   * this one also carries the name.
   */
  public FormulaDescription2(AbstractFormula formula) {
    this.formulaText = formula.getFormulaText();
    this.formulaSyntax = formula.getTextMode();
    this.nullTreatmentType = formula.getResultOptions();
    this.formulaName = formula.getFormulaName();
  }

  /**
   * The name stays null, which does not affect equals or hashCode, since neither uses it.
   */
  public FormulaDescription2(String formulaText, FormulaCompileState.FormulaSyntax formulaSyntax, FormulaCompileState.NullTreatmentType nullTreatmentType) {
    this.formulaText = formulaText;
    this.formulaSyntax = formulaSyntax;
    this.nullTreatmentType = nullTreatmentType;
    this.formulaName = null;
  }

  public FormulaDescription2(String formulaName, String formulaText, FormulaCompileState.FormulaSyntax formulaSyntax, FormulaCompileState.NullTreatmentType nullTreatmentType) {
    this.formulaText = formulaText;
    this.formulaSyntax = formulaSyntax;
    this.nullTreatmentType = nullTreatmentType;
    this.formulaName = formulaName;
  }

  @Override
  public String toString() {
    StringBuilder formulaDescriptionBuffer = new StringBuilder("FormulaDescription:");
    formulaDescriptionBuffer.append("<name=" + this.formulaName + ">");
    formulaDescriptionBuffer.append("<formulaText=" + TextFormatter.format(this.formulaText) + ">");
    formulaDescriptionBuffer.append("<formulaSyntax=" + this.formulaSyntax + ">");
    formulaDescriptionBuffer.append("<nullTreatmentType=" + this.nullTreatmentType + ">");
    return formulaDescriptionBuffer.toString();
  }

  @Override
  public boolean equals(Object obj) {
    // Exact class match runs before the identity check, so an instance of a subclass never equals
    // an instance of this class, and the reverse also holds.
    if (obj == null || !getClass().equals(obj.getClass())) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    FormulaDescription2 b = (FormulaDescription2)obj;

    // formulaName is not compared; enums are compared by identity.
    return this.formulaText
      .equals(b.formulaText) && this.formulaSyntax == b.formulaSyntax && this.nullTreatmentType == b.nullTreatmentType;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Null parts add 0 for the text and -1 for each enum, and the enums add their value() rather
    // than Enum.hashCode, which is identity-based. The hash therefore depends only on content.
    result = 37 * result + ((this.formulaText == null) ? 0 : this.formulaText.hashCode());
    result = 37 * result + ((this.formulaSyntax == null) ? -1 : this.formulaSyntax.value());
    result = 37 * result + ((this.nullTreatmentType == null) ? -1 : this.nullTreatmentType
      .value());
    return result;
  }
}
