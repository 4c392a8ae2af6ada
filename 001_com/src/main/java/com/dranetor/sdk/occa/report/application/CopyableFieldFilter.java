/*
 * Selects only parameter fields that have no current values and whose usage has bit 1 set and bit
 * 4 clear.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ParameterField;

class CopyableFieldFilter implements ICopyFieldFilter {
    CopyableFieldFilter() {
    }

    @Override
    public boolean NeedCopyField(IField field) {
        boolean copyField = false;
        if (field instanceof ParameterField) {
            ParameterField parameter = (ParameterField) field;
            if (parameter.getCurrentValues().size() == 0) {
                int usage = parameter.getUsage();
                // For example, usage 5 has both bits set and gives false, while usage 1 gives
                // true.
                copyField = (usage & 1) != 0 && (usage & 4) == 0;
            }
        }
        return copyField;
    }
}
