/*
 * Typed constants for four template kinds, each holding an integer code that also indexes a label
 * table. toString gives the label and fromString maps a label back to the shared instance, so a
 * label written by toString reads back as the same constant.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

/**
 * 
 * This class defines VisuTemplate types.
 * 
 */
public final class VisuTemplateType
{
	public static final int I_GRAPHIC = 0;

	public static final int I_LAYER = 1;

	public static final int I_REGION = 2;

	public static final int I_PROPERTY = 3;


	private static final String[] SVALUES =
			{ "GRAPHIC", "LAYER", "REGION", "PROPERTY" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private final int value_;

	public static final VisuTemplateType GRAPHIC = new VisuTemplateType(I_GRAPHIC);

	public static final VisuTemplateType LAYER = new VisuTemplateType(I_LAYER);

	public static final VisuTemplateType REGION = new VisuTemplateType(I_REGION);

	public static final VisuTemplateType PROPERTY = new VisuTemplateType(I_PROPERTY);

    /**
     * Private construtor
     * @param value
     */
    private VisuTemplateType(int value) {
        value_ = value;
    }

    /**
     * @return type value
     */
    public int value() {
        return value_;
    }

    /**
     * @return label value
     */
    public String toString() {
        return SVALUES[value_];
    }

    /**
     * @param s string describing type
     * @return the template type
     */
    public static VisuTemplateType fromString(String s) {
    	// Matching is exact and case-sensitive against the label table: "LAYER" gives LAYER, while
    	// "layer" or any other text reaches the exception below, which carries the rejected
    	// string.
    	if (s.equals(SVALUES[I_GRAPHIC])) {
    		return GRAPHIC;
    	}else if (s.equals(SVALUES[I_LAYER])) {
    		return LAYER;
    	}else if (s.equals(SVALUES[I_REGION])) {
    		return REGION;
    	}else if (s.equals(SVALUES[I_PROPERTY])) {
    		return PROPERTY;
    	}

        throw new VisualizationRuntimeException("VIZ_00129_ERR_INVALID_TEMPLATETYPE",new Object[]{s});
    }
}
