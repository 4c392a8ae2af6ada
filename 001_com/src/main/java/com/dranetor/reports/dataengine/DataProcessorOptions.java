package com.dranetor.reports.dataengine;

/**
 * Immutable pair of data processing flags.
 */
public final class DataProcessorOptions
{

    /**
     * Fast mode flag. By default, this is turned on.
     */
    private final boolean fastMode;

    /**
     * Strict mode flag. By default, this is turned off.
     */
    private final boolean strict;

    public DataProcessorOptions(boolean fastMode, boolean strict)
    {
        this.fastMode = fastMode;
        this.strict = strict;
    }

    /**
     * Default options: fast mode on, strict mode off.
     */
    public DataProcessorOptions()
    {
        this.fastMode = true;
        this.strict = false;
    }

    public boolean isFastMode()
    {
        return fastMode;
    }

    public boolean isStrict()
    {
        return strict;
    }
}
