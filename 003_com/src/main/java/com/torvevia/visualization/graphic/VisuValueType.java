/*
 * Type-safe enumeration of four value kinds (none, custom, default, partial). Only the four shared
 * constants exist. Each carries an int code from 0 to 3 that value() exposes for serialization and
 * that toString uses to pick a name.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

public final class VisuValueType {

    public static final int I_NONE        = 0;
    public static final int I_CUSTOM      = 1;
    public static final int I_DEFAULT     = 2;
    public static final int I_PARTIAL     = 3;

    /**
     * Looked up by value_ in toString, so the order here must match the I_ codes.
     */
    private static final String[] SVALUES = { "NONE", "CUSTOM", "DEFAULT", "PARTIAL" };

    public static final VisuValueType NONE     = new VisuValueType(I_NONE);
    public static final VisuValueType CUSTOM   = new VisuValueType(I_CUSTOM);
    public static final VisuValueType DEFAULT  = new VisuValueType(I_DEFAULT);
    public static final VisuValueType PARTIAL  = new VisuValueType(I_PARTIAL);

    
    private final int value_;

    private VisuValueType(int value) {
        value_ = value;
    }

    public int value() {
        return value_;
    }
        
    public String toString() {
        return SVALUES[value_];
    }
     
    /**
     * Maps a code back to its shared constant, for example 3 gives PARTIAL. Any other value, such
     * as 4, throws with the code as the message argument.
     */
    public static VisuValueType fromInt(int i){
    	VisuValueType visuDefaultT;
    	
    	switch (i){
    	    case I_NONE:
    	        visuDefaultT = NONE;
    	        break;
    	    case I_CUSTOM:
    	    	visuDefaultT = CUSTOM;
    	        break;
    	    case I_DEFAULT:
    	    	visuDefaultT = DEFAULT;
    	        break;
    	    case I_PARTIAL:
    	    	visuDefaultT = PARTIAL;
    	        break;
    	    default:
    	        throw new VisualizationRuntimeException("VIZ_00132_ERR_INVALID_VISUDEFAULTT",
    	                                                new Object[]{new Integer(i)}) ;
    	}
    	return visuDefaultT;
    }

}
