package com.dranetor.reports.common.enums;

/**
 * <code>FontStyle</code> is used to identify a font's style:</br><br>
 * - normal</br> - bold</br> - italic</br> - boldItalic = bold and italic
 * </br> - unknown
 */
public final class FontStyle
{
    /**
     * Font style constant for normal
     */
    public static final int _normalStyle = 0;
    /**
     * Font style constant for bold
     */
    public static final int _boldStyle = 1;
    /**
     * Font style constant for italic
     */
    public static final int _italicStyle = 2;
    /**
     * Font style constant for bold and italic
     */
    public static final int _boldItalicStyle = 3;
    /**
     * Font style constant for unknown
     */
    public static final int _unknown = 4;

    /**
     * Font style for normal
     */
    public static final FontStyle normal = new FontStyle(_normalStyle);
    /**
     * Font style for bold
     */
    public static final FontStyle bold = new FontStyle(_boldStyle);
    /**
     * Font style for italic
     */
    public static final FontStyle italic = new FontStyle(_italicStyle);
    /**
     * Font style for bold and italic
     */
    public static final FontStyle boldItalic = new FontStyle(_boldItalicStyle);
    /**
     * Font style for unknown
     */
    public static final FontStyle unknown = new FontStyle(_unknown);

    /**
     * The actual value of the font style
     */
    private int value = _unknown;

    /**
     * Hidden constructor used to create the instances
     * 
     * @param styleValue - one of the font style constants to initialize the class.
     */
    private FontStyle(int styleValue)
    {
        // This holds whatever int was passed in, including unlisted ones that come from from_int.
        value = styleValue;
    }

    /**
     * Get the <tt>FontStyle</tt> for a specific integer value
     * 
     * @param value - the unique integer aligned with the <tt>FontStyle</tt> object
     * @return The single <tt>FontStyle</tt> object corresponding to the input <tt>value</tt>, or a new
     *         <tt>FontStyle</tt> for an unlisted value
     */
    public static final FontStyle from_int(int value)
    {

        // Each listed value returns its shared singleton. The codes 0 to 3 are separate values,
        // not bit flags: boldItalic is 3 and is not built by combining bold and italic.
        switch (value)
        {
        case _normalStyle:
            return normal;
        case _boldStyle:
            return bold;
        case _italicStyle:
            return italic;
        case _boldItalicStyle:
            return boldItalic;
        case _unknown:
            return unknown;
        default:
            assert (false);
            // This is reached only for unlisted values, and only when assertions are disabled. The
            // new object is never == to any constant, so callers comparing by reference will treat
            // it as matching nothing.
            return new FontStyle(value);
        }
    }

    /**
     * Get the aligned integer used to represent this class
     * 
     * @return The integer aligned with this class
     */
    public int value()
    {
        return value;
    }
}
