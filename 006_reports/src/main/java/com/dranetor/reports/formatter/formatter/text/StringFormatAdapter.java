/*
 * Adapts StringFieldProperties to IFCMStringFormat, so content-model consumers get paragraph
 * settings without touching the report definition. The constructor only stores the reference, and
 * each getter maps one interface method to the same-named property with no conversion or range
 * check.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.formattedcontentmodel.IFCMStringFormat;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

/**
 * Read-through view of a field's string format (indents, spacing, line limits, interpretation,
 * reading order); each getter reads the properties at call time.
 */
public class StringFormatAdapter implements IFCMStringFormat
{

    final StringFieldProperties paragraphFormat;

    /**
     * There is no null check here; null properties fail only when a getter is first called.
     */
    public StringFormatAdapter(StringFieldProperties paragraphproperties)
    {
        paragraphFormat = paragraphproperties;
    }

    public int getFirstLineIndent()
    {
        return paragraphFormat.getFirstLineIndent();
    }

    public int getLeftIndent()
    {
        return paragraphFormat.getLeftIndent();
    }

    public int getRightIndent()
    {
        return paragraphFormat.getRightIndent();
    }

    public int getTrailingSpacing()
    {
        return paragraphFormat.getTrailingSpacing();
    }

    public LineSpacingType getLineSpacingType()
    {
        return paragraphFormat.getLineSpacingType();
    }

    /**
     * Min and max lines are passed through separately, and nothing here checks that the minimum
     * does not exceed the maximum.
     */
    public int getMaxLines()
    {
        return paragraphFormat.getMaxLines();
    }

    public int getMinLines()
    {
        return paragraphFormat.getMinLines();
    }

    /**
     * The interpretation and reading-order enums are returned as the properties hold them.
     */
    public TextInterpretationType getTextInterpretationType()
    {
        return paragraphFormat.getTextInterpretationType();
    }

    public ReadingOrderType getReadingOrderType()
    {
        return paragraphFormat.getReadingOrderType();
    }
}
