package com.dranetor.reports.formulas.functions;

/**
 * Helper that hands function ids through unchanged.
 */
public class PassThroughStrings
{
    /**
     * Returns the given function id unchanged.
     * @param didget Function id we are passing through
     * @return the functionId
     */
    public static String passThrough(String didget)
    {
        // Returns the argument itself, null included, with no copy or change.
        return didget;
    }
}
