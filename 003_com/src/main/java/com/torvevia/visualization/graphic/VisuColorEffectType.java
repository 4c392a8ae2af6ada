/*
 * Typesafe enumeration of color effects: each of the three shared instances carries an int code,
 * and toString looks its name up in SVALUES by that code; the private constructor prevents any
 * other instance.
 */
package com.torvevia.visualization.graphic;

/**
 * VisuColorEffectType symbol type definition
 */
public final class VisuColorEffectType {

    /**
     * Each code doubles as an index into SVALUES, so codes and array order must stay in step.
     */
    static public final int I_NORMAL = 0;
    static public final int I_ALPHA = 1;
    static public final int I_BRIGHTNESS = 2;

    /**
     * Converter
     */
    private static final String[] SVALUES = { "NORMAL", "ALPHA", "BRIGHTNESS" };

	public static final VisuColorEffectType NORMAL = new VisuColorEffectType(I_NORMAL);
	public static final VisuColorEffectType ALPHA = new VisuColorEffectType(I_ALPHA);
	public static final VisuColorEffectType BRIGHTNESS = new VisuColorEffectType(I_BRIGHTNESS);
    
    private final int val_;

    private VisuColorEffectType(int value) {
        this.val_ = value;
    }

    /**
     * Internal value of this type
     * 
     * @return the value
     */
    public int value() {
        return this.val_;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Example: BRIGHTNESS holds 2, giving "BRIGHTNESS".
        return SVALUES[this.val_];
    }

}
