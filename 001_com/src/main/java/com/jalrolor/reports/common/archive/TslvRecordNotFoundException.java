/*
 * Archive exception carrying only the "TslvRecordNotFound" resource key from CommonResources.
 */
package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;

public class TslvRecordNotFoundException extends ArchiveException
{

    public TslvRecordNotFoundException()
    {
        super(CommonResources.getFactory(), "TslvRecordNotFound");
    }
}
