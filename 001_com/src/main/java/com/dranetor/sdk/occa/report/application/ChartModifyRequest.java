package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ChartModifyRequest extends ReportObjectModifyRequest {
    private boolean updateGraphic;

    public ChartModifyRequest(boolean updateGraphic) {
        this.updateGraphic = updateGraphic;
    }

    @Override
    public void redo() throws ReportSDKException {
        notifyChanging(6, -1, this.modifiedBag);
        super.redo();
        notifyChanged(6, -1, this.originalBag);
    }

    @Override
    public void undo() throws ReportSDKException {
        notifyChanging(6, -1, this.originalBag);
        super.undo();
        notifyChanged(6, -1, this.modifiedBag);
    }

    /**
     * Both bags always carry the same updateGraphic flag, so undo and redo behave the same.
     */
    @Override
    void setBags(PropertyBag origProp, PropertyBag modifiedProp) {
        super.setBags(origProp, modifiedProp);
        this.originalBag.putBooleanValue("ModifyChart_UpdateGraphicInstance", this.updateGraphic);
        this.modifiedBag.putBooleanValue("ModifyChart_UpdateGraphicInstance", this.updateGraphic);
    }
}
