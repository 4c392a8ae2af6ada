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
