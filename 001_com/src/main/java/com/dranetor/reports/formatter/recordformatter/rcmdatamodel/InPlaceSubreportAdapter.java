/*
 * Wraps a formatted in-place subreport for the record content model. The record formatter and
 * supervisor go straight to the RCMSubreportObject base, while the subreport definition is read
 * through the formatted object on each call.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMInPlaceSubreport;
import com.dranetor.reports.reportdefinition.SubreportObject;

class InPlaceSubreportAdapter extends RCMSubreportObject implements IRCMInPlaceSubreport
{
    private FormattedInPlaceSubreportObject inPlaceSubreport;
    
    /**
     * The factory passes a null record formatter here when it has no data context.
     */
    InPlaceSubreportAdapter(final DataContext dataContext, final FormattedInPlaceSubreportObject inPlaceSubreport, final IRecordFormatter recordFormatter, final RCMSupervisor rcmSupervisor) {
        super(dataContext, recordFormatter, rcmSupervisor);
        this.inPlaceSubreport = inPlaceSubreport;
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return this.inPlaceSubreport;
    }
    
    @Override
    SubreportObject getSubreportObject() {
        return this.inPlaceSubreport.getSubreportObject();
    }
}
