/*
 * Implements a string-valued highlighting item that holds one text, saves and loads it through the
 * record archives, and renders it as a quoted formula string literal through getName.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.RuntimeInfo;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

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
    public void save(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        // save writes an enum value of 0 ahead of the text.
        writer.storeEnum(0);
        writer.storeString(text);
    }



    @Override
    public void load(ITslvInputRecordArchive reader) throws ArchiveException, ReportException
    {
        text = reader.loadString();
    }



    @Override
    protected void writeHeader(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        // The base header fields go inside this item's record, before the text. readBody follows
        // the same layout: it calls writeEnd, loads the text, then skips the rest of the record.
        writer.startRecord(344, 1792, 4);
        super.writeHeader(writer);
        writer.storeString(text);
        writer.endRecord();
    }



    @Override
    protected void readBody(ITslvInputRecordArchive reader) throws ReportException
    {
        writeEnd(reader);
        text = reader.loadString();
        reader.skipRestOfRecord();
    }



    // Returns the text as a quoted formula string literal
    @Override
    public final String getName()
    {
        // Quotes are doubled first, so the quotes added by the later replacements stay single. A
        // CR LF pair is replaced before a lone CR or LF, so the pair becomes one chr(13)+chr(10)
        // piece. Example: a, a quote, b, a newline, c gives "a""b"+chr(10)+"c".
        String str = text;
        if (RuntimeInfo.supportsRegex())
        {
            // The patterns contain no regex metacharacters and the replacements contain no $ or
            // backslash, so replaceAll acts as a literal replacement here.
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
