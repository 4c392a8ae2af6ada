package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;

public class OlapGridSummaryField extends FieldDefinition2
{
    private static final String FORMAT_RESOURCE_KEY = "OLAPGRID_SUMMARYFIELD_FORMAT";

    /**
     * The display name comes from resources in the owner's locale. Type and size are fixed as
     * NUMBER with 8 bytes.
     */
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

    static OlapGridSummaryField read(BinaryReader reportDataReader, AttributeCodec grid) throws SerializationException, ReportException
    {
        OlapGridSummaryField gridField = new OlapGridSummaryField(grid);
        gridField.readField(reportDataReader);
        return gridField;
    }

    void readField(BinaryReader binaryReader) throws SerializationException, ReportException
    {
        // The record holds only the base field data; nothing specific to this class is stored.
        binaryReader.startRecord(125, 1792, 101);
        super.readField(binaryReader);
        binaryReader.endRecord();
    }
}
