/*
 * Converts an AWT image into the three colour planes that a baseline JPEG encoder works on. The
 * constructor records the size, allocates the per-component arrays and then calls
 * computeComponents. computeComponents derives padded plane sizes from the sampling factors, grabs
 * the pixels and fills components with Y, Cb and Cr float planes, after which downsample can halve
 * a plane in both directions. The public fields hold each component's table choices and the scan
 * settings for whatever writes the stream. Every sampling factor is 1, so all three planes come
 * out the same padded size.
 */
package com.dranetor.reports.common;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Splits an Image into the YCbCr components that are encoded into a JPEG
 * data stream.
 */
class JpegEncoder
{
    /**
     * Starts as a fixed notice set by the constructor; appendNote adds text to its end.
     */
    String encodingNote;
    public Image image;
    public int height;
    public int width;
    public int[] blocksPerLine;
    public int[] blocksPerColumn;
    public int precision = 8;
    public int componentCount = 3;
    public Object[] components;
    public int[] componentIds = {1, 2, 3};
    public int[] horizontalSampling = {1, 1, 1};
    public int[] verticalSampling = {1, 1, 1};
    /**
     * Component 0 selects table 0 and components 1 and 2 share table 1; the DC and AC table arrays
     * below follow the same pattern.
     */
    public int[] quantTable = {0, 1, 1};
    public int[] dcTable = {0, 1, 1};
    public int[] acTable = {0, 1, 1};
    public boolean[] padX = {false, false, false};
    public boolean[] padY = {false, false, false};
    public int restartInterval = 0;
    /**
     * A spectral range of 0 to 63 with successive approximation 0 covers all 64 coefficients of
     * each 8x8 block in a single pass.
     */
    public int spectralEnd = 63;
    public int spectralStart = 0;
    public int successiveApprox = 0;
    public int[] samplesPerLine;
    public int[] samplesPerColumn;
    public int maxHorizontalSampling;
    public int maxVerticalSampling;
    /**
     * When true, the first grabbed row is stored in the last row of each plane.
     */
    private final boolean bottomUp;


    public JpegEncoder(Image image, boolean bottomUp, TwipSize pageSize)
    {
        this.bottomUp = bottomUp;
        // These arrays must exist before computeComponents runs, because it fills them in place.
        this.components = new Object[this.componentCount];
        this.samplesPerLine = new int[this.componentCount];
        this.samplesPerColumn = new int[this.componentCount];
        this.blocksPerLine = new int[this.componentCount];
        this.blocksPerColumn = new int[this.componentCount];
        this.image = image;
        // The size comes from pageSize rather than from the image, so only that region of the
        // image is grabbed.
        this.width = pageSize.getWidth();
        this.height = pageSize.getHeight();
        this.encodingNote = "JPEG Encoder Copyright 1998, Alex Q. Sample and SampleWorks.  ";
        this.computeComponents();
    }

    public void appendNote(String note)
    {
        // concat returns a new string, so the note grows by reassignment.
        this.encodingNote = this.encodingNote.concat(note);
    }

    public String getEncodingNote()
    {
        return this.encodingNote;
    }

