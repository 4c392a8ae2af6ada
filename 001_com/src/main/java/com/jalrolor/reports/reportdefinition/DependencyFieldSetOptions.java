package com.jalrolor.reports.reportdefinition;

/**
 * Control over which fields dependency set generation should actually search.
 * 
 */
public class DependencyFieldSetOptions
{  
  public boolean includeFormulas = false;
  public boolean includeGroups = true;
  public boolean includeSummaryFields = true;
  public boolean includeSortFields = true;
  public boolean includeRunningTotals = true;
  public boolean includeSelectionFormula = true;
  public boolean includeSpecialFields = true;
  public boolean includeDataSources = false;
  public boolean includeParameters = true;

  /**
   * Walks the callers ask for by name: format formulas, a formula's operands, adornment and
   * bookmark formulas, the fields a summary summarizes, database and SQL expression fields, the
   * group order and name formulas, the sections of an area (recursive), the contents of grid
   * objects and their group sorts, and the fields formulas lead to. All are walked unless a caller
   * turns them off; formulaReferencedOnly, set while a grid's sorts are walked, is off.
   */
  public boolean includeFormatFormulas = true;
  public boolean includeOperands = true;
  public boolean includeAdornments = true;
  public boolean includeBookmarks = true;
  public boolean includeSummarizedFields = true;
  public boolean includeDatabaseFields = true;
  public boolean includeSqlExpressions = true;
  public boolean includeSqlExpressionFields = true;
  public boolean includeGroupOrderFormula = true;
  public boolean includeGroupNameFormula = true;
  public boolean includeGroupNameFields = true;
  public boolean recursive = true;
  public boolean includeChildObjects = true;
  public boolean includeGroupSorts = true;
  public boolean followFormulas = true;
  public boolean formulaReferencedOnly = false;
  
  /**
   * Fields not set here keep their declared values. The result includes groups, the selection
   * formula and parameters; formulas and data sources stay excluded.
   */
  static DependencyFieldSetOptions createDefault()
  {
	  DependencyFieldSetOptions options = new DependencyFieldSetOptions();
	  options.includeGroups = true;
	  options.includeSummaryFields = false;
	  options.includeSortFields = false;
	  options.includeRunningTotals = false;
	  options.includeSelectionFormula = true;
	  options.includeSpecialFields = false;
	  return options;
  }
}
