package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class RiserChart3DTest
{
    @Test
    void barChartDrawsOneRiserAValueAsTallAsItsValue()
    {
        ChartCanvas canvas = new ChartCanvas();
        double[][] values = { { 10, 25, 40 }, { 20, 15, 30 } };
        for (int s = 0; s < 2; s++)
            for (int g = 0; g < 3; g++)
                canvas.setValue(s, g, values[s][g]);
        canvas.setColor(new PropertyId(-3, 0), Color.red);
        canvas.setColor(new PropertyId(-3, 1), Color.blue);
        canvas.setChartType(GraphType.THREED_BAR);
        canvas.setSize(400, 300);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -10000, 24000, 20000));
        JChart_3D chart = new JChart_3D();
        chart.init(canvas);
        chart.calc();
        assertEquals(6, chart.riserObjects.size());

        // the default view: the cube fills the frame, 24000 of the 32000 virtual units across
        // 400 pixels, so 300 pixels wide; each series' risers, one behind the other, take more
        // than half of it
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        canvas.getRenderList().drawAll(g, new CoordinateMapper(400, 300));
        g.dispose();
        for (boolean red : new boolean[] { true, false })
        {
            int[] columns = columns(image, red);
            assertTrue(columns[1] - columns[0] > 150, columns[0] + ".." + columns[1]);
        }

        // side by side in a group, the riser of the higher value is drawn the taller
        Rectangle[][] risers = new Rectangle[2][3];
        for (Object item : canvas.getRenderList().getItems())
        {
            PropertyId key = ((ChartElement) item).getKey();
            if (key.getKind() != ChartElementIds.CubeRiserFaceId)
                continue;
            Rectangle bounds = ((ChartElement) item).getBounds();
            Rectangle riser = risers[key.getSeries()][key.getGroup()];
            risers[key.getSeries()][key.getGroup()] = riser == null ? bounds : riser.union(bounds);
        }
        for (int group = 0; group < 3; group++)
        {
            int taller = values[0][group] > values[1][group] ? 0 : 1;
            assertTrue(risers[taller][group].height > risers[1 - taller][group].height,
                    "group " + group + ": " + risers[taller][group] + " / " + risers[1 - taller][group]);
        }
    }

    /**
     * The leftmost and rightmost pixel columns of the red or the blue risers (their faces are
     * shaded by the light, so any mostly red or mostly blue pixel).
     */
    private static int[] columns(BufferedImage image, boolean red)
    {
        int[] columns = { Integer.MAX_VALUE, -1 };
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
            {
                Color c = new Color(image.getRGB(x, y));
                if ((red ? c.getRed() - c.getBlue() : c.getBlue() - c.getRed()) > 100 && c.getGreen() < 50)
                {
                    columns[0] = Math.min(columns[0], x);
                    columns[1] = Math.max(columns[1], x);
                }
            }
        assertTrue(columns[1] >= 0, "no pixel of the colour");
        return columns;
    }
}