    /**
     * Converts the pixels of the image into the Y, Cb and Cr components.
     */
    private void computeComponents()
    {
        // The grabber writes row after row with a scan length of width, so pixel (x, y) lands at
        // index y * width + x.
        int[] pixels = new int[this.width * this.height];
        PixelGrabber pg = new PixelGrabber(this.image.getSource(), 0, 0,
                this.width, this.height, pixels, 0, this.width);

        this.maxHorizontalSampling = 1;
        this.maxVerticalSampling = 1;
        for (int i = 0; i < this.componentCount; ++i)
        {
            this.maxHorizontalSampling = Math.max(this.maxHorizontalSampling,
                    this.horizontalSampling[i]);
            this.maxVerticalSampling = Math.max(this.maxVerticalSampling,
                    this.verticalSampling[i]);
        }

        for (int i = 0; i < this.componentCount; ++i)
        {
            // Example: a width of 100 is not a multiple of 8, so it rounds up to 104. With both
            // sampling factors at 1 the line holds 104 samples, padX becomes true and
            // blocksPerLine is 13. A width of 64 stays 64, with no padding and 8 blocks.
            this.samplesPerLine[i] = (((this.width % 8) != 0)
                                      ? (int) (Math.ceil((double) this.width / 8.0d)) * 8
                                      : this.width) // Each line is encoded as a whole number of DCT blocks
                                     / this.maxHorizontalSampling * this.horizontalSampling[i];

            if (this.samplesPerLine[i] !=
                    this.width / this.maxHorizontalSampling * this.horizontalSampling[i])
            {
                this.padX[i] = true;
            }

            this.blocksPerLine[i] = (int) Math.ceil((double) this.samplesPerLine[i] / 8.0d);

            this.samplesPerColumn[i] = (((this.height % 8) != 0)
                                        ? (int) (Math.ceil((double) this.height / 8.0d)) * 8
                                        : this.height) // Each column is encoded as a whole number of DCT blocks
                                       / this.maxVerticalSampling * this.verticalSampling[i];

            if (this.samplesPerColumn[i] !=
                    this.height / this.maxVerticalSampling * this.verticalSampling[i])
            {
                this.padY[i] = true;
            }

            this.blocksPerColumn[i] = (int) Math.ceil((double) this.samplesPerColumn[i] / 8.0d);
        }

        try
        {
            // A failed or interrupted grab stops the encoding.
            if (!pg.grabPixels())
            {
                throw new IllegalStateException("Grabber returned false: " + pg.status());
            }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before turning the interruption into an unchecked
            // exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while grabbing pixels", e);
        }
        // All three planes use component 0's padded size, and cells in the padding beyond width or
        // height stay 0.
        float[][] Y = new float[this.samplesPerColumn[0]][this.samplesPerLine[0]];
        float[][] Cr = new float[this.samplesPerColumn[0]][this.samplesPerLine[0]];
        float[][] Cb = new float[this.samplesPerColumn[0]][this.samplesPerLine[0]];
        int cnt = 0;
        int firstRow = 0;
        int endRow = Math.abs(this.height);
        int step = 1;
        if (bottomUp)
        {
            // fill the rows from the bottom up
            firstRow = Math.abs(this.height) - 1;
            endRow = -1;
            step = -1;
        }
        // The loop walks destination rows in step order while cnt walks the grabbed pixels in
        // order, so with bottomUp the picture is flipped vertically.
        for (int i = firstRow; i != endRow; i += step)
        {
            for (int j = 0; j < this.width; ++j)
            {
                // The alpha byte of each ARGB pixel is ignored.
                int r = (pixels[cnt] >> 16) & 0xff;
                int g = (pixels[cnt] >> 8) & 0xff;
                int b = pixels[cnt] & 0xff;

                // For white (255, 255, 255) the luma weights sum to 1 and each set of chroma
                // weights sums to 0. This gives Y = 255 and Cb = Cr = 128; the 128 offset keeps
                // chroma within 0..255.
                Y[i][j] = (float) ((0.29900 * r + 0.58700 * g + 0.11400 * b));
                Cb[i][j] = 128.0F + (float) ((-0.16874 * r - 0.33126 * g + 0.50000 * b));
                Cr[i][j] = 128.0F + (float) ((0.50000 * r - 0.41869 * g - 0.08131 * b));

                ++cnt;
            }
        }

        // Stored in the order Y, Cb, Cr to match componentIds 1, 2, 3.
        this.components[0] = Y;
        this.components[1] = Cb;
        this.components[2] = Cr;
    }

    // Averages each 2x2 block of data into one sample; the rounding bias
    // alternates between 1 and 2.
    float[][] downsample(float[][] data, int component)
    {
        int outj = 0;
        int outi = 0;

        // The output takes the component's own sample counts, so data must have at least twice as
        // many rows and columns, or the reads run past its end.
        float[][] out = new float[this.samplesPerColumn[component]][this.samplesPerLine[component]];

        for (int y = 0; y < this.samplesPerColumn[component]; ++y)
        {
            int feedback = 1;

            for (int x = 0; x < this.samplesPerLine[component]; ++x)
            {
                // Java evaluates the terms left to right and each post-increment takes effect
                // after its read. So the four terms are columns outj and outj + 1 of rows outi and
                // outi + 1, and outj ends up 2 further on. Example: samples 10, 11, 12 and 13 with
                // bias 1 give 47 / 4 = 11.75.
                out[y][x] = (data[outi][outj] + data[outi][outj + 1] + data[outi + 1][outj++] +
                             data[outi + 1][outj++] + feedback) /
                            4.0F;

                // XOR with 3 swaps 1 and 2, and the bias restarts at 1 on each row.
                feedback ^= 3;

            }
            outi += 2;
            outj = 0;
        }
        return out;
    }


}
