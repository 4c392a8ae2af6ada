package com.dranetor.sdk.occa.report.definition;

/**
 * A Section object. Represents crosstabs on the report.
 *
 */
public interface ICrossTabObject extends IReportObject
{
	
	/**
	 * Gets the definition of the crosstab.
	 */
	public ICrossTabDefinition getCrossTabDefinition() ;
	
	/**
	 * Sets the definition of the crosstab.
	 */
	public void setCrossTabDefinition( ICrossTabDefinition crossTabDefinition) ;

	/**
	 * Gets the format object that describes how the crosstab appears on the report.
	 */
	public ICrossTabFormat getCrossTabFormat() ;

	/**
	 *Finds an object by name. 
	 */
	public IReportObject findObjectByName( String objectName)  ;

}
