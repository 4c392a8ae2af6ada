/*
 * Base for adapters of non-string field objects that render as simple text. The constructor
 * unwraps the field's value once, stores it, and checks by assertion that it has the value type
 * the subclass expects; subclasses read it through getValue. Text properties, fixed parts,
 * prefixes, suffixes and the value string are all passed through from the formatted field. The
 * field definition adapter is built lazily on first request.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.priterio.sdk.enums.AlignmentType;

abstract class SimpleTextFieldAdapter extends ReportObjectAdapter implements IRCMSimpleTextContent, IRCMFieldObject
{
    private FormattedOtherFieldObject formattedObject;
    private FieldDefinitionAdapter fieldDefinition;
    /**
     * Unwrapped once at construction; the formatted field's value is not read again.
     */
    private CrystalValue value;
    
    SimpleTextFieldAdapter(final DataContext dataContext, final FormattedOtherFieldObject formattedObject, final ValueType valueType) {
        super(dataContext);
        this.fieldDefinition = null;
        this.formattedObject = formattedObject;
        this.value = unwrapValue(formattedObject.getValue());
        // A null value or a null expected type skips the check, so a range or an empty array
        // passes even for typed adapters.
        assert this.value == null || null == valueType || this.value.getValueType() == valueType;
    }
    
    @Override
    final IFormattedObject getFormattedObject() {
        return this.getFormattedOtherField();
    }
    
    final FormattedOtherFieldObject getFormattedOtherField() {
        return this.formattedObject;
    }
    
    final CrystalValue getValue() {
        return this.value;
    }
    
    // Ranges have no single value; arrays are represented by their first element.
    static CrystalValue unwrapValue(final CrystalValue crystalValue) {
        // Example: an array whose first element is an array holding 5 and 6 unwraps recursively to
        // 5; an empty array or any range gives null.
        if (null == crystalValue) {
            return null;
        }
        if (crystalValue instanceof RangeValue) {
            return null;
        }
        if (crystalValue instanceof ArrayValue) {
            final ArrayValue arrayValue = (ArrayValue)crystalValue;
            if (arrayValue.getLength() <= 0) {
                return null;
            }
            return unwrapValue(arrayValue.get(0));
        }
        else {
            return crystalValue;
        }
    }
    
    public IFontInfo getFontInfo() {
        return this.getFormattedOtherField().getFontInfo();
    }
    
    public AlignmentType getHorizontalAlignment() {
        return this.getFormattedOtherField().getHorizontalAlignment();
    }
    
    public AlignmentType getVerticalAlignment() {
        // Vertical alignment is never taken from the field; it is always defaultAligned.
        return AlignmentType.defaultAligned;
    }
    
    public final IRCMSimpleTextContent getSimpleContent() {
        return this;
    }
    
    public final IStringFormat getSimpleTextProperties() {
        return this.formattedObject.getStringFormat();
    }
    
    public IRCMFieldDefinition getFieldDefinition() {
        if (null == this.fieldDefinition) {
            // Built on the first call and reused; each field-definition type maps to its adapter
            // in ReportObjectAdapter.createFieldDefinition.
            this.fieldDefinition = ReportObjectAdapter.createFieldDefinition(this.getFormattedOtherField().getFieldObject().getFieldDefinition());
        }
        return this.fieldDefinition;
    }
    
    public IFieldFormat getFieldFormat() {
        return this.getFormattedOtherField().getFieldFormat();
    }
    
    public boolean isNullValue() {
        // True for a missing value and also for ranges and empty arrays, since unwrapValue maps
        // those to null.
        return null == this.getValue();
    }
    
    /**
     * The boolean flag is passed unchanged to the formatted field, as in the right, prefix and
     * suffix getters below.
     */
    public String getFixedLeft(final boolean b) {
        return this.getFormattedOtherField().getFixedLeft(b);
    }
    
    public String getFixedRight(final boolean b) {
        return this.getFormattedOtherField().getFixedRight(b);
    }
    
    public String getPrefix(final boolean b) {
        return this.getFormattedOtherField().getPrefix(b);
    }
    
    public String getSuffix(final boolean b) {
        return this.getFormattedOtherField().getSuffix(b);
    }
    
    public String getValueString() {
        return this.getFormattedOtherField().getValueString();
    }
}
