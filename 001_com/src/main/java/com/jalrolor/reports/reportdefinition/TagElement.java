package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Zero-length marker inside a paragraph: type 1 opens the text of a field, 2 closes it, and the
 * opening tag carries the element (a FieldElement) whose value the text between the tags shows.
 */
public class TagElement extends ParagraphElement
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_CLOSE = 2;

    private final int tagType;
    private final ParagraphElement taggedElement;

    public TagElement(int tagType, ParagraphElement taggedElement)
    {
        this.tagType = tagType;
        this.taggedElement = taggedElement;
    }

    public int getTagType()
    {
        return tagType;
    }

    public ParagraphElement getTaggedElement()
    {
        return taggedElement;
    }

    /**
     * Tags add no text, so the offsets of the surrounding text elements are unchanged.
     */
    @Override
    String getText()
    {
        return "";
    }

    @Override
    public int getLength()
    {
        return 0;
    }

    /**
     * Tags only live in a flattened copy of a text and are never written as records.
     */
    @Override
    void writeRecords(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        CrystalAssert.assertTrue(false);
    }
}
