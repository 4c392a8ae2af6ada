package com.priterio.reportformulacomponent;

/**
 * The interface representing the subset of the GridObject properties needed by the RFC in order to
 * identify data fields which are ultimately used as input fields for grid column template formulas.
 */
public interface RFCGridObject 
{
	/**
	 * Returns the fieldDefinition with the given unique field name
	 * @return the fieldDefinition with the given unique field name
	 */
	public RFCFieldDefinition getField(String uniqueFieldName);
}
