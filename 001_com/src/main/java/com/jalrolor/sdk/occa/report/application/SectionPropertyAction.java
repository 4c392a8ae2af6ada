/*
 * Records a section property change as an undoable controller action and applies its state bag
 * through the ReportDefController's section controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class SectionPropertyAction extends ControllerAction {


    SectionPropertyAction()
    {
        super();
        type = 4;
        requestId = RequestID.modifySection;

    }

    // Set for a MinHeight change, which the section controller checks apart from the height.
    private boolean minHeightChange = false;

    void setMinHeightChange(boolean minHeightChange)
    {
        this.minHeightChange = minHeightChange;
    }

    boolean isMinHeightChange()
    {
        return minHeightChange;
    }

    @Override
    void applyState(PropertyBag bag) throws ReportSDKException {


        // A null controller, or one that is not a ReportDefController, raises the SDK exception
        // with a programming error message instead of passing the bag on to the section
        // controller.
        if((controller == null) || !( controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357,"Programming Error.");
        }

        //set the section properties
        ((ReportDefController)controller).getReportSectionController().modifySection(bag);

    }


}
