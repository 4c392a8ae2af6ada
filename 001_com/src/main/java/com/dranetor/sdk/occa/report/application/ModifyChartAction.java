package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Modify of a chart object: both bags carry whether the graphic instance was rebuilt from the
 * chart style ("ModifyChart_UpdateGraphicInstance"), which modifyObjectFromBag and the chart
 * request handler read.
 */
class ModifyChartAction extends ModifyObjectAction
{
    private boolean updateGraphic;

    ModifyChartAction(boolean updateGraphic)
    {
        this.updateGraphic = updateGraphic;
    }

    @Override
    void setPropertyBags(PropertyBag changed, PropertyBag original)
    {
        super.setPropertyBags(changed, original);
        this.changedBag.putBooleanValue("ModifyChart_UpdateGraphicInstance", this.updateGraphic);
        this.originalBag.putBooleanValue("ModifyChart_UpdateGraphicInstance", this.updateGraphic);
    }
}
