/*
 * Cell item that shows a single field value. Besides the placement inherited from ICMCellObject,
 * it gives the value in several forms: a ready string, five separate text pieces, and the raw
 * value with its value type. It also reports the field type and whether the value is numeric,
 * along with font, horizontal alignment and format settings.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.common.enums.FieldType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.priterio.sdk.enums.AlignmentType;

public interface ICMFieldObject extends ICMCellObject
{
    
    public boolean testValueDisplay();

    
    public AlignmentType getHorizontalAlignment();

    
    public String getFieldName();

    public IFontInfo getFontInfo();

    
    public String getStringValue();

    
    public String getFixedLeftString();

    public String getPrefixString();

    public String getValueString();

    public String getSuffixString();

    
    public String getFixedRightString();

    public boolean isNumeric();

    public FieldType getFieldType();

    
    public ValueType getValueType();

    public CrystalValue getRawValue();

    public IFieldFormat getFieldFormat();

    public boolean isInGridObject();

}
