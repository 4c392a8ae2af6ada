package com.dranetor.reports.exporters.format.page.rtf.layout;

/**
 * RtfPlainTextObject represents a plain text object on an RTF page.
 *
 */
public class RtfPlainTextObject extends RtfTextObject
{

    /**
     * Constructor.
     *
     * @param page
     */
    public RtfPlainTextObject(RtfPage page)
    {
        super(page);
    }

    /**
     * Not expected to be called; only logs an error.
     */
    public void writeTo(RtfWriter2 writer)
    {
        // Plain text output comes from other paths, so reaching this method is only logged and
        // nothing is written.
        getLogger().logError("RTFTextBoxObject().outputToRTFWriter() called");
    }
}
