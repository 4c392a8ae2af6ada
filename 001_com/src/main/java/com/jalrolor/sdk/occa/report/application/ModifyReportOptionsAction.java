/*
 * Controller action that changes report options locally on a target document. executeState picks a
 * bag by direction, and applyState pushes the options stored in it under the new-object key to the
 * target. setTarget must be called first, or nothing happens.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.document.IReportOptions;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ModifyReportOptionsAction extends ControllerAction
{

    public ModifyReportOptionsAction()
    {
        target = null;
    }

    void setTarget(Object clientDocument)
    {
        target = clientDocument;
    }

    @Override
    void executeState(boolean undoAction) throws ReportSDKException
    {
        // Undo applies modifiedBag and forward applies originalBag; this override sends no request
        // and changes only local state.
        PropertyBag options = undoAction ? modifiedBag : originalBag;
        applyState(options);
    }

    @Override
    void applyState(PropertyBag properties) throws ReportSDKException
    {
        if (target == null)
            return;
        // A ReportClientDocument gets setReportOptions and a SubreportClientDocument gets
        // updateReportOptions; any other target is ignored.
        if (target instanceof ReportClientDocument)
        {
            IReportOptions options = (IReportOptions)properties.get("ModifyGeneric_NewObject");
            ((ReportClientDocument)target).setReportOptions(options);
        } else
        if (target instanceof SubreportClientDocument)
        {
            IReportOptions options = (IReportOptions)properties.get("ModifyGeneric_NewObject");
            ((SubreportClientDocument)target).updateReportOptions(options);
        }
    }

    Object target;
}
