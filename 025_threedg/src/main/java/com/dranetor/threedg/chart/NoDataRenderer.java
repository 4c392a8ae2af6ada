/*
 * A chart drawable that writes a fixed message at (50, 100) when there is too little data. Its
 * validate always throws ChartException.
 */
package com.dranetor.threedg.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

public class NoDataRenderer implements ChartDrawable, java.io.Serializable {
    public boolean validate() {
        throw new ChartException();
    }


    public void drawNoData(Graphics graphics) {
        Graphics g = graphics;
        Rectangle rect = new Rectangle(0, 0, 300, 200);
        g.drawString("Not enough data to draw chart.", 50, 100);
    }
}

// eof
