package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.PropertyId;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class RiserChart3DTest
{
    @Test
    void barChartDrawsOneRiserAValueAsTallAsItsValue()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int g = 0; g < 3; g++)
        {
            canvas.setValue(0, g, 1);
            canvas.setValue(1, g, 4);
        }
        canvas.setColor(new PropertyId(-3, 0), Color.red);
        canvas.setColor(new PropertyId(-3, 1), Color.blue);
        canvas.setChartType(GraphType.THREED_BAR);
        canvas.setSize(640, 480);
        JChart_3D chart = new JChart_3D();
        chart.init(canvas);
        chart.calc();
        assertEquals(6, chart.riserObjects.size());

        // the cube is some hundreds of virtual units wide and high: drawn one unit a pixel
        BufferedImage image = new BufferedImage(800, 1500, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 800, 1500);
        canvas.getRenderList().drawAll(g, new CoordinateMapper(800, 1500, 800, 1500));
        g.dispose();
        int[] low = rows(image, true);
        int[] tall = rows(image, false);
        // both series stand on the base line of the front group; the values 4 reach higher than 1
        assertTrue(Math.abs(low[1] - tall[1]) <= 1, low[1] + " / " + tall[1]);
        assertTrue(tall[0] < low[0] - 10, tall[0] + " / " + low[0]);
    }

    /**
     * The topmost and bottommost pixel rows of the red or the blue risers (their faces are shaded
     * by the light, so any mostly red or mostly blue pixel).
     */
    private static int[] rows(BufferedImage image, boolean red)
    {
        int[] rows = { Integer.MAX_VALUE, -1 };
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
            {
                Color c = new Color(image.getRGB(x, y));
                if ((red ? c.getRed() - c.getBlue() : c.getBlue() - c.getRed()) > 100 && c.getGreen() < 50)
                {
                    rows[0] = Math.min(rows[0], y);
                    rows[1] = Math.max(rows[1], y);
                }
            }
        assertTrue(rows[1] >= 0, "no pixel of the colour");
        return rows;
    }
}
