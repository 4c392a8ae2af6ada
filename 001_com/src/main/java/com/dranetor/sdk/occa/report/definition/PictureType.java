/*
 * Fixed set of picture encodings, each a shared instance with an int code from 0 to 7 and a
 * display name. from_int and from_string return those shared instances, so identity comparison
 * works for them. Both throw IndexOutOfBoundsException for an unknown code or name. The public
 * no-arg constructor makes a new object with code 0 that is not the same instance as unknown.
 */
package com.dranetor.sdk.occa.report.definition;

public final class PictureType
{

    /**
     * Set only by the constructors: 0 through 7 from the private one and 0 from the public one.
     */
    private int code;
    public static final int _unknown = 0;
    public static final int _bitmap = 1;
    public static final int _dib = 2;
    public static final int _emf = 3;
    public static final int _wmf = 4;
    public static final int _jpg = 5;
    public static final int _gif = 6;
    public static final int _png = 7;
    public static final PictureType unknown = new PictureType(0);
    public static final PictureType bitmap = new PictureType(1);
    public static final PictureType dib = new PictureType(2);
    public static final PictureType emf = new PictureType(3);
    public static final PictureType wmf = new PictureType(4);
    public static final PictureType jpg = new PictureType(5);
    public static final PictureType gif = new PictureType(6);
    public static final PictureType png = new PictureType(7);
    private static final String unknownName = "Unknown";
    private static final String bitmapName = "Bitmap";
    private static final String dibName = "DIB";
    private static final String emfName = "EMF";
    private static final String wmfName = "WMF";
    private static final String gifName = "GIF";
    private static final String jpgName = "JPG";
    private static final String pngName = "PNG";

    /**
     * Gives code 0, so toString returns "Unknown", but == against unknown is false for the object
     * it creates.
     */
    public PictureType()
    {
        code = 0;
    }

    private PictureType(int i)
    {
        code = 0;
        code = i;
    }

    public static final PictureType from_int(int i)
    {
        switch(i)
        {
        case 0:
            return unknown;

        case 1:
            return bitmap;

        case 2:
            return dib;

        case 3:
            return emf;

        case 4:
            return wmf;

        case 5:
            return jpg;

        case 6:
            return gif;

        case 7:
            return png;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Matching is case-sensitive, so "png" throws while "PNG" returns png. A null argument throws
     * NullPointerException on the first equals call.
     */
    public static final PictureType from_string(String s)
    {
        if(s.equals("Unknown"))
            return unknown;
        if(s.equals("Bitmap"))
            return bitmap;
        if(s.equals("DIB"))
            return dib;
        if(s.equals("EMF"))
            return emf;
        if(s.equals("WMF"))
            return wmf;
        if(s.equals("GIF"))
            return gif;
        if(s.equals("JPG"))
            return jpg;
        if(s.equals("PNG"))
            return png;
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Matches by code, not by the order the cases are written, so code 5 gives "JPG" and code 6
     * gives "GIF". These names are the ones from_string accepts.
     */
    public String toString()
    {
        switch(code)
        {
        case 0:
            return "Unknown";

        case 1:
            return "Bitmap";

        case 2:
            return "DIB";

        case 3:
            return "EMF";

        case 4:
            return "WMF";

        case 6:
            return "GIF";

        case 5:
            return "JPG";

        case 7:
            return "PNG";
        }
        return null;
    }

    public int value()
    {
        return code;
    }
}
