/*
 * Represents five image formats as shared instances keyed by single-bit codes 1, 2, 4, 8 and 16.
 * fromInt maps a code to its instance, value() and toString turn an instance back into its code or
 * short name, and compareTo orders instances by code.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Image formats.
 **/
public final class ImageFormat implements Comparable 
{
    /**
     * Each code is a distinct power of two, from 0x0001 to 0x0010, so no two formats share a bit.
     */
    public static final int _DIB  = 0x0001;
    public static final int _JPEG = 0x0002;
    public static final int _WMF  = 0x0004;
    public static final int _EMF  = 0x0008;
    public static final int _PNG  = 0x0010;

    public static final String invalid_index_msg = "Invalid enum index ";
    public static final String _unknownStr = "unknown";
    public static final String _DIBStr = "DIB";
    public static final String _JPEGStr = "JPEG";
    public static final String _WMFStr = "WMF";
    public static final String _EMFStr = "EMF";
    public static final String _PNGStr = "PNG";

    public static final ImageFormat DIB = new ImageFormat(_DIB);
    public static final ImageFormat JPEG = new ImageFormat(_JPEG);
    public static final ImageFormat WMF = new ImageFormat(_WMF);
    public static final ImageFormat EMF = new ImageFormat(_EMF);
    public static final ImageFormat PNG = new ImageFormat(_PNG);

    private final int code;

    private ImageFormat(int _code)
    {
        this.code = _code;
    }

    /**
     * Simply gives you the integer value for this object. Should only be used
     * where absolutely necessary, i.e. translating back to values in forms.
     * @return the integer value for this object.
     */
    public int value()
    {
            return code;
    }

    public static final ImageFormat fromInt(int _code)
    {
        switch (_code)
        {
        case _DIB : return DIB;
        case _JPEG: return JPEG;
        case _WMF : return WMF;
        case _EMF : return EMF;
        case _PNG : return PNG;
        }
        // Any other code, including 0 or a sum such as 3, reaches here; if the assertion call
        // returns, a new instance keeps the raw code and toString reports "unknown" for it.
        CrystalAssert.assertTrue(false);
        return new ImageFormat(_code);
    }

    @Override
    public final String toString()
    {
        switch(code)
        {
        case _DIB : return _DIBStr;
        case _JPEG: return _JPEGStr;
        case _WMF : return _WMFStr;
        case _EMF : return _EMFStr;
        case _PNG : return _PNGStr;
        }
        return _unknownStr;
    }

    @Override
    public int compareTo(Object o)
    {
        // A non-ImageFormat argument, null included, throws ClassCastException instead of being
        // compared.
        if (!(o instanceof ImageFormat))
            throw new ClassCastException();
        ImageFormat format  = (ImageFormat)o;
        // Orders by numeric code, so DIB (1) sorts before JPEG (2) and PNG (16) sorts last.
        return (value() < format.value() ? -1 : (value() == format.value() ? 0 : 1));
    }
}
