package com.dranetor.threedg.pfj.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class LabelFormatterTest
{
    private static LabelFormatter formatter(int style, boolean wrap)
    {
        return new LabelFormatter(null, "Dialog", style, true, 14, 0, 0, 0, 0, false, false, wrap);
    }

    @Test
    void boldLabelsAreDrawnInABoldUprightFont()
    {
        // style bit 0x1 is bold, as the chart converter writes it
        java.awt.Font font = formatter(1, false).getFont(new CoordinateMapper(400, 300));
        assertTrue(font.isBold());
        assertTrue(!font.isItalic());
    }
}
