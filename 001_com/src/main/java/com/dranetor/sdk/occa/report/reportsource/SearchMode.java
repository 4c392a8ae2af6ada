package com.dranetor.sdk.occa.report.reportsource;

/**
 * Identifies search mode: forward or backward.
 */
public final class SearchMode
{
    /**
     * @sdk.include
     * @sdk.exclude
     * @shortdoc Forward search mode
     */
    public static final int _forward = 0;
    /**
     * @sdk.include
     * @sdk.exclude
     * @shortdoc Backward search mode
     */
    public static final int _backward = 1;

    /**
     * The only two instances, since the constructor is private, so values can be compared by
     * identity.
     */
    public static final SearchMode forward = new SearchMode(_forward);
    public static final SearchMode backward = new SearchMode(_backward);

    private SearchMode(int value)
    {
        this.value = value;
    }

    /**
     * @shortdoc Gets SearchMode from integer value
     * @sdk.exclude
     */
    public static final SearchMode from_int(int value)
    {
        // Any integer other than 0 or 1 throws IndexOutOfBoundsException.
        switch (value)
        {
            case _forward:
                return forward;
            case _backward:
                return backward;
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    /**
     * @shortdoc Gets SearchMode from string value
     * @sdk.exclude
     */
    public static final SearchMode from_string(String value)
    {
        // Exact, case-sensitive match; "forward" throws IndexOutOfBoundsException, and a null
        // value throws NullPointerException.
        if (value.equals("Forward"))
        {
            return forward;
        }
        if (value.equals("Backward"))
        {
            return backward;
        }
        throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch (value)
        {
            case _forward:
                return "Forward";
            case _backward:
                return "Backward";
        }
        // Not reached by the two shared instances.
        return null;
    }

    public int value()
    {
        return value;
    }

    private int value = _forward;
}
