package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.formattedcontentmodel.IFCMStringFormat;
import com.dranetor.reports.reportdefinition.ParagraphProperties;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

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

    /** the paragraph's line spacing value stands for the spacing after each line */
    public int getTrailingSpacing()
    {
        return paragraphFormat.getLineSpacingValue();
    }

    /** unset line spacing reads as multiple, the string properties' default */
    public LineSpacingType getLineSpacingType()
    {
        if (paragraphFormat.getLineSpacing() == null)
            return LineSpacingType.multiple;
        return LineSpacingType.fromInt(paragraphFormat.getLineSpacing().value());
    }

    /** paragraph properties hold no line limit: 0, no limit */
    public int getMaxLines()
    {
        return 0;
    }

    public int getMinLines()
    {
        return 0;
    }

    /** paragraph properties hold no interpretation: text is taken as it stands */
    public TextInterpretationType getTextInterpretationType()
    {
        return TextInterpretationType.uninterpreted;
    }

    /** unset reading order reads as left to right, the string properties' default */
    public ReadingOrderType getReadingOrderType()
    {
        if (paragraphFormat.getReadingOrder() == null)
            return ReadingOrderType.leftToRightOrder;
        return ReadingOrderType.fromInt(paragraphFormat.getReadingOrder().value());
    }
}
