/*
 * Reports a missing record as a BaseRecordException built from the common resource factory and a
 * fixed message key.
 */
package com.dranetor.reports.common.records;

public class RecordNotFoundException extends BaseRecordException
{
    public RecordNotFoundException()
    {
        super(com.dranetor.reports.common.CommonResources.getFactory(),
                                                                "TslvRecordNotFound");
    }
}
