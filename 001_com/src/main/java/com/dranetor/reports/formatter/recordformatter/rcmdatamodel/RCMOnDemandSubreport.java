/*
 * Models an on-demand subreport placeholder. Subreport behaviour is inherited from
 * RCMSubreportObject, while the formatted on-demand object supplies both the formatted object and
 * the subreport definition. Its text is exposed through an RCMTextObject that is built on first
 * request and reused afterwards.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMOnDemandSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.reportdefinition.SubreportObject;

class RCMOnDemandSubreport extends RCMSubreportObject implements IRCMOnDemandSubreport
{

    private FormattedOnDemandSubreportObject formattedObject;
    private RCMTextObject textObject;

    RCMOnDemandSubreport(RCMObjectContext objectContext,
                         FormattedOnDemandSubreportObject formattedObject,
                         IRecordFormatter paginationEngine,
                         RCMSupervisor supervisor)
    {
        super(objectContext, paginationEngine, supervisor);

        this.formattedObject = formattedObject;
        this.textObject = null;
    }

    protected IFormattedObject getFormattedObject()
    {
        return formattedObject;
    }

    public IRCMTextObject getTextObject()
    {
        if ( null == textObject )
        {
            // Passes getSection() as the object context together with the same formatted object,
            // so RCMTextObject takes its on-demand branch and builds RCMTextualContent from it.
            textObject = new RCMTextObject(getSection(), formattedObject);
        }

        return textObject;
    }

    SubreportObject getSubreportObject()
    {
        return formattedObject.getSubreportObject();
    }

}
