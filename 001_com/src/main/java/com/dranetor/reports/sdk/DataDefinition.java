package com.dranetor.reports.sdk;

import com.dranetor.sdk.occa.report.data.Fields;

/**
 * Thin adapter that forwards every call to the wrapped application-layer data definition.
 */
class DataDefinition implements IDataDefinition
{
	com.dranetor.sdk.occa.report.data.IDataDefinition _dataDefinition;
	
	DataDefinition(com.dranetor.sdk.occa.report.data.IDataDefinition dataDefinition)
	{
		_dataDefinition = dataDefinition;
	}
	
	/** 
	 * Gets the collection of Parameters that are associated with the current report document or
	 * subreport
	 */
	public Fields
	getParameterFields()
	{
		// The returned collection comes straight from the wrapped definition, not a copy made
		// here.
		return _dataDefinition.getParameterFields();
	}
}
