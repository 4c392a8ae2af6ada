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
   * Walks of report objects, sections and grids: whether the sections of an area are walked,
   * whether summaries pull in what they depend on, whether a group's name formula and a grid
   * object's contents (its cells and child objects) are walked, and whether a group's sort order
   * and name formulas are walked.
   */
  public boolean includeSections = true;
  public boolean includeSummaryDependencies = false;
  public boolean includeGroupNameFormula = true;
  public boolean includeGridObjectContents = true;
  public boolean includeChildren = true;
  public boolean includeOrderFormula = true;
  public boolean includeNameFormula = true;

  /**
   * Field walks: whether the fields a summary summarizes, the fields a formula depends on, and
   * the fields referenced by a field (recursively) are walked; whether database fields are
   * collected; whether a walk collects every field it meets.
   */
  public boolean includeSummarizedFields = true;
  public boolean includeFormulaDependencies = true;
  public boolean recursive = true;
  public boolean recurseIntoFormulas = true;
  public boolean includeDatabaseFields = true;
  public boolean includeAll = false;

  /**
   * Cross-tab walks: whether the grid itself, its groups, its group name fields and its grouping
   * conditions are collected; whether the walk is inside a grid (set while a grid's cells are
   * walked) and whether a grid walk collects all of its fields.
   */
  public boolean includeSelf = false;
  public boolean includeCrossTabGroups = true;
  public boolean includeGroupNameFields = true;
  public boolean includeGroupingConditions = true;
  public boolean insideGrid = false;
  public boolean collectAll = false;

  /**
   * Grid data processing: whether fields of subreports and page count fields are collected.
   */
  public boolean includeSubreportFields = true;
  public boolean includePageCountFields = true;

  /**
   * Set while the fields a running total depends on are walked from the running total itself.
   */
  public boolean fromRunningTotal = false;
  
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

  /**
   * The options a report object's dependency check walks with: the default set above.
   */
  public static DependencyFieldSetOptions GetOptionsForReportObjectDependencyCheck()
  {
    return createDefault();
  }
}
