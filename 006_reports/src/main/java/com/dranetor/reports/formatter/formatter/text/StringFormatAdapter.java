package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.formattedcontentmodel.IFCMStringFormat;
import com.dranetor.reports.reportdefinition.ParagraphProperties;

/**
 * Read-through view of paragraph indents; each getter reads the properties at call time.
 */
public class StringFormatAdapter implements IFCMStringFormat
{

    final ParagraphProperties paragraphFormat;

    public StringFormatAdapter(ParagraphProperties paragraphproperties)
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
}
