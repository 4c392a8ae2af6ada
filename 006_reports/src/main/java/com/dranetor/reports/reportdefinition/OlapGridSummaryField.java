/*
 * A special field definition for an OLAP grid summary. Its name is a localized resource string for
 * the owner's locale, and its value type is a number of size 8. Reading opens its record, loads
 * the base fields, then skips anything left.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.ValueType;

public class OlapGridSummaryField extends FieldDefinition2
{
    private static final String FORMAT_RESOURCE_KEY = "OLAPGRID_SUMMARYFIELD_FORMAT";

    OlapGridSummaryField(AttributeCodec grid)
    {
        super(grid);
        this.fieldName = ReportDefinitionResources.loadString(grid.getOwner().getLocale(), FORMAT_RESOURCE_KEY);
        this.valueType = ValueType.NUMBER;
        this.valueSize = 8;
    }

    public boolean isSpecialField()
    {
        return true;
    }

    static OlapGridSummaryField read(ITslvInputRecordArchive reportDataReader, AttributeCodec grid) throws ArchiveException, ReportException
    {
        OlapGridSummaryField gridField = new OlapGridSummaryField(grid);
        gridField.readField(reportDataReader);
        return gridField;
    }

    void readField(ITslvInputRecordArchive binaryReader) throws ArchiveException, ReportException
    {
        binaryReader.loadRecord(125, 1792, 101);
        super.readField(binaryReader);
        // The field has no data of its own beyond the base fields, so the rest of the record is
        // skipped.
        binaryReader.skipRestOfRecord();
    }
}
