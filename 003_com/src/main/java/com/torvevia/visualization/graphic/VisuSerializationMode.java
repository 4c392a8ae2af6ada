/*
 * Typed constants for three serialization modes, each wrapping an integer code that also indexes a
 * label table, so toString returns the matching name. The private constructor means only the three
 * shared instances exist, so they can be compared by reference.
 */
package com.torvevia.visualization.graphic;

final class VisuSerializationMode
{

    public static final int I_SERIALIZATION = 0;

    public static final int I_TEMPLATE = 1;

    public static final int I_FULLCHECK = 2;

    private static final String[] SVALUES =
        { "SERIALIZATION", "TEMPLATE", "FULLCHECK" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private final int value_;

    public static final VisuSerializationMode SERIALIZATION = new VisuSerializationMode(I_SERIALIZATION);

    public static final VisuSerializationMode TEMPLATE = new VisuSerializationMode(I_TEMPLATE);

    public static final VisuSerializationMode FULLCHECK = new VisuSerializationMode(I_FULLCHECK);

    /**
     * private constructor
     * 
     * @param value
     */
    private VisuSerializationMode(int value)
    {
        value_ = value;
    }

    public int value()
    {
        return value_;
    }

    public String toString()
    {
        return SVALUES[value_];
    }

}
