/*
 * Holds a formula's text, syntax, null treatment and an optional name as one immutable value,
 * built from parts or read out of a formula field definition. Equality and hashing look only at
 * text, syntax and null treatment, so descriptions that differ just by name compare equal and hash
 * alike.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.formulas.FormulaInfo;

public class FormulaDescription
{
  public final String name;
  public final String formulaText;
  public final FormulaInfo.Syntax syntax;
  public final FormulaInfo.NullTreatment nullTreatment;

  /**
   * Without a name argument the name stays null.
   */
  public FormulaDescription(String formulaText, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
  {
    this.formulaText = formulaText;
    this.syntax = syntax;
    this.nullTreatment = nullTreatment;
    this.name = null;
  }

  public FormulaDescription(String name, String formulaText, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment) {
    this.formulaText = formulaText;
    this.syntax = syntax;
    this.nullTreatment = nullTreatment;
    this.name = name;
  }

  /**
   * Takes the definition's current values once, so the description does not follow later changes
   * to the definition.
   */
  public FormulaDescription(FormulaFieldDefinitionBase definition) {
    this.formulaText = definition.getFormulaText();
    this.syntax = definition.getSyntax();
    this.nullTreatment = definition.getNullTreatment();
    this.name = definition.getName();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder("FormulaDescription:");
    builder.append("<name=" + this.name + ">");
    builder.append("<formulaText=" + CommandLogHelper.quote(this.formulaText) + ">");
    builder.append("<formulaSyntax=" + this.syntax + ">");
    builder.append("<nullTreatmentType=" + this.nullTreatment + ">");
    return builder.toString();
  }

  @Override
  public boolean equals(Object other) {
    // The exact class must match, so an instance of a subclass never equals a plain
    // FormulaDescription.
    if ((other == null) || (!getClass().equals(other.getClass()))) {
      return false;
    }

    if (this == other) {
      return true;
    }

    FormulaDescription description = (FormulaDescription)other;
    return (this.formulaText.equals(description.formulaText)) && (this.syntax == description.syntax) && (this.nullTreatment == description.nullTreatment);
  }

  @Override
  public int hashCode() {
    // The name takes no part, matching equals().
    int i = 17;
    // Each part folds in as 37 * running + part, starting at 17; a null syntax or null treatment
    // adds -1 and a null text adds 0.
    i = 37 * i + (this.formulaText == null ? 0 : this.formulaText.hashCode());
    i = 37 * i + (this.syntax == null ? -1 : this.syntax.value());
    i = 37 * i + (this.nullTreatment == null ? -1 : this.nullTreatment.getValue());

    return i;
  }
}
