package com.dranetor.threedg.pfj.shapes;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

public class ArrayImageFilter extends ImageFilter {
    private int orientation = 0;
    private int[] pixels;
    private int imageWidth;

    public ArrayImageFilter(int[] wantedPixels) {
        this.pixels = wantedPixels;
    }

    public void setDimensions(int width, int height) {
        this.imageWidth = width;
        // Only orientations 1 and 2 forward the dimensions, with width and height swapped.
        if(this.orientation == 1 || this.orientation == 2) {
            this.consumer.setDimensions(height, width);
        }

    }

    public void setHints(int hints) {
        // -5 is ~4, which clears the COMPLETESCANLINES hint and passes the other hints through.
        this.consumer.setHints(hints & -5);
    }

    // Copies the delivered pixels, converted to default RGB, into the target array.
    public void setPixels(int x, int y, int w, int h, ColorModel ourModel, int[] pixels, int off, int scansize) {
        for(int offset = 0; offset < h; ++offset) {
            // The destination row stride is the full image width. For example, y=2, offset=1
            // and an image width of 10 start the row at index 30.
            int baseRow = (y + offset) * this.imageWidth;
            int baseScan = offset * scansize + off;

            for(int i = 0; i < w; ++i) {
                int rgbData = pixels[baseScan + i];
                // The result is converted to default ARGB, so the array holds the same format
                // whatever model the producer used.
                rgbData = ourModel.getRGB(rgbData);
                this.pixels[baseRow + x + i] = rgbData;
            }
        }

    }
}
