/*
 * Exposes DataView.createConstantRow through one static call, so callers get the constant row for
 * a context definition without touching DataView.
 */
package com.dranetor.reports.basicdataengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.dranetor.reports.saveddata.saveddata.DataView;

public final class ConstantRecordBuilder
{

    /**
     * Private, so the class is never instantiated.
     */
    private ConstantRecordBuilder() {
    }

    public static IRow buildRecord(ContextDefinition constantFCD) {
        return DataView.createConstantRow(constantFCD);
    }
}
