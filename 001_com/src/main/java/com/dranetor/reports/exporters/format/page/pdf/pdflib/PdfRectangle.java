package com.dranetor.reports.exporters.format.page.pdf.pdflib;

/**
 * A PDF rectangle, an array of the four numbers left, bottom, right and top in points, as used for
 * the media, crop and bounding boxes. Two rectangles with the same four numbers are equal.
 */
public class PdfRectangle extends PdfArray
{
    private final double[] bounds;

    public PdfRectangle(double left, double bottom, double right, double top)
    {
        super(new double[] {left, bottom, right, top});
        this.bounds = new double[] {left, bottom, right, top};
    }

    /**
     * The rectangle of the given bounds.
     */
    public PdfRectangle(java.awt.geom.Rectangle2D r)
    {
        this(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
    }

    /**
     * The width: right less left.
     */
    public double getWidth()
    {
        return this.bounds[2] - this.bounds[0];
    }

    /**
     * The height: top less bottom.
     */
    public double getHeight()
    {
        return this.bounds[3] - this.bounds[1];
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof PdfRectangle) && java.util.Arrays.equals(this.bounds, ((PdfRectangle) obj).bounds);
    }

    @Override
    public int hashCode()
    {
        return java.util.Arrays.hashCode(this.bounds);
    }
}
