/*
 * Represents the eight gradient orientations as a closed set of shared instances, each carrying an
 * integer code from 0 to 7. The private constructor means only the constants below exist, so
 * orientations can be compared with ==, which is how VisuGradient.equals compares them.
 * VisuGradient writes value() into its XML and JSON forms, and fromString or fromInt turn such a
 * code back into the matching constant. toString uses the same code to look up a display name.
 */
package com.torvevia.visualization.graphic;

public final class VisuGradientOrientationType 
{
    public static final int I_HORIZONTAL = 0;
    public static final int I_HORIZONTAL_INV = 1;
    public static final int I_VERTICAL = 2;
    public static final int I_VERTICAL_INV = 3;
    public static final int I_DIAGONAL_UP = 4;
    public static final int I_DIAGONAL_UP_INV = 5;
    public static final int I_DIAGONAL_DOWN = 6;
    public static final int I_DIAGONAL_DOWN_INV = 7;

    /**
     * Display names are indexed by code, so their order must match the I_ constants; for
     * VERTICAL_INV, code 3 picks "VERTICAL INV".
     */
    private static final String[] SVALUES = {
        "HORIZONTAL", 
        "HORIZONTAL INV",
        "VERTICAL",
        "VERTICAL INV",
        "DIAGONAL UP",
        "DIAGONAL UP INV",
        "DIAGONAL DOWN",
        "DIAGONAL DOWN INV"
    };
									     
    public static final VisuGradientOrientationType HORIZONTAL = new VisuGradientOrientationType(I_HORIZONTAL);
    public static final VisuGradientOrientationType HORIZONTAL_INV = new VisuGradientOrientationType(I_HORIZONTAL_INV);
    public static final VisuGradientOrientationType VERTICAL = new VisuGradientOrientationType(I_VERTICAL);
    public static final VisuGradientOrientationType VERTICAL_INV = new VisuGradientOrientationType(I_VERTICAL_INV);
    public static final VisuGradientOrientationType DIAGONAL_UP = new VisuGradientOrientationType(I_DIAGONAL_UP);
    public static final VisuGradientOrientationType DIAGONAL_UP_INV = new VisuGradientOrientationType(I_DIAGONAL_UP_INV);
    public static final VisuGradientOrientationType DIAGONAL_DOWN = new VisuGradientOrientationType(I_DIAGONAL_DOWN);
    public static final VisuGradientOrientationType DIAGONAL_DOWN_INV = new VisuGradientOrientationType(I_DIAGONAL_DOWN_INV);

	
	
	
    public int value()
    {
      return value_;
    }
    
    public String toString()
    {
    	return SVALUES[value_];
    }
        
    /**
     * Accepts only the decimal code, not a display name: "3" parses to 3 and yields VERTICAL_INV,
     * while "VERTICAL" fails parsing and throws a VisualizationRuntimeException.
     */
    public static VisuGradientOrientationType fromString(String s)
    {
        int type = 0;
        try
        {
          type = Integer.parseInt(s);
        } catch(NumberFormatException e)
        {
          throw new com.torvevia.visualization.common.exceptions.VisualizationRuntimeException(
                "VIZ_00123_ERR_INVALID_STRING_TO_IN",
                new Object[] {s});
        }
        return fromInt(type);
    }

    /**
     * Package-private, and used by the JSON constructor of VisuGradient. Codes outside 0 to 7
     * reach the default branch and throw, so this never returns null.
     */
    static VisuGradientOrientationType fromInt(int type)
    {
        VisuGradientOrientationType colorType = null;
      
        switch (type)
        {
          case I_HORIZONTAL :
            colorType = HORIZONTAL;
            break;
          case I_HORIZONTAL_INV :
            colorType = HORIZONTAL_INV;
            break;
          case I_VERTICAL :
            colorType = VERTICAL;
            break;
          case I_VERTICAL_INV :
            colorType = VERTICAL_INV;
            break;
          case I_DIAGONAL_UP :
            colorType = DIAGONAL_UP;
            break;
          case I_DIAGONAL_UP_INV :
            colorType = DIAGONAL_UP_INV;
            break;
          case I_DIAGONAL_DOWN :
            colorType = DIAGONAL_DOWN;
            break;
          case I_DIAGONAL_DOWN_INV :
            colorType = DIAGONAL_DOWN_INV;
            break;
            
          default :
            throw new com.torvevia.visualization.common.exceptions.VisualizationRuntimeException(
              "VIZ_00124_ERR_INVALID_TYPE_TO_INIT",
              new Object[] {new Integer(type)});
        }        
        return colorType;
    }

    private VisuGradientOrientationType(int value)
    {
      this.value_ = value;
    }


    /**
     * The code is fixed at construction, and value() and toString both read it.
     */
    private final int value_;
  
}
