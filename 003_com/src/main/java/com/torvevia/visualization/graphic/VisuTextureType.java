/*
 * Type-safe enumeration of texture layouts (fit, tile, center). The private constructor leaves
 * only three shared instances, which can be compared with ==. Each holds an int code that
 * serializes it and picks its display name.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

public final class VisuTextureType {
    public static final int I_FIT    = 0;    
    public static final int I_TILE   = 1;
    public static final int I_CENTER = 2;

    /**
     * Indexed by value_ in toString, so the entries must stay in I_ code order.
     */
    private static final String[] SVALUES = { "FIT", "TILE", "CENTER" };

    public static final VisuTextureType FIT =new VisuTextureType(I_FIT);
    public static final VisuTextureType TILE =new VisuTextureType(I_TILE);
    public static final VisuTextureType CENTER =new VisuTextureType(I_CENTER);
    
    private final int value_;

    private VisuTextureType(int value) {
        value_ = value;
    }

    public int value() {
        return value_;
    }
    
    public String toString() {
    	return SVALUES[value_];
    }

    /**
     * Accepts only the numeric code as text: "1" yields TILE, while "TILE" fails parsing and
     * throws.
     */
    static public VisuTextureType fromString(String s){
    	int type = 0;
    	try {
    		type = Integer.parseInt(s) ;
    	} catch (NumberFormatException e){
    		throw new VisualizationRuntimeException("VIZ_00130_ERR_INVALID_STRING_TO_IN",new Object[]{s}) ;
    	}
        return fromInt(type);
    }

    /**
     * Any code outside 0 to 2 throws rather than returning null.
     */
    static VisuTextureType fromInt(int type){
        VisuTextureType textureType;
        switch (type) {
		case I_FIT: 
		    textureType = FIT;
			break;
		case I_TILE: 
            textureType = TILE;
			break;
		case I_CENTER: 
            textureType = CENTER;
			break;
        default: 
            throw new VisualizationRuntimeException("VIZ_00131_ERR_INVALID_TYPE_TO_INIT",
                    new Object[]{new Integer(type)}) ;
		}
        return textureType;
    }

}
