package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

/**
 * This class defines VisuObject classes types.<br>
 */
public final class VisuObjectType
{
    /**
     * Integer value of a boolean
     */
    final public static int I_BOOL = 0;

    /**
     * Integer value of an integer
     */
    final public static int I_INT = 1;

    /**
     * Integer value of a double.
     */
    final public static int I_DOUBLE  = 2;

    /**
     * Integer value of a string
     */
    final public static int I_STRING  = 3;

    /**
     * Integer value of a font
     */
    final public static int I_FONT = 4;

    /**
     * Integer value of a color. ( Internal use )
     */
    final public static int I_COLOR = 5;

    /**
     * Integer value of an internal state
     */
    final public static int I_STATE = 6;

    /**
     * Integer value of an formula
     */
    final public static int I_FORMULA = 7;

    /**
     * Integer value of a texture.
     */
    final public static int I_TEXTURE = 8;

  	/**
     * Integer value of a RGBA.
     */
	final public static int I_RGBA = 9;

    /**
     * Integer value of a gradient.
     */
    final public static int I_GRADIENT = 10;

    /**
	 * Integer value of a reference color. (internal use) a Reference define a property that uses its container value
	 */
	final public static int I_REFERENCE = 11;

    /**
     * Integer value of a dynamic node
     */
    final public static int I_DYNAMICNODE = 12;

    /**
     * Integer value of a color zones.
     */
    final public static int I_COLORZONES = 13;

    /**
     * Highest I_ code; fromInt accepts exactly the codes 0 through MAX.
     */
    final static int MAX = 13;


    /**
     * Indexed by the I_ code, so entry order must match the constants; the 14th entry is reached
     * by no constant, and index 13 reads "ZONECOLORS" for COLORZONES.
     */
    private static final String[] SVALUES =
        { "BOOL", "INT", "DOUBLE", "STRING", "FONT", "COLOR", "STATE", "FORMULA", "TEXTURE", "RGBA", "GRADIENT", "REFERENCE", "DYNAMICNODE", "ZONECOLORS", "CALLBACK" };

    /**
     * One of the I_ codes; instances are only the shared constants, so identity comparison works.
     */
    private final int val_;


    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType BOOL = new VisuObjectType(I_BOOL);

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType INT = new VisuObjectType(I_INT);

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType DOUBLE = new VisuObjectType( I_DOUBLE );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType STRING = new VisuObjectType( I_STRING );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType FONT = new VisuObjectType( I_FONT );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType COLOR = new VisuObjectType(I_COLOR);

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType STATE = new VisuObjectType(I_STATE);

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType FORMULA = new VisuObjectType( I_FORMULA );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType TEXTURE = new VisuObjectType( I_TEXTURE );

  	/**
     * Defines a VisuObjectType.
     */
	public static final VisuObjectType RGBA = new VisuObjectType( I_RGBA );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType GRADIENT = new VisuObjectType( I_GRADIENT );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType REFERENCE = new VisuObjectType( I_REFERENCE );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType DYNAMICNODE = new VisuObjectType( I_DYNAMICNODE );

    /**
     * Defines a VisuObjectType.
     */
    public static final VisuObjectType COLORZONES = new VisuObjectType( I_COLORZONES );


    /**
     * Private so that the static constants below are the only instances.
     */
    private VisuObjectType(int value)
    {
        val_ = value;
    }

    /**
     * Returns the integer value of the object.
     */
    public int value()
    {
        return val_;
    }

    /**
     * Returns a string that defines the object.
     */
    public String toString()
    {
        // Relies on val_ being a valid SVALUES index, which holds for every constant.
        return SVALUES[val_];
    }

    /**
     * returns the object associated to an integer.
     */
    public static VisuObjectType fromInt(int i)
    {
        // Maps a code back to its shared instance; any value outside 0..MAX throws instead of
        // returning null.
        switch(i)
        {
            case I_BOOL : return BOOL;
            case I_INT : return INT;
            case I_DOUBLE : return DOUBLE;
            case I_STRING : return STRING;
            case I_FONT : return FONT;
            case I_COLOR : return COLOR;
            case I_STATE : return STATE;
            case I_FORMULA : return FORMULA;
            case I_TEXTURE : return TEXTURE;
            case I_RGBA : return RGBA;
            case I_GRADIENT : return GRADIENT;
            case I_REFERENCE : return REFERENCE;
            case I_DYNAMICNODE : return DYNAMICNODE;
            case I_COLORZONES : return COLORZONES;
            default : throw new VisualizationRuntimeException("VIZ_00128_ERR_INVALID_VISUOBJECTTY", new Object[]{new Integer(i)}); //$NON-NLS-1$
        }
    }
}
