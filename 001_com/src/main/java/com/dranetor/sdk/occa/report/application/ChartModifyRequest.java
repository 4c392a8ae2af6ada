/*
 * Extends an object modify request for a chart. Both property bags carry the update-graphic flag.
 * Redo and undo wrap the inherited work in prepare and commit notifications with code 6 and index
 * -1.
 */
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
        // Redo announces newProperties in prepare and oldProperties in commit; undo swaps the two.
        prepare(6, -1, this.newProperties);
        super.redo();
        commit(6, -1, this.oldProperties);
    }

    @Override
    public void undo() throws ReportSDKException {
        prepare(6, -1, this.oldProperties);
        super.undo();
        commit(6, -1, this.newProperties);
    }

    @Override
    void setBags(PropertyBag origProp, PropertyBag modifiedProp) {
        super.setBags(origProp, modifiedProp);
        // Both bags get the same flag, so it holds in either direction.
        this.oldProperties.putBooleanValue("ModifyChart_UpdateGraphicInstance", this.updateGraphic);
        this.newProperties.putBooleanValue("ModifyChart_UpdateGraphicInstance", this.updateGraphic);
    }
}
