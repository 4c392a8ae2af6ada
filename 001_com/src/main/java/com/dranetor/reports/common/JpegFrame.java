/*
 * Converts an AWT image into the Y, Cb and Cr planes that a baseline JPEG encoder codes, together
 * with the frame settings that go with them. The constructor fixes the frame at 8-bit samples,
 * three components and no subsampling, then grabs the pixels once into planes padded to whole 8x8
 * blocks, storing rows top-down or bottom-up. The comment text starts with a fixed notice and only
 * grows through addComment. downsample halves a plane by averaging 2x2 squares.
 */
package com.dranetor.reports.common;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;

class JpegFrame
{
    public Image image;
    public int height;
    public int width;
    public int componentCount;
    public int samplePrecision;
    public int[] blockWidths;
    public int[] blockHeights;
    public int[] bytesPerRow;
    public int[] blockRowBytes;
    /**
     * Holds the three float[row][column] planes Y, Cb, Cr in that order once loadPixels has run.
     */
    public Object[] components;
    public int[] componentIds;
    public int[] horizontalSamplingFactors;
    public int[] verticalSamplingFactors;
    public int[] dcTableIds;
    public int[] acTableIds;
    public int[] quantTableIds;
    public boolean[] horizontalPadding;
    public boolean[] verticalPadding;
    public int dcPredictor;
    public int maxHorizontalFactor;
    public int maxVerticalFactor;
    public int lastCoefficient;
    public int pixelIndex;
    public int previousDc;
    String comment;
    
    public JpegFrame(Image image, boolean bottomUp, TwipSize size)
    {
        this.samplePrecision = 8;
        this.componentCount = 3;
        this.componentIds = new int[] {1, 2, 3};
        this.horizontalSamplingFactors = new int[] {1, 1, 1};
        this.verticalSamplingFactors = new int[] {1, 1, 1};
        // Component 0 (Y) uses tables 0 and components 1 and 2 (Cb, Cr) share tables 1, matching
        // the luminance and chrominance tables of JpegHuffmanTables.
        this.dcTableIds = new int[] {0, 1, 1};
        this.acTableIds = new int[] {0, 1, 1};
        this.quantTableIds = new int[] {0, 1, 1};
        this.horizontalPadding = new boolean[] {false, false, false};
        this.verticalPadding = new boolean[] {false, false, false};
        this.dcPredictor = 0;
        // Index of the last coefficient of an 8x8 block in zigzag order.
        this.lastCoefficient = 63;
        this.pixelIndex = 0;
        this.previousDc = 0;
        
        
        // Must be set before loadPixels, which reads it to choose the row order.
        this.bottomUp = bottomUp;
 
        // The per-component arrays are allocated here because loadPixels fills them.
        this.components = new Object[componentCount];

        blockWidths = new int[componentCount];

        blockHeights = new int[componentCount];

        // Allocate storage for other arrays
        bytesPerRow = new int[componentCount];

        blockRowBytes = new int[componentCount];
        
        this.image = image;
        this.width = size.getWidth();
        this.height = size.getHeight();
        this.comment = "JPEG Encoder Copyright 1998, Jane Doe and Example Works.  ";
        
        // Runs last, since it needs image, width, height and every array above.
        loadPixels();
    }
    
    public void addComment(String comment)
    {
        this.comment = this.comment.concat(comment);
    }
    
