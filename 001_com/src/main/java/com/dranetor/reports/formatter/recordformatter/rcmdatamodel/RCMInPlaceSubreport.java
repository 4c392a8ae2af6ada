package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMInPlaceSubreport;
import com.dranetor.reports.reportdefinition.SubreportObject;

/**
 * An in-place subreport.
 */
class RCMInPlaceSubreport extends RCMSubreportObject implements IRCMInPlaceSubreport {

    /**
     * The subreport object we're wrapping
     */
    private FormattedInPlaceSubreportObject formattedObject;

    /**
     * Constructor.
     * @param section the area this report object is in
     * @param subreportObject the subreport object to wrap
     * @param recordFormatter the subreport's record formatter
     * @param rcmSupervisor our RCM supervisor
     */
    RCMInPlaceSubreport(RCMObjectContext section, FormattedInPlaceSubreportObject subreportObject, IRecordFormatter recordFormatter, RCMSupervisor rcmSupervisor) {
        // recordFormatter is null when the factory had no object context.
        super(section, recordFormatter, rcmSupervisor);
        // This field is still null while the superclass constructor runs, so that constructor must
        // not call getFormattedObject or getSubreportObject.
        this.formattedObject = subreportObject;
    }

    @Override
    protected IFormattedObject getFormattedObject() {
        return this.formattedObject;
    }

    @Override
    SubreportObject getSubreportObject() {
        return formattedObject.getSubreportObject();
    }

}
