package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.DataRequest;

/**
 *
 * Public interface implemented by rows that can answer data requests.
 *
 */
public interface IHandleDataRequest extends IRow
{
    /**
     * Lets a row answer a formula's DataRequest directly. Fetch failures are reported as
     * FieldFetchException.
     */
    CrystalValue handleDataRequest(DataRequest dataRequest)
                throws FieldFetchException;
}
