/*
 * Specializes AxisRenderer by passing its constructor arguments through unchanged, drawing every
 * tick with type 3, and returning 1 from getMaxOverlap.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

public class MarkerAxis extends AxisRenderer {
    public MarkerAxis(ChartCanvas chartCanvas, ChartRenderer chartRenderer, AxisType axisType, DataRange dataRange, boolean z, boolean z2, int i, int i2) {
        super(chartCanvas, chartRenderer, axisType, dataRange, z, z2, i, i2);
    }

    // always draws with type 3, whatever type is requested
    @Override
    protected void drawTicksAt(int i, double d, PropertyId propertyId, ShapeRenderer shapeRenderer, int i2) {
        super.drawTicksAt(3, d, propertyId, shapeRenderer, i2);
    }

    @Override
    protected int getMaxOverlap() {
        return 1;
    }
}
