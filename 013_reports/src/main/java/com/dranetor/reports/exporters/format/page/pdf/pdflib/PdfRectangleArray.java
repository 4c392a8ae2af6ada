/*
 * Holds a rectangle as four numbers in LEFT, BOTTOM, RIGHT, TOP order, indexed by the constants,
 * and writes them as a bracketed PDF array.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PageDrawingError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

import java.awt.geom.Rectangle2D;

public class PdfRectangleArray extends PdfObject
{
    double[] bounds = new double[4];
    
    public PdfRectangleArray(final double n, final double n2, final double n3, final double n4) throws PdfExportError {
        this.bounds[0] = n;
        this.bounds[1] = n2;
        this.bounds[2] = n3;
        this.bounds[3] = n4;
    }
    
    /**
     * Casting to int drops the fraction toward zero: a minX of 10.7 gives 10, and a maxY of -3.9
     * gives -3.
     */
    public PdfRectangleArray(final Rectangle2D rectangle2D) throws PdfExportError {
        this.bounds[0] = (int)rectangle2D.getMinX();
        this.bounds[1] = (int)rectangle2D.getMinY();
        this.bounds[2] = (int)rectangle2D.getMaxX();
        this.bounds[3] = (int)rectangle2D.getMaxY();
    }
    
    /**
     * Moves the lower-left corner to the origin while keeping width and height. Example: [10, 20,
     * 110, 220] becomes [0, 0, 100, 200].
     */
    public void normalize() {
        if (this.bounds[0] != 0.0) {
            final double[] bounds = this.bounds;
            final int n = 2;
            bounds[n] -= this.bounds[0];
            this.bounds[0] = 0.0;
        }
        if (this.bounds[1] != 0.0) {
            final double[] bounds2 = this.bounds;
            final int n2 = 3;
            bounds2[n2] -= this.bounds[1];
            this.bounds[1] = 0.0;
        }
    }
    
    /**
     * Writer failures are reported through hasError and turned into PageDrawingError once all four
     * numbers are written.
     */
    void writeEntries(final PdfWriter pdfWriter) throws PdfExportError {
        pdfWriter.writeText("[ ");
        pdfWriter.writeText(PdfNumberFormat.format(this.bounds[0]));
        pdfWriter.writeText(" ");
        pdfWriter.writeText(PdfNumberFormat.format(this.bounds[1]));
        pdfWriter.writeText(" ");
        pdfWriter.writeText(PdfNumberFormat.format(this.bounds[2]));
        pdfWriter.writeText(" ");
        pdfWriter.writeText(PdfNumberFormat.format(this.bounds[3]));
        pdfWriter.writeText(" ]");
        if (pdfWriter.hasError()) {
            throw new PageDrawingError();
        }
    }
    
    /**
     * After release, bounds is null, so every other method here would throw NullPointerException.
     */
    void release() {
        this.bounds = null;
    }
    
    /**
     * Returns a copy, so changing the returned array does not change this rectangle.
     */
    public double[] getBounds() {
        return new double[] { this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3] };
    }
    
    /**
     * Does nothing, without any error, unless given an array of exactly four elements.
     */
    public void copyBoundsTo(final double[] array) {
        if (null == array) {
            return;
        }
        if (4 != array.length) {
            return;
        }
        array[0] = this.bounds[0];
        array[1] = this.bounds[1];
        array[2] = this.bounds[2];
        array[3] = this.bounds[3];
    }
    
    public static final int LEFT = 0;
    public static final int BOTTOM = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
}
