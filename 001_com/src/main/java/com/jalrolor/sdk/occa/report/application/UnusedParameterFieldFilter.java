/*
 * Passes for copying only those parameter fields that have no current values and whose usage has
 * bit 1 set but bit 4 clear; all other fields are rejected.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.ParameterField;

/*package*/class UnusedParameterFieldFilter implements ICopyFieldFilter
{

    /*package*/UnusedParameterFieldFilter()
    {}

    @Override
    public boolean NeedCopyField( IField pField )
    {
        if ( pField instanceof ParameterField )
        {
            ParameterField field = (ParameterField) pField;

            // For example, with no current values, usage 1 passes, usage 5 fails on bit 4, and
            // usage 4 fails on bit 1.
            if ( field.getCurrentValues().size() == 0 )
            {
                // usage flag 1 set, usage flag 4 not set
                int usage = field.getUsage();
                if ( ( usage & 1 ) != 0 )
                {
                    if ( ( usage & 4 ) == 0 )
                    {
                        return true;
                    }
                }
            }

        }
        return false;
    }

}
