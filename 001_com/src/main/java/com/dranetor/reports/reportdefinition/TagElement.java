/*
 * A paragraph element that marks where a tag opens or closes and carries the tag's value. It
 * returns empty text and zero length, so it adds no characters to the paragraph's text or length.
 * writeRecord asserts false, so this element is not expected to be written as a record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class TagElement extends ParagraphElement {
    /**
     * Possible values for tagType. The constructor does not check that the given type is one of
     * them.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_CLOSE = 2;

    protected final int tagType;

    protected final Object tagValue;

    public int getTagType() {
        return this.tagType;
    }

    public Object getTagValue() {
        return this.tagValue;
    }

    public TagElement(int type, Object value) {
        this.tagType = type;
        this.tagValue = value;
    }

    @Override // com.dranetor.reports.reportdefinition.ParagraphElement
    String getText() {
        return "";
    }

    @Override // com.dranetor.reports.reportdefinition.ParagraphElement
    public int getLength() {
        return 0;
    }

    @Override // com.dranetor.reports.reportdefinition.ParagraphElement
    void writeRecord(ITslvOutputRecordArchive oar, ReportDefinitionModel rc) throws SaveLoadException, ArchiveException {
        CrystalAssert.ASSERT(false);
    }
}
