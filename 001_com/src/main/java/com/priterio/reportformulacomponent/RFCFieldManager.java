package com.priterio.reportformulacomponent;

import com.dranetor.reports.common.enums.SpecialVarFieldType;

/**
 * Lookup of the field definitions the formula runtime needs from the report.
 */
public interface RFCFieldManager
{

    /**
     * Returns the special var field definition of the given type.
     */
    RFCSpecialVarFieldDefinition getSpecialVarField(SpecialVarFieldType specialVarField);
   
    
}
