package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Swaps the designer properties of the target document: perform saves the first bag given to
 * setBags, undo the second. The document's own save sends the change to the server.
 */
class ModifyDesignerPropertiesAction extends ControllerAction
{
    private Object target = null;

    ModifyDesignerPropertiesAction()
    {
    }

    void setTarget(Object clientDocument)
    {
        this.target = clientDocument;
    }

    @Override
    void executeState(boolean undoAction) throws ReportSDKException
    {
        this.applyState(undoAction ? this.modifiedBag : this.originalBag);
    }

    @Override
    void applyState(PropertyBag properties) throws ReportSDKException
    {
        // Without a target, or with another document type, nothing changes.
        if (this.target instanceof ReportClientDocument)
        {
            ((ReportClientDocument)this.target).setDesignerProperties(properties);
        }
        else if (this.target instanceof SubreportClientDocument)
        {
            ((SubreportClientDocument)this.target).saveDesignerProperties(properties);
        }
    }
}
