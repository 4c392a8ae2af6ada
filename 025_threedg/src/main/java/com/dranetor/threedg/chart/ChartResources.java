package com.dranetor.threedg.chart;

import java.awt.Image;

/**
 * Provides access to the resources that apply to a ChartCanvas.
 */
public interface ChartResources {
    /**
     * Fetch or create an image by its name.
     * @param src the image name
     */
    public Image loadImage(String src);

    /**
     * @return the associated chart model
     */
    public ChartCanvas getChartModel();
}
