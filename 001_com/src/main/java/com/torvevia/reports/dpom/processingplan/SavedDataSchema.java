package com.torvevia.reports.dpom.processingplan;

/**
 * The schema of the saved data in a report file. Its value is stored in the report document
 * record and it gives the record version used by the records of saved data (report parameters,
 * sorts, alerts), which are written with the same version as the other records of the file.
 */
public final class SavedDataSchema
{
    public static final int NO_SAVED_DATA_VALUE = 0;
    public static final int CURRENT_VALUE = 3072;

    /** A report without saved data. */
    public static final SavedDataSchema noSavedData = new SavedDataSchema(NO_SAVED_DATA_VALUE);

    /** The schema this version writes. */
    public static final SavedDataSchema CURRENT = new SavedDataSchema(CURRENT_VALUE);

    /** The schema of the report parameter records. */
    public static final SavedDataSchema parameters = CURRENT;

    /** The schema of the sort field records. */
    public static final SavedDataSchema sortSchema = CURRENT;

    /** The schema of the report alert records. */
    public static final SavedDataSchema reportAlert = CURRENT;

    private final int value;

    private SavedDataSchema(int value)
    {
        this.value = value;
    }

    /**
     * Known values give the shared instances; any other value read from a file gives a new one.
     */
    public static SavedDataSchema fromValue(int value)
    {
        switch (value)
        {
            case NO_SAVED_DATA_VALUE:
                return noSavedData;
            case CURRENT_VALUE:
                return CURRENT;
            default:
                return new SavedDataSchema(value);
        }
    }

    public int value()
    {
        return value;
    }

    /**
     * The record version that goes with this schema.
     */
    public int getVersion()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        return o instanceof SavedDataSchema && ((SavedDataSchema) o).value == value;
    }

    public int hashCode()
    {
        return value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
