/*
 * Toggle button element on layer 302 whose layout reads the layer's canvas bounds and draws a fill
 * there only when that layer is visible.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;

public class ToggleButton extends ErrorBar
{
    public ToggleButton(ChartCanvas chartInfo)
    {
        super(chartInfo);
        layer = new PropertyId(302);
    }

    public void layout()
    {
        // Bounds are stored in the inherited field even when the layer is hidden and nothing is
        // drawn.
        bounds = context.getBounds(layer);
        if (context.isVisible(layer))
        {
            final FillStyle fill = new FillStyle(context, layer);
            new BoundedDrawObject(
                    context.getRenderList(), layer, bounds.x, bounds.y, bounds.width, bounds.height,
                    fill, true, true);
        }
    }
}
