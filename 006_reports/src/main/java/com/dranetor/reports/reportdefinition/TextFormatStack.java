package com.dranetor.reports.reportdefinition;

/**
 * A stack of formatting levels for text.
 */
public final class TextFormatStack
{
    private ParagraphList formats;

    public TextFormatStack()
    {
        formats = new ParagraphList();
    }

    public int size()
    {
        return formats.size();
    }

    /**
     * Adds a new level of format.
     */
    public void addFormat(Paragraph new_format)
    {
        // Stores a copy, so later changes to the caller's paragraph don't touch the stack.
        formats.push(Paragraph.copyOf(new_format));
    }

    /**
     * Adds style information to the topmost format level.
     */
    public void addFormatStyle(TextStyle style)
    {
        // add the style object to the most recent format object
        formats.get(formats.size() - 1).setTextStyle(style);
    }

    public void addFormatLine(TextLineStyle line_fmt)
    {
        // add the line object to the most recent format object
        formats.get(formats.size() - 1).setLineStyle(line_fmt);

        // a height type of 1 closes the current format level
        if (line_fmt.getHeightType() == 1)
            formats.pop();
    }

    /**
     * @param name  field name
     * @param field  field referenced by name
     */
    public void addFormatEntry(String name, FontColourProperties field, int evaluationTime, boolean linkedFormats)
    {
        // add an entry to this level's listing
        formats.addEntry(name, field, evaluationTime, linkedFormats);
    }

    /**
     * @param name  field name
     * @param field  field referenced by name
     */
    public void addFormatEntryWithContext(String name, FontColourProperties field, int evaluationTime, boolean linkedFormats,
                                          com.jalrolor.reports.reportdefinition.ReportDefinition document, EvaluationContext.Mode context)
    {
        // With no evaluation context the entry goes into the current level like addFormatEntry.
        if (context != EvaluationContext.Mode.NONE)
        {
            // build the entries from the format of the current level and append them
            final Paragraph tf = this.formats.get(this.formats.size() - 1);
            com.jalrolor.reports.reportdefinition.ParagraphFormat source = new com.jalrolor.reports.reportdefinition.ParagraphFormat(
                                            tf.getFont(),tf.getFontSize(),tf.getFontStyle(),
                                            tf.getTextColor(),tf.getAlignment(),tf.getIndent(),tf.getLineSpacing());
            final ParagraphList newFormats = ParagraphList.createEntryList(name, field, evaluationTime,
                                                                   source, document, context);
            // Integer.MAX_VALUE as the count takes every entry from index 0 on.
            this.formats.appendRange( newFormats
                                , 0
                                , Integer.MAX_VALUE );
        } // if
        else
        {
            // add an entry to this level's listing
            addFormatEntry(name, field, evaluationTime, linkedFormats);
        }
    }

    public void closeFormat()
    {
        // Remove the last paragraph if it is empty.
        if (this.formats.size() > 0)
        {
            Paragraph lastGrp = this.formats.get(this.formats.size()-1);
            if (lastGrp.isEmpty())
                this.formats.remove(lastGrp);
        }
    }

    /**
     * Detaches the format list and starts a new, empty one.
     */
    public ParagraphList detachFormats()
    {
        // The caller takes ownership of the old list; the stack carries on with a new empty one.
        final ParagraphList curFormats = this.formats;
        this.formats = new ParagraphList();
        return curFormats;
    }

}
