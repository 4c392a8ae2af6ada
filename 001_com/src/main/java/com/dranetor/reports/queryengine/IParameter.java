package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFParameter;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * Represents a parameter that is specific to a table.
 */
public interface IParameter 
		extends IDFParameter, IField {
		
    /**
     * The table this parameter belongs to.
     */
    ITable getTable();

    /**
     * Compares parameter definitions rather than object identity.
     */
    boolean matchesParameter(IParameter paramInfo) throws QueryEngineException;
    
	/**
	 * 
	 * @return the object representing the default value for the parameter.
	 */
	CrystalValue getDefaultValue();    

}
