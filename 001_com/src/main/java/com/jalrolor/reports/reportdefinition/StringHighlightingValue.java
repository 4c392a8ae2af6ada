/*
 * Highlighting value that holds a plain string. It stores the raw string in both the plain archive
 * form and the record form, and wraps it into a StringValue on request. toDisplayString renders it
 * as a double-quoted literal in which quotes are doubled and line breaks become chr()
 * concatenations.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.JREInfo;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;

/**
* An implementation of HighlightingValue that represents a string.
*
* @see HighlightingValue
*/
class StringHighlightingValue extends HighlightingValue
{
    private String value;
    private final String quote;
    
    public StringHighlightingValue()
    {
        this.value = "";
        this.quote = "\"";
    }

    StringHighlightingValue(String value)
    {
        this.value = "";
        this.quote = "\"";
        this.value = value;
    }

    StringHighlightingValue(StringValue value)
    {
        this.value = "";
        this.quote = "\"";
        // A null StringValue here raises NullPointerException from the getString call.
        this.value = value.getString();
    }

    @Override
    public ValueType getValueType()
    {
        return ValueType.stringType;
    }

    @Override
    public CrystalValue getValue()
    {
        // Builds a new StringValue from the stored string on each call.
        return StringValue.fromString(this.value);
    }

    @Override
    public void writeTo(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // Tag 0 marks a string entry, while NumericEndpoint writes 1. readFrom reads only the
        // string that follows the tag.
        archive.storeInt(0);
        archive.storeString(this.value);
    }

    @Override
    public void readFrom(IInputArchive archive) throws ArchiveException, SaveLoadException
    {
        this.value = archive.loadString();
    }

    @Override
    protected void writeHeader(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(344, 1792, 4);
        super.writeHeader(archive);
        archive.storeString(this.value);
        archive.endRecord();
    }

    @Override
    protected void readFromRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        this.readRecord(archive);
        this.value = archive.loadString();
        archive.endRecord();
    }

    @Override
    public final String toDisplayString()
    {
        String res = this.value;
        if (JREInfo.isJava14OrLater())
        {
            // Quotes are doubled first, so the quotes inserted by the later line-break
            // replacements are not doubled. CR LF is replaced before lone CR and lone LF, so a
            // pair becomes one chr(13)+chr(10) piece. For example, the value a"b, line feed, c
            // ends up as "a""b"+chr(10)+"c".
            res = res.replaceAll("\"", "\"\"");
            res = res.replaceAll("\r\n", "\"+chr(13)+chr(10)+\"");
            res = res.replaceAll("\r", "\"+chr(13)+\"");
            res = res.replaceAll("\n", "\"+chr(10)+\"");
        }
        else
        {
            // String.replaceAll exists only from Java 1.4 on, so older runtimes use
            // StringUtil.replace with the same four patterns in the same order.
            res = StringUtil.replace(res, "\"", "\"\"");
            res = StringUtil.replace(res, "\r\n", "\"+chr(13)+chr(10)+\"");
            res = StringUtil.replace(res, "\r", "\"+chr(13)+\"");
            res = StringUtil.replace(res, "\n", "\"+chr(10)+\"");
        }

        return "\"" + res + "\"";
    }
}
