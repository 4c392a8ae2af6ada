package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFParameter;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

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

    /**
     * The parameter's data type (its value type).
     */
    ValueType getDataType();

    boolean isAllowMultipleValues();

    /**
     * The table alias and the parameter name, joined by a dot; the name alone without a table.
     */
    String getFullName();

    /** The table that owns the parameter. */
    ITable getOwner();

    /** Whether the parameter's value is a constant rather than computed. */
    boolean isConstant();

    /** The value the parameter holds now. */
    CrystalValue getCurrentValue();
}
