package com.jalrolor.reports.queryengine;

/**
 * Represents options indicating which type of format to use when saving.
 */
public final class SaveOptions
{
    /**
     * The default save option.
     */
    final public static int     DEFAULT             = 0;

    /**
     * The compressed save option.
     */
    final public static int     COMPRESSED          = 1;

    // Predefined instances of this class

    /**
     * Compressed save format
     */
    final public static SaveOptions COMPRESSED_INSTANCE = new SaveOptions(COMPRESSED);

    // private members
    private int value = DEFAULT;

    /**
     * Private constructor; means that the only instances of this class
     * are those predefined above.
     *
     * @param value
     */
    private SaveOptions(int value)
    {
        this.value = value;
    }

    /**
     * Gets the value of this enumeration class.
     */
    public int getValue()
    {
        return value;
    }
}
