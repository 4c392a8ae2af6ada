package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.RuntimeInfo;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.XmlWriter;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * Highlight item for string fields. The text starts as an empty string.
 */
class FontHighlightItem extends HighlightingItem2
{
    private String text = "";
    private final String quoteChar = "\"";



    public FontHighlightItem()
    {
    }



    @Override
    ValueType getFieldType()
    {
        return ValueType.STRING;
    }



    public Value getValueType()
    {
        return StringValue.fromString(text);
    }



    @Override
    public void save(XmlWriter writer) throws ReportException, SerializationException
    {
        // Enum code 0 is written ahead of the text.
        writer.writeEnumCode(0);
        writer.writeString(text);
    }



    @Override
    public void load(ReportDataReader reader) throws SerializationException, ReportException
    {
        text = reader.readString();
    }



    @Override
    protected void writeHeader(BinaryWriter writer) throws ReportException, SerializationException
    {
        writer.startRecord(344, 1792, 4);
        super.writeHeader(writer);
        writer.writeString(text);
        writer.endRecord();
    }



    @Override
    protected void readBody(BinaryReader reader) throws ReportException
    {
        writeEnd(reader);
        text = reader.readString();
        reader.finishRecord();
    }



    // Returns the text as a quoted formula string literal
    @Override
    public final String getName()
    {
        String str = text;
        // The patterns and replacements contain no regex special characters, so replaceAll acts as
        // literal replacement and both branches give the same result.
        if (RuntimeInfo.supportsRegex())
        {
            // Quotes are doubled first so the quotes inserted for line breaks stay single. "\r\n"
            // goes before the lone "\r" and "\n" so that a pair becomes one piece. Example: a"b,
            // CR LF, c becomes "a""b"+chr(13)+chr(10)+"c".
            str = str.replaceAll("\"", "\"\"");
            str = str.replaceAll("\r\n", "\"+chr(13)+chr(10)+\"");
            str = str.replaceAll("\r", "\"+chr(13)+\"");
            str = str.replaceAll("\n", "\"+chr(10)+\"");

        }
        else
        {
            str = StringUtil.replace(str, quoteChar, "\"\"");
            str = StringUtil.replace(str, "\r\n", "\"+chr(13)+chr(10)+\"");
            str = StringUtil.replace(str, "\r", "\"+chr(13)+\"");
            str = StringUtil.replace(str, "\n", "\"+chr(10)+\"");

        }
        return quoteChar + str + quoteChar;

    }

}
