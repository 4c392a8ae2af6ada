/*
 * Wraps a FieldDefinition as an IDataField with a group level and a sanitized name.
 * DataRecordFormatter reads its value raw from the cursor, and SectionFieldCache places it in the
 * first visible section whose number equals its level.
 */
package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * A field definition data that is consumed by this package!
 */
public class FieldDefinitionDataField implements IDataField
{
    private final FieldDefinition fieldDefinition;

    private final int level;

    private final String formulaName;

    private static final String TYPE_NAME = "FieldDefinition";

    private FieldDefinitionDataField(FieldDefinition fieldDefinition, int level)
    {
        this.fieldDefinition = fieldDefinition;
        this.level = level;
        // The name is passed through sanitizeName, so "{Orders.Amount}" becomes "Orders_Amount":
        // the braces are dropped and '.' becomes '_'.
        this.formulaName = DataRecordFormatterUtils.sanitizeName(fieldDefinition.getFormulaForm());
    }

    public static FieldDefinitionDataField create(FieldDefinition fieldDefinition, int level)
    {
        // Constant fields are pinned to level 0, which is the same test isGlobal uses.
        if(fieldDefinition.getEvaluationType() == EvaluationType.CONSTANT)
        {
            // such fields always use level 0
            level = 0;
        }
        return new FieldDefinitionDataField(fieldDefinition, level);
    }

    @Override
    public ValueType getValueType()
    {
        return this.fieldDefinition.getValueType();
    }

    @Override
    public String getKindName()
    {
        return FieldDefinitionDataField.TYPE_NAME;
    }

    public FieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }

    @Override
    public int getDataSourceKind()
    {
        return 1;
    }

    @Override
    public int getGroupLevel()
    {
        return this.level;
    }

    @Override
    public String getName()
    {
        return this.formulaName;
    }

    @Override
    public ReportObject getReportObject()
    {
        // A null report object sends this field down the field-definition branches. A cache miss
        // would reach fetchFieldInSection, which throws, so its value must already be cached by
        // moveNext.
        return null;
    }

    @Override
    public boolean isGlobal()
    {
        // get this from the field definition
        return this.fieldDefinition.getEvaluationType() == EvaluationType.CONSTANT;
    }

    @Override
    public boolean isFormatted()
    {
        // FieldDefinitions are never formatted
        return false;
    }

}
