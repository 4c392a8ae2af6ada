/*
 * Applies a bag of designer properties to a report or subreport document. The bag depends on the
 * direction: forward takes changedBag, otherwise originalBag.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class DesignerPropertiesUndoAction extends PropertyBagAction
{
    IReportClientDocument document = null;

    public void setDocument(IReportClientDocument doc)
    {
        this.document = doc;
    }

    @Override
    void applyChange(boolean forward) throws ReportSDKException
    {
        validate(forward ? this.changedBag : this.originalBag);
    }

    @Override
    void validate(PropertyBag bag) throws ReportSDKException
    {

        // Any other document type, including a null one when setDocument was never called, makes
        // this a no-op.
        if (this.document instanceof ReportClientDocument)
        {
            ReportClientDocument doc = (ReportClientDocument)this.document;
            doc.setDesignerProperties(bag);
        }
        else if (this.document instanceof SubreportClientDocument)
        {
            SubreportClientDocument subdocument = (SubreportClientDocument)this.document;
            subdocument.setDesignerProperties(bag);
        }
    }
}
