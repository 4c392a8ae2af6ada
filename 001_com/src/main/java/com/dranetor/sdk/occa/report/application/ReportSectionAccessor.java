package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Section insert and delete action, type code 4. Sections are passed as property bags to the
 * report section controller.
 */
class ReportSectionAccessor extends ReportAction {
    ReportSectionAccessor() {
        status = 4;
        applyRequestId = RequestID.insertSection;
        revertRequestId = RequestID.deleteSection;
    }

    /**
     * Inserts a section into the report.
     * 
     * @param se The property bag of the section we wish to insert.
     */
    @Override
    void applyProperties(PropertyBag se) throws ReportSDKException {
        // Needs a ReportDefController rather than a DataDefController, because sections belong to
        // the report definition.
        if ((controller == null) || !(controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,
                    "Programming Error.");
        }

        ((ReportDefController) controller).getReportSectionController().doInsertSection(se);

    }

    /**
     *  Removes a section from the report
     *							
     * @param se The property bag of the section we wish to delete.
     */
    @Override
    void revertProperties(PropertyBag se) throws ReportSDKException {
       // Same guard as insert, but the exception carries an empty message.
       if ((controller == null) || !(controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }

        ((ReportDefController) controller).getReportSectionController().doRemoveSection(se);
    }
}
