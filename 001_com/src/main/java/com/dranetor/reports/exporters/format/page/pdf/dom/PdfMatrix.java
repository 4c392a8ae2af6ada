package com.dranetor.reports.exporters.format.page.pdf.dom;

import java.awt.geom.AffineTransform;

/**
 * AffineTransform with constructors and accessors for the column order and shear swapping used for
 * PDF matrix output.
 */
class PdfMatrix extends AffineTransform
{
    private static final int SWAP_LOW_INDEX = 1;
    private static final int SWAP_HIGH_INDEX = 2;
    
    public PdfMatrix()
    {
        super();
    }
    
    public PdfMatrix(AffineTransform trans)
    {
        super(trans);
    }
        
    public PdfMatrix(PdfMatrix other)
    {
        // Copies through the flat array, which getMatrix fills in the same order the array
        // constructor reads.
        super(other.toArray());
    }
    
    /**
     * Note the argument order: m21 comes before m12.
     *           
     * @param m11
     * @param m21
     * @param m12
     * @param m22
     * @param dx
     * @param dy
     */
    public PdfMatrix(double m11, double m21, double m12, double m22, double dx, double dy)
    {
        // Reorders into AffineTransform's (m00, m10, m01, m11, m02, m12) constructor order.
        super(m11, m12, m21, m22, dx, dy);
    }

    /**
     * 
     * Method that returns this Matrix to an array format.
     * 
     * @return array of Matrix data
     */
    public double[] toArray()
    {
        // getMatrix fills all six elements, giving m00, m10, m01, m11, m02, m12.
        double[] matrix = new double[6];
        getMatrix(matrix);
        return matrix;
    }
    
    /**
     * Returns this matrix, but with m01 and m10 swapped.
     * 
     * @return 6-element array of doubles
     */
    public double[] getSwappedMatrix()
    {
        double[] matrix = new double[6];
        getMatrix(matrix);
        applyShearSwap(matrix);
        return matrix;
    }
    
    /**
     * Populates an array with this matrix, but with m01 and m10 swapped.
     * 
     * @param matrix 6-element array of doubles
     */
    public void fillSwappedMatrix(double[] matrix)
    {
        getMatrix(matrix);
        applyShearSwap(matrix);
    }
    
    /**
     * Swaps the shear terms in a matrix.
     * <pre>
     *   stored like this:          should be like this:
     * | 0 2 4 |                  | 0 1 4 |
     * | 1 3 5 |         --->     | 2 3 5 |
     * | 0 0 1 |                  | 0 0 1 |
     * </pre>
     * 
     * @param matrix
     *            6-element array of doubles
     */
    public static void swapShearTerms(double[] matrix)
    {
        // Indices 1 and 2 hold the two shear terms of the getMatrix layout; translation at 4 and 5
        // stays put.
        double temp = matrix[SWAP_HIGH_INDEX];
        matrix[SWAP_HIGH_INDEX] = matrix[SWAP_LOW_INDEX];
        matrix[SWAP_LOW_INDEX] = temp;
    }
    
    /**
     * Swaps the shear terms of the given matrix in place.
     *           
     * @param matrix 6-element array of doubles
     */
    public static void applyShearSwap(double[] matrix)
    {
        swapShearTerms(matrix);
    }
}
