package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ImportSubreportDefaultAction extends ImportSubreportAction {

    ImportSubreportDefaultAction()
    {
        // This action is not performed first.
        performFirst = false;
    }

    /**
     * Sets the new values fro sub-report import options.
     * @param bag the new values for sub-report import options.
     */
    @Override
    void setProperties(PropertyBag bag) throws ReportSDKException
    {
        // A null bag is ignored, and the previously set properties are kept.
        if(bag != null)
        {
            properties = bag;
        }
    }

}
