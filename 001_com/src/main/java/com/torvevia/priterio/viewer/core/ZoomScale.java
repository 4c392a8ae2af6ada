/*
 * Converts lengths between twips and device pixels for one Graphics target at a zoom percentage
 * kept between 10 and 400. The constructor fixes the pixels-per-inch and twips-per-pixel values,
 * and every conversion scales by zoom before dividing by twips-per-pixel.
 */
package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.Environment;

import java.awt.Graphics;

class ZoomScale {

    private int pixelsPerInch;
    private int twipsPerPixel;
    private int zoomPercent = 100;
    private Graphics graphics;

    ZoomScale(Graphics graphics) {
        this.graphics = graphics;

        // Apple VMs use a fixed 96 pixels per inch for screen graphics.
        //
        if (System.getProperty("java.vendor").equals("Apple Computer, Inc.") &&
            !Environment.isPrinterGraphics(this.graphics)) {

            this.pixelsPerInch = 96;

        } else {
            this.pixelsPerInch = Environment.getNPixelsPerInch(this.graphics);
        }

        // Integer division of the 1440 twips in an inch; 96 pixels per inch gives 15.
        this.twipsPerPixel = 1440 / this.pixelsPerInch;
    }

    Graphics getGraphics() {
        return this.graphics;
    }

    int getPixelsPerInch() {
        return this.pixelsPerInch;
    }

    int getTwipsPerPixel() {
        return this.twipsPerPixel;
    }

    int getZoomPercent() {
        return this.zoomPercent;
    }

    void setZoomPercent(int zoomPercent) {
        this.zoomPercent = clampZoom(zoomPercent);
    }

    /**
     * Finds the pixel width at 100% with rounding, then the percent that fits; 15000 twips at 15
     * twips per pixel is 1000 pixels, so 800 pixels gives 80.
     */
    int percentFor(int twipsToFit, int pixelsToFit) {
        return clampZoom(100 * pixelsToFit /
            ((twipsToFit + twipsPerPixel / 2) / twipsPerPixel));
    }

    private int clampZoom(int zoomPercent) {
        if (zoomPercent > 400) {
            zoomPercent = 400;
        } else if (zoomPercent < 10) {
            zoomPercent = 10;
        }
        return zoomPercent;
    }

    int toPixels(int twips) {
        // Adding half of twipsPerPixel rounds to the nearest pixel; 150 twips at 200% and 15 gives
        // (300 + 7) / 15 = 20.
        return (twips * this.zoomPercent / 100 +
            this.twipsPerPixel / 2) / this.twipsPerPixel;
    }

    float toPixelsFloat(int twips) {
        return ((float)twips * (float)this.zoomPercent / 100F) /
            (float)this.twipsPerPixel;
    }

    int toTwips(int pixels) {
        // Integer division truncates here instead of rounding.
        return pixels * this.twipsPerPixel * 100 / this.zoomPercent;
    }

    int toTwipsRounded(float pixels) {
        return Math.round(pixels * this.twipsPerPixel * 100F /
            this.zoomPercent);
    }
}
