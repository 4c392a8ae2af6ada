/*
 * Passes for copying only those parameter fields whose usage has bit 1 set; every other field,
 * whether a parameter or not, is rejected.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.ParameterField;

/*package*/class ParameterFieldUsageFilter implements ICopyFieldFilter
{

    /*package*/ParameterFieldUsageFilter()
    {}

    @Override
    public boolean NeedCopyField( IField pField )
    {
        if ( pField instanceof ParameterField )
        {
            ParameterField field = (ParameterField) pField;

            int usage = field.getUsage();
            // For example, usage 5 (bits 1 and 4) passes, and usage 4 does not.
            if ( ( usage & 1 ) != 0 )
            {
                return true;
            }
        }
        return false;
    }

}
