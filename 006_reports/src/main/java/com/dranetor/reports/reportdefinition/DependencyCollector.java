/*
 * Holds the option flags that collectElements methods read to decide which kinds of dependent
 * elements, such as a report area's sections, go into the collected set.
 */
package com.dranetor.reports.reportdefinition;

public class DependencyCollector {
	public boolean showHidden = false;
	public boolean includeBorders = true;
	public boolean includeFormat = true;
	public boolean includeSections = true;
	public boolean includeText = true;
	public boolean includeFields = true;
	public boolean includeFormulas = true;
	public boolean includeSummaries = false;
	/** When set, FieldDefinition2.collect adds only summary fields. */
	public boolean summaryFieldsOnly = false;

}
