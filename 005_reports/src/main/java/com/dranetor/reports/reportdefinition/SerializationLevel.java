package com.dranetor.reports.reportdefinition;

/**
 * An object representing a 'serialization level'.
 * <p>
 * 0xffff stands for 'all levels'.
 */
public class SerializationLevel
{
    /** No Serialization **/
    public static final int NONE     = 0x0000;

    public static final int ALL      = 0xffff;

    public static final int LEGACY   = 0x0700;
    /**
     * CURRENT is 0x0701, and LATEST names the same level.
     */
    public static final int CURRENT  = LEGACY + 1;
    public static final int LATEST   = CURRENT;

    public static final SerializationLevel NONE_INSTANCE = new SerializationLevel(NONE);
    public static final SerializationLevel ALL_INSTANCE = new SerializationLevel(ALL);

    public static final SerializationLevel LEGACY_INSTANCE = new SerializationLevel(LEGACY);
    public static final SerializationLevel CURRENT_INSTANCE = new SerializationLevel(CURRENT);
    public static final SerializationLevel CURRENT_ALIAS = CURRENT_INSTANCE;

    private int level = 0;

    private SerializationLevel (int level)
    {
        this.level = level;
    }

    /**
     * Return the SerializationLevel object for the given level.
     */
    public static final SerializationLevel fromLevel(int private_serialization_level)
        throws IndexOutOfBoundsException
    {
        // Only the four named levels map to an instance, so fromLevel(x).getLevel() == x. Any
        // other value throws IndexOutOfBoundsException.
        switch (private_serialization_level)
        {
            case NONE:
                return (NONE_INSTANCE);
            case ALL:
                return (ALL_INSTANCE);
            case LEGACY:
                return (LEGACY_INSTANCE);
            case CURRENT:
                return (CURRENT_INSTANCE);           
        }

        throw new IndexOutOfBoundsException();
    }
    
    /**
     * Returns the level value.
     */
    public int getLevel ()
    {
        return level;
    }

    /**
     * Returns whether this level is below the current level.
     */
    public final boolean isLegacy ()
    {
        // A plain numeric comparison: NONE and LEGACY count as legacy, while ALL (0xffff) does
        // not.
        return level < CURRENT;
    }
    
}
