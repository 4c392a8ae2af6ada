/*
 * Models an on-demand subreport in the record content model, exposing its formatted object, its
 * subreport definition and a text object built from it. The text object is created on first
 * request and cached, so every later call returns the same instance.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMOnDemandSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.reportdefinition.SubreportObject;

class OnDemandSubreportModel 
extends RCMSubreportObject
implements IRCMOnDemandSubreport {

    private FormattedOnDemandSubreportObject onDemandObject;
    
    // caches the text object returned from getTextObject
    private FormattedGridComponent textObject;

    OnDemandSubreportModel(DataContext dataContext, FormattedOnDemandSubreportObject onDemandObject,
                           IRecordFormatter parent, RCMSupervisor rcmSupervisor) {
        super(dataContext, parent, rcmSupervisor);
        this.onDemandObject = onDemandObject;
        textObject = null;
    }

    @Override
    protected IFormattedObject getFormattedObject() {
        return onDemandObject;
    }

    public IRCMTextObject getTextObject() {
        if (null == textObject) {
            textObject = new FormattedGridComponent(getSection(), onDemandObject);
        }
        return textObject;
    }

    /**
     * The subreport definition comes straight from the formatted on-demand object held by this
     * model.
     */
    @Override
    SubreportObject getSubreportDefinition()
    {
        return onDemandObject.getSubreportObject();
    }
}