    public String getComment()
    {
        return this.comment;
    }
    //각 픽셀 검사 ( RGB에서 각각 YCbCr 구함 )
    private void loadPixels()
    {
        int[] pixels = new int[this.width * this.height];
        // Offset 0 and scansize width put pixel (x, y) at pixels[y * width + x], read row by row
        // below.
        PixelGrabber pg = new PixelGrabber(this.image.getSource(), 0, 0, this.width, this.height, pixels, 0, this.width);
        this.maxHorizontalFactor = 1;
        this.maxVerticalFactor = 1;
        
        int comp;
        
        for (comp = 0; comp < this.componentCount; ++comp)
        {
            this.maxHorizontalFactor = Math.max(this.maxHorizontalFactor, this.horizontalSamplingFactors[comp]);
            this.maxVerticalFactor = Math.max(this.maxVerticalFactor, this.verticalSamplingFactors[comp]);
        }
        
        int paddedSize;
        
        for (comp = 0; comp < this.componentCount; ++comp)
        {
            // Rounds the width up to a multiple of 8: width 100 gives ceil(12.5) * 8 = 104, and
            // 104 != 100 marks the component as padded.
            paddedSize = this.width % 8 != 0 ? (int)Math.ceil((double)this.width / 8.0D) * 8 : this.width;
            this.blockWidths[comp] = paddedSize / this.maxHorizontalFactor * this.horizontalSamplingFactors[comp];

            if (this.blockWidths[comp] != this.width / this.maxHorizontalFactor * this.horizontalSamplingFactors[comp])
            {
                this.horizontalPadding[comp] = true;
            }

            // The number of 8-wide blocks per row: a block width of 104 gives 13.
            this.bytesPerRow[comp] = (int)Math.ceil((double)this.blockWidths[comp] / 8.0D);
            paddedSize = this.height % 8 != 0 ? (int)Math.ceil((double)this.height / 8.0D) * 8 : this.height;
            this.blockHeights[comp] = paddedSize / this.maxVerticalFactor * this.verticalSamplingFactors[comp];

            if (this.blockHeights[comp] != this.height / this.maxVerticalFactor * this.verticalSamplingFactors[comp])
            {
                this.verticalPadding[comp] = true;
            }

            this.blockRowBytes[comp] = (int)Math.ceil((double)this.blockHeights[comp] / 8.0D);
        }

        try
        {
            if (!pg.grabPixels())
            {
                try
                {
                    // A false return wraps the grabber status in an AWTException, rethrown as
                    // IllegalStateException.
                    throw new AWTException("Grabber returned false: " + pg.status());
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before failing, so callers can still see the interrupt.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while grabbing pixels", e);
        }

        // Sized to the padded block dimensions, so padding cells beyond the image stay 0.
        float[][] Y = new float[this.blockHeights[0]][this.blockWidths[0]];
        float[][] Cb = new float[this.blockHeights[0]][this.blockWidths[0]];
        float[][] Cr = new float[this.blockHeights[0]][this.blockWidths[0]];
        
        // To simplify the bitmap's inverted y values, I pass a flipped y and let the 2D array deal with it as usual
        int i = 0;
        int blockHeight = Math.abs( this.height );

        int flipped_y = 0;
        int yrange_max = blockHeight;
        int yrange_step = 1;
        if( this.bottomUp ) {
             // When bottomUp is set, the first grabbed row goes to the last plane row and rows
             // fill upward until row 0 is done.
             flipped_y = blockHeight - 1;// start at bottom row
             yrange_max = -1;           // stop after row 0
             yrange_step = -1;          // move to lower row.
        }

        while( flipped_y != yrange_max ) {
            for (int x = 0; x < this.width; ++x)
            {
                // Takes red, green and blue from bits 16-23, 8-15 and 0-7 of each packed pixel;
                // the alpha byte is dropped.
                int red = pixels[i] >> 16 & 255;
                int green = pixels[i] >> 8 & 255;
                int blue = pixels[i] & 255;
                Y[flipped_y][x] = (float)(0.299D * (double)red + 0.587D * (double)green + 0.114D * (double)blue);
                // The chroma values are shifted by 128 so they sit in the same 0-255 range as Y.
                Cb[flipped_y][x] = 128.0F + (float)(-0.16874D * (double)red - 0.33126D * (double)green + 0.5D * (double)blue);
                Cr[flipped_y][x] = 128.0F + (float)(0.5D * (double)red - 0.41869D * (double)green - 0.08131D * (double)blue);
                ++i;
            }
            flipped_y += yrange_step;
        }

        this.components[0] = Y;

        this.components[1] = Cb;

        this.components[2] = Cr;
    }
    
    float[][] downsample(float[][] component, int elementIndex)
    {
        int sourceYPos = 0;
        int sourceXPos = 0;
        float[][] result = new float[this.blockHeights[elementIndex]][this.blockWidths[elementIndex]];
        
        for (int row = 0; row < this.blockHeights[elementIndex]; ++row)
        {
            int count = 1;
            
            for (int col = 0; col < this.blockWidths[elementIndex]; ++col)
            {
                // Averages the 2x2 square at (sourceYPos, sourceXPos): the increments read [y][x],
                // [y][x+1], [y+1][x], [y+1][x+1] and leave x two columns on with y unchanged. The
                // source plane must be at least twice the result's size in each direction.
                result[row][col] = (component[sourceYPos][sourceXPos++] + component[sourceYPos++][sourceXPos--] + component[sourceYPos][sourceXPos++] + component[sourceYPos--][sourceXPos++] + (float) count) / 4.0F;
                // The rounding bias alternates between 1 and 2 from one column to the next.
                count ^= 3;
            }

            // Each output row consumes two source rows.
            sourceYPos += 2;
            sourceXPos = 0;
        }
        
        return result;
    }
    
    private final boolean bottomUp;
}
