/*
 * Field definition that refers to a field in another report part and keeps that part's
 * ReportFileHeader. readField loads its own record, lets FieldDefinition2 read the shared data,
 * then reads the source name and a part index that it resolves to a header through the parent's
 * part list; an alias is read only if bytes remain. The header's category, when it is not empty,
 * prefixes the reference name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class ReportObjectRef extends FieldDefinition2
{
    private ReportFileHeader header = null;
    private String name = "";
    private String alias = "";

    ReportObjectRef(AttributeCodec parent)
    {
        super(parent);
    }

    ReportObjectRef(FieldManagerBase parent, ReportFileHeader header, String name, String alias)
    {
        super(parent);
        CrystalAssert.check(header != null);
        CrystalAssert.check(name != null);
        CrystalAssert.check(alias != null);
        this.header = header;
        this.name = name;
        this.alias = alias;
    }

    String buildReferenceName()
    {
        String category = this.header.getData().tagSixth;
        // For example, category "Sales" and field name "Total" give "Sales.Total"; a null or empty
        // category gives just the field name.
        return category != null && category.length() > 0 ? new StringBuffer().append(category).append(".").append(this.fieldName).toString() : this.fieldName;
    }

    ReportFileHeader getHeader()
    {
        CrystalAssert.check(this.header != null);
        return this.header;
    }

    public boolean isLinked()
    {
        return true;
    }

    String getSourceName()
    {
        return this.name;
    }

    void setName(String name)
    {
        this.name = name;
    }

    String getDisplayName2()
    {
        return this.alias != null ? this.alias : this.name;
    }

    void setAlias(String alias)
    {
        this.alias = alias;
    }

    static ReportObjectRef load(ITslvInputRecordArchive reader, AttributeCodec parent) throws ArchiveException, ReportException
    {
        ReportObjectRef newDef = new ReportObjectRef(parent);
        newDef.readField(reader);
        return newDef;
    }

    void readField(ITslvInputRecordArchive reader) throws ArchiveException, ReportException
    {
        reader.loadRecord(123, 1792, 101);
        // The base data must be read first because the name and part index follow it inside the
        // same record.
        super.readField(reader);
        this.name = reader.loadString();
        int reportIndex = reader.loadInt32();
        ReportDefinitionPartList partList = this.parent.getFieldCollection().getPartList();
        CrystalAssert.check(this.header == null);
        // The part list must already hold a part at this index, which the following assertion
        // checks.
        this.header = partList.getPart(reportIndex);
        CrystalAssert.check(this.header != null);
        if (reader.getNBytesLeftInRecord() > 0)
            this.alias = reader.loadString();
        reader.skipRestOfRecord();
    }
}
