package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Section modification whose payload is a property bag handed straight to the report section
 * controller.
 */
class ModifySectionCommand2 extends PropertyBagAction
{
    /**
     * Constructor. Override the default definition.
     */
    ModifySectionCommand2()
    {
        status = 4;
        requestId = RequestID.modifySection;
    }

    /**
     * Validate owning controller and pass the section data to its
     * report section controller.
     * @param constructorData Section data objects.
     * @throws ReportSDKException
     */
    @Override
    void validate(PropertyBag constructorData) throws ReportSDKException
    {
        // The owner is checked before the cast. A null or non-ReportDefController owner is
        // reported with the same error code the other operations use.
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        ((ReportDefController)controller).getReportSectionController().doModifySection(constructorData);
    }

}
