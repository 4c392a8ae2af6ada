/*
 * Undoable command that applies a PropertyBag of designer properties to a client document.
 * executeAction picks the old or the new bag. applyProperties then hands that bag to
 * setDesignerProperties on whichever of the two concrete document types the command holds.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class DocumentBagCommand extends ReportObjectRequestBase
{
    IReportClientDocument document = null;

    DocumentBagCommand()
    {
    }

    public void setDocument(IReportClientDocument document)
    {
        this.document = document;
    }

    @Override
    void executeAction(boolean undo) throws ReportSDKException
    {
        // Undo applies the old bag; otherwise the new bag is applied.
        applyProperties( undo ? oldProperties : newProperties );
    }

    @Override
    void applyProperties(PropertyBag bag) throws ReportSDKException
    {
        // A document of neither type, including null, makes the command do nothing, with no error.
        if( document instanceof ReportClientDocument )
            ((ReportClientDocument)document).setDesignerProperties(bag);
        else if( document instanceof SubreportClientDocument )
            ((SubreportClientDocument)document).setDesignerProperties(bag);
    }
}
