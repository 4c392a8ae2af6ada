/*
 * Wraps a special variable field definition for the record content model and reads its special
 * variable field type from the definition held by RCMFieldDefinition.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.recordcontentmodel.IRCMSpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;

class RCMSpecialVarField extends RCMFieldDefinition implements IRCMSpecialVarFieldDefinition
{

    RCMSpecialVarField(SpecialVarFieldDefinition fieldDefinition)
    {
        super(fieldDefinition);
    }

    public SpecialVarFieldType getSpecialVarFieldType()
    {
        // The cast holds because the constructor only accepts a SpecialVarFieldDefinition.
        return ((SpecialVarFieldDefinition)getDefinition()).getSpecialVarFieldType();
    }

}
