package com.dranetor.reports.common.enums;

/**
 * GraphicType
 * Class that imitates the enumeration of the different graphic
 * types.
 *
 */
public final class GraphicType
{
    /**
     * Graphic type constant for chart
     */
    public static final int _chart = 0;
    /**
     * Graphic type constant for map
     */
    public static final int _map = 1;
    /**
     * Graphic type constant for blob field
     */
    public static final int _blobField = 2;
    /**
     * Graphic type constant for ole
     */
    public static final int _ole = 3;
    /**
     * Graphic type constant for unknown
     */
    public static final int _unknown = 4;

    /**
     * Graphic type for chart
     */
    public static final GraphicType chart = new GraphicType(_chart);
    /**
     * Graphic type for map
     */
    public static final GraphicType map = new GraphicType(_map);
    /**
     * Graphic type for blob field
     */
    public static final GraphicType blobField = new GraphicType(_blobField);
    /**
     * Graphic type for ole
     */
    public static final GraphicType ole = new GraphicType(_ole);
    /**
     * Graphic type for unknown
     */
    public static final GraphicType unknown = new GraphicType(_unknown);

    /**
     * The actual value of the graphic type
     */
    private int value = _unknown;

    /**
     * Hidden constructor to create the different graphic types.
     * @param styleValue one of the graphic type constants to initialize the class.
     **/
    private GraphicType (int styleValue)
    {
        // Holds the raw code, which may be outside 0 to 4 when the object comes from the from_int
        // fallback.
        value = styleValue;
    }

    /**
     * Get the <CODE>GraphicType</CODE> for a specific integer value
     * @param value The unique integer aligned with the <CODE>GraphicType</CODE> object
     * @return The single <CODE>GraphicType</CODE> object corresponding to the input integer, or a new
     *         <CODE>GraphicType</CODE> for an unlisted value
     **/
    public static final GraphicType from_int(int value)
    {
        // Each listed value returns its shared singleton. Note that _unknown (4) is itself a
        // listed value and maps to the unknown constant, not to the fallback.
        switch (value)
        {
        case _chart:
            return chart;
        case _map:
            return map;
        case _blobField:
            return blobField;
        case _ole:
            return ole;
        case _unknown:
            return unknown;
        default:
            assert  (false);
            // This is reached only with assertions disabled. It returns a distinct, non-shared
            // instance holding the raw value.
            return new GraphicType(value);
        }
    }

    /**
     * Get the aligned integer used to represent this class
     * @return The integer aligned with this class
     **/
    public int value ()
    {
        return value;
    }

};
