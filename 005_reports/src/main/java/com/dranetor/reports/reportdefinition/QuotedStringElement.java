/*
 * Holds a literal string element. Formulas see its raw value as a StringValue, while getName
 * renders the value as a double-quoted formula literal. It is archived as the superclass data
 * followed by the string.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.RuntimeInfo;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;

class QuotedStringElement extends ReportFieldBase {

    public QuotedStringElement() {
        this.value = "";
        this.QUOTE = "\"";
    }

    public Value getFormulaValue() {
        // Returns the raw value without escaping.
        return StringValue.fromString(value);
    }

    protected void write(ITslvOutputRecordArchive rel)
            throws ReportException, ArchiveException {
        rel.startRecord(344, 1792, 4);
        super.write(rel);
        rel.storeString(this.value);
        rel.endRecord();
    }

    protected void readBody(ITslvInputRecordArchive in)
            throws ReportException {
        // Skips the superclass data first, because write stores it before the string.
        skipItem(in);
        this.value = in.loadString();
        in.skipRestOfRecord();
    }

    // Escapes quotes and line breaks so the value can be used as a quoted formula string.
    public final String getName() {
        String szNew = this.value;

        // Both branches replace in the same order, and "\r\n" is handled before lone "\r" and "\n"
        // so that a CRLF becomes a single chr(13)+chr(10) piece. For example, a"b followed by a
        // newline becomes "a""b"+chr(10)+"".
        if (RuntimeInfo.supportsRegex()) {
            szNew = szNew.replaceAll("\"", "\"\"");
            szNew = szNew.replaceAll("\r\n", "\"+chr(13)+chr(10)+\"");
            szNew = szNew.replaceAll("\r", "\"+chr(13)+\"");
            szNew = szNew.replaceAll("\n", "\"+chr(10)+\"");

        }
        else {
            szNew = StringUtil.replace(szNew, "\"", "\"\"");
            szNew = StringUtil.replace(szNew, "\r\n", "\"+chr(13)+chr(10)+\"");
            szNew = StringUtil.replace(szNew, "\r", "\"+chr(13)+\"");
            szNew = StringUtil.replace(szNew, "\n", "\"+chr(10)+\"");
        }
        szNew = "\"" + szNew + "\"";
        return szNew;
    }
    private String value;
    private final String QUOTE;
}
