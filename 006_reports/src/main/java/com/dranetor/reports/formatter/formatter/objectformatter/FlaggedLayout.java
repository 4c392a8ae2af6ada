package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * A FormatState that additionally carries a keep-together flag.
 */
class FlaggedLayout extends FormatState
{
    public final boolean keepTogether;
    
    /**
     * The flag is final, so it is fixed once the object is built.
     */
    public FlaggedLayout(int aryHeight, FormatState parent, boolean keepTogether)
    {
        super(aryHeight, parent);
        this.keepTogether = keepTogether;
    }
}
