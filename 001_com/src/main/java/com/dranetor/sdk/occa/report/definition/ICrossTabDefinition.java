package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.lib.IClone;

/**
 *	An object that describes various properties of a CrossTabObject. 
 *
 * @see {@link ICrossTabObject#getCrossTabDefinition}
 */
public interface ICrossTabDefinition extends IClone
{
	/**
	 * Gets collection of Group objects supported by the CrossTabObject
	 */
	public Groups getRowGroups() ;
	
	/**
	 * Sets collection of Group objects supported by the CrossTabObject
	 */
	public void setRowGroups(Groups rowGroups)  ;
	
	/**
	 * Gets collection of Group objects that are supported by this CrossTabObject. 
	 */
	public Groups getColumnGroups() ;
	
	/**
	 * Sets collection of Group objects that are supported by this CrossTabObject. 
	 */
	public void setColumnGroups( Groups columnGroups)  ;
	
	/**
	 * Gets collection of CrossTabSummary objects that are supported by this CrossTabObject.
	 */
	public CrossTabSummaries getSummaryFields() ;

	/**
	 * Sets collection of CrossTabSummary objects that are supported by this CrossTabObject.
	 */
	public void setSummaryFields( CrossTabSummaries summaryFields)  ;

}
