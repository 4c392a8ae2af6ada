package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * The data side of a report: filters, groups, sorts and typed field lists. Custom functions,
 * alerts and the view time filter have getters only, while everything else can be replaced through
 * a setter. Field lists are typed by element, as in Fields<IFormulaField>, so each setter takes a
 * list of that element type.
 */
public interface IDataDefinition extends IClone
{
	/**
	 * @return Fields The return value.
	 */
	Fields<IFormulaField> getFormulaFields();

	/**
	 * @return IFilter The return value.
	 */
	IFilter getGroupFilter();

	/**
	 * @return Groups The return value.
	 */
	Groups getGroups();

	/**
	 * @return Fields The return value.
	 */
	Fields<IParameterField> getParameterFields();

	/**
	 * Gets the saved data filter on a report.
	 * @return IFilter The current savedDataFilter.
	 */
	IFilter getSavedDataFilter();

	/**
	 * @return IFilter The return value.
	 */
	IFilter getRecordFilter();

	/**
	 * @return Fields The return value.
	 */
	Fields<IField> getResultFields();

	/**
	 * @return Sorts The return value.
	 */
	Sorts getSorts();

	/**
	 * @return Sorts The return value.
	 */
	Sorts getRecordSorts();

	/**
	 * @return SummaryFields The return value.
	 */
	SummaryFields<ISummaryField> getSummaryFields();

	/**
	 * @param fields The fields to set.
	 */
	void setFormulaFields( Fields<IFormulaField> fields );

	/**
	 * @param filter The filter to set.
	 */
	void setGroupFilter( IFilter filter );

	/**
	 * @param groups The groups to set.
	 */
	void setGroups( Groups groups );

	/**
	 * @param fields The fields to set.
	 */
	void setParameterFields( Fields<IParameterField> fields );

	/**
	 * Sets the saved data filter on a report.
	 * @param savedDataFilter The saved data filter to set.
	 */
	void setSavedDataFilter(IFilter savedDataFilter);

	/**
	 * @param filter The filter to set.
	 */
	void setRecordFilter( IFilter filter );

	/**
	 * @param fields The fields to set.
	 */
	void setResultFields( Fields<IField> fields );

	/**
	 * @param sorts The sorts to set.
	 */
	void setSorts( Sorts sorts );

	/**
	 * @param recordSorts The recordSorts to set.
	 */
	void setRecordSorts( Sorts recordSorts );

	/**
	 * @return Fields The return value.
	 */
	Fields<IRunningTotalField> getRunningTotalFields();

	/**
	 * @param fields The fields to set.
	 */
	void setRunningTotalFields( Fields<IRunningTotalField> fields );

	/**
	 * @return CustomFunctions The return value.
	 */
	CustomFunctions getCustomFunctions();

	/**
	 * @return Alerts The return value.
	 */
	Alerts getAlerts();

	/**
	 * @return IFilter The view time filter.
	*/
	IFilter getViewTimeFilter();
}
