/*
 * Static conversions using 20 twips per point and 1440 twips per inch.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

/**
 * Converts between twips, points and inches.
 */

public class TwipConverter
{

    public TwipConverter()
    {
    }

    public static final float twipsToPoints( int twipVal )
    {
        // Divides in double, then narrows: 250 twips gives 12.5 points.
        return (float) (twipVal / 20.0);
    }

    public static final float twipsToPoints( float twipVal )
    {
        return (float) (twipVal / 20.0);
    }


    public static final double twipsToPointsDouble( long twipVal )
    {
        // The quotient is narrowed to float before widening to double, so the result keeps only
        // float precision.
        return (float) (twipVal / 20.0);
    }


    public static final double twipsToPointsFloat( double twipVal )
    {
        return (float) (twipVal / 20.0);
    }




    public static final int pointsToTwips( long pointVal )
    {
        // The product is cast to int, so results past the int range wrap.
        return (int) (pointVal * 20L);
    }



    public static final long pointsToTwipsLong( double pointVal )
    {
        return (long) (pointVal * 20L);
    }



    public static final int inchesToTwips( long inches )
    {
        return( (int) (inches * 1440L) );
    }



    public static final long twipsToInches( int twips )
    {
        // Truncates to whole inches: 2000 twips is about 1.39 inches and gives 1.
        return( (long) (twips / 1440.0) );
    }


}
