/*
 * Section modify command with status 4 and the modifySection request id. Applying a PropertyBag
 * passes it to the report section controller's doModifySection, after a null or
 * non-ReportDefController controller has been reported as an SDK error.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifySectionCommand extends ReportObjectRequestBase
{
    ModifySectionCommand()
    {
        this.status = 4;
        this.requestId = RequestID.modifySection;
    }

    @Override
    void applyProperties(PropertyBag bag)
        throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }

        ((ReportDefController)this.controller).getReportSectionController().doModifySection(bag);
    }
}
