/*
 * Copy filter that accepts only ParameterField instances whose usage has bit 1 set.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ParameterField;

class ParameterFieldUsageFilter implements ICopyFieldFilter
{
    public boolean NeedCopyField(IField f)
    {
        boolean sifIncluded = false;
        if (f instanceof ParameterField)
        {
            ParameterField pf = (ParameterField) f;
            // For example, usage 3 passes, while usage 2 or 4 fails. Fields that are not parameter
            // fields give false.
            if((pf.getUsage() & 1) != 0)
            {
                sifIncluded = true;
            }
        }
        return sifIncluded;
    }

}
