package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OrdinalAxisTest
{
    @Test
    void aSeriesFlaggedApartStandsInItsOwnGroupSlot()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 2; s++)
            for (int g = 0; g < 3; g++)
                canvas.setValue(s, g, 10 + g);
        canvas.setSeriesFlag(1, 1);
        // two series over three groups along a unit span from 0
        OrdinalAxis axis = new OrdinalAxis(canvas, OrdinalAxis.LEFT, 2, 3, false, 1.0, 0.0, false, 3, null);
        axis.layout();
        // both risers of group 0 are centred on the same slot
        assertEquals(axis.getCenter(0, 0), axis.getCenter(1, 0), 1e-9);
    }
}
