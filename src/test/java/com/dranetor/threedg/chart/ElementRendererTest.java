/*
 * Counts the render items ElementRenderer adds for a title label with and without its frame box.
 * The label alone gives one item, a shown box adds a second, and a box whose display attribute is
 * false adds nothing. Each case uses a fresh canvas from titled, so counts do not carry over
 * between renders.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class ElementRendererTest
{
    private static ChartCanvas titled(PropertyId title)
    {
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(400, 300);
        chart.setAttribute(title, ChartProperty.textString, "Revenue");
        // Bounds are in virtual units: 8000 wide and 2000 high.
        chart.setBounds(title, new Rectangle(-4000, 12000, 8000, 2000));
        return chart;
    }

    @Test
    void drawsTheLabelAndItsFrameOnlyWhileTheFrameIsShown()
    {
        PropertyId title = new PropertyId(ChartElementIds.TitleId);
        PropertyId box = new PropertyId(ChartElementIds.TitleBoxId);

        ChartCanvas plain = titled(title);
        // Given only the label id, the renderer adds the label itself and no box.
        new ElementRenderer(plain, title).render();
        assertEquals(1, plain.getRenderList().getItems().size());

        ChartCanvas framed = titled(title);
        new ElementRenderer(framed, title, box).render();
        assertEquals(2, framed.getRenderList().getItems().size());

        ChartCanvas hidden = titled(title);
        // With the box's display attribute false, only the label is drawn even though the box id
        // is passed.
        hidden.setAttribute(box, ChartProperty.display, Boolean.FALSE);
        new ElementRenderer(hidden, title, box).render();
        assertEquals(1, hidden.getRenderList().getItems().size());
    }
}
