package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * Paragraph element that carries a kind code and an arbitrary value instead of text, so it adds
 * empty text and zero length to its paragraph. The constructor accepts any int as kind; the KIND
 * constants name the values 0 to 2. Writing one as an element is asserted never to happen.
 */
public class TaggedValue extends ParagraphElement
    {
    public static final int KIND_PLAIN = 0;
    public static final int KIND_LINK = 1;
    public static final int KIND_GROUP = 2;
    
    protected final int kind;
    protected final Object value;

    public int getKind()
    {
        return kind;
    }

    public Object getValue()
    {
        return value;
    }

    public TaggedValue(int kind, Object value)
    {
        this.kind = kind;
        this.value = value;
    }

    String getText()
    {
        return "";
    }

    public int getLength()
    {
        return 0;
    }

    void writeElement(ITslvOutputRecordArchive writer, com.jalrolor.reports.reportdefinition.ReportDefinition rd)
    throws ReportException, ArchiveException
    {
        // Not expected to be called for a tagged value.
        CrystalAssert.check(false);
    }
}
