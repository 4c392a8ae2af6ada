package com.dranetor.reports.reportdefinition;

public class DependencyFieldSetOptions
{
  public boolean includeInternal = false;
  public boolean includeByte = true;
  public boolean includeTry = true;
  public boolean includeFor = true;
  public boolean includeNew = true;
  public boolean includeCase = true;
  public boolean includeDo = true;
  public boolean includeOther = false;
  public boolean includeIf = true;

  /**
   * Formula walks: whether format formulas are walked, whether a formula's operand fields are
   * walked, and whether only formulas evaluated while printing records are collected.
   */
  public boolean includeFormatFields = true;
  public boolean includeOperands = true;
  public boolean printTimeFormulasOnly = false;
  
  /**
   * Unlike a new instance, this default turns off the try, for, new and do flags. It keeps byte,
   * case and if on and internal and other off.
   */
  static DependencyFieldSetOptions createDefault()
  {
    DependencyFieldSetOptions options = new DependencyFieldSetOptions();
    options.includeByte = true;
    options.includeTry = false;
    options.includeFor = false;
    options.includeNew = false;
    options.includeCase = true;
    options.includeDo = false;
    return options;
  }
}
