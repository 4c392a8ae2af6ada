package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Applies document-level bags to a ReportClientDocument or a SubreportClientDocument.
 */
class DocumentBagCommand extends ReportObjectRequestBase
{
    IReportClientDocument document = null;

    DocumentBagCommand()
    {
    }

    void setDocument(IReportClientDocument document)
    {
        this.document = document;
    }

    @Override
    void execute(boolean enlist) throws ReportSDKException
    {
        // enlist selects forwardBag; otherwise reverseBag is applied.
        modifyReportObject( enlist ? forwardBag : reverseBag );
    }

    @Override
    void modifyReportObject(PropertyBag bag) throws ReportSDKException
    {
        // Any other document type, or null, makes this a no-op.
        if( document instanceof ReportClientDocument )
            ((ReportClientDocument)document).modifyDocument(bag);
        else if( document instanceof SubreportClientDocument )
            ((SubreportClientDocument)document).modifyDocument(bag);
    }
}
