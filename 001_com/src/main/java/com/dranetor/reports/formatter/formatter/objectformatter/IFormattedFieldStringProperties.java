/*
 * Lets callers read a formatted field's text definition, text, font, string format, alignment and
 * field object without depending on the class that formats it.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.priterio.sdk.enums.AlignmentType;

public interface IFormattedFieldStringProperties {
    FormattedTextDefinition getTextDefinition();

    String getText();

    IFontInfo getFontInfo();

    IStringFormat getStringFormat();

    AlignmentType getAlignment();

    FieldObject getFieldObject();
}
