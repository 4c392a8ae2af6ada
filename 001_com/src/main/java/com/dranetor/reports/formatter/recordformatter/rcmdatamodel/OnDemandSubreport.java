/*
 * Represents an on-demand subreport in the record content model, backed by its formatted object.
 * The subreport definition and the text object are both read from that object. The text object is
 * built on first request and reused afterwards.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMOnDemandSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.reportdefinition.SubreportObject;

class OnDemandSubreport extends RCMSubreportObject implements IRCMOnDemandSubreport {
    private FormattedOnDemandSubreportObject formattedSubreport;
    private TextObject2 textObject;

    /**
     * The formatted object is shared with the text object that getTextObject creates.
     */
    OnDemandSubreport(RCMContext section, FormattedOnDemandSubreportObject formattedSubreport, IRecordFormatter formatter, RCMSupervisor supervisor) {
        super(section, formatter, supervisor);
        this.formattedSubreport = formattedSubreport;
        this.textObject = null;
    }

    @Override
    protected IFormattedObject getFormattedObject() {
        return this.formattedSubreport;
    }

    /**
     * Because the wrapped object is a FormattedOnDemandSubreportObject, the TextObject2 built here
     * takes its TextualContent path when its content is first requested.
     */
    public IRCMTextObject getTextObject() {
        if (null == this.textObject) {
            this.textObject = new TextObject2(this.getSection(), this.formattedSubreport);
        }

        return this.textObject;
    }

    @Override
    SubreportObject getSubreportObject() {
        return this.formattedSubreport.getSubreportObject();
    }
}
