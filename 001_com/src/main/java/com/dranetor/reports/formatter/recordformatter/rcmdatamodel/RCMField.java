/*
 * Base for report objects backed by a formatted field. The constructor reads the field's
 * non-special value once, flattens it with unwrapValue and keeps it, and typed subclasses cast
 * getFieldValue to their own value class. Font, alignment, string format, field format and every
 * text piece (fixed and inner prefixes and suffixes, main text) are delegated to the formatted
 * field. The field definition is wrapped lazily on first request through createFieldDefinition.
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
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.priterio.sdk.enums.AlignmentType;

/**
 * Contains the Field object and any formatting applied to it.
 *
 */
abstract class RCMField extends RCMFormattedBase implements IRCMSimpleTextContent, IRCMFieldObject {

    private FormattedOtherFieldObject formattedOtherField;
    /**
     * Set only in the constructor and never re-read from the formatted field afterwards.
     */
    private CrystalValue value;
    private RCMFieldDefinition fieldDefinition = null;

    /**
     * @param section Section in which this field is currently being used
     * @param field Field data source
     */
    RCMField(RCMObjectContext section, FormattedOtherFieldObject field, ValueType expectedValueType) {
        super(section);
        this.formattedOtherField = field;
        // A range value becomes null and an array becomes its first element, so an array holding 5
        // and 7 stores 5.
        this.value = unwrapValue(field.getNonSpecialValue());
        // A null value or a null expected type passes. Subclasses cast getFieldValue on the strength
        // of this check.
        assert null == value || null == expectedValueType || value.getValueType() == expectedValueType;
    }

    /**
     * @return the formatted Field object
     */
    @Override
    final IFormattedObject getFormattedObject() {
        return getFormattedOtherField();
    }

    /**
     * @return the underlying formatted Field object
     */
    final FormattedOtherFieldObject getFormattedOtherField() {
        return this.formattedOtherField;
    }

    final CrystalValue getFieldValue() {
        return value;
    }

    /**
     * Unwraps a field value: range values yield null, arrays yield their
     * unwrapped first element, or null when empty.
     */
    static CrystalValue unwrapValue(CrystalValue fieldValue) {
        // Recursion handles nested arrays: an array whose first element is an empty array yields
        // null, as does one whose first element is a range.
        if (null == fieldValue) {
            return null;
        }

        if (fieldValue instanceof RangeValue) {
            return null;
        }

        if (fieldValue instanceof ArrayValue) {
            ArrayValue array = (ArrayValue)fieldValue;
            if (array.getLength() > 0) {
                // Only the first element is kept; the rest of the array is ignored.
                return unwrapValue(array.get(0));
            } else {
                return null;
            }
        }

        return fieldValue;
    }

    public IFontInfo getFontInfo() {
        return getFormattedOtherField().getFontInfo();
    }

    public AlignmentType getHorizontalAlignment() {
        return getFormattedOtherField().getAlignment();
    }

    public AlignmentType getVerticalAlignment() {
        // Always defaultAligned, whatever the formatted field says.
        return AlignmentType.defaultAligned;
    }

    public final IRCMSimpleTextContent getSimpleContent() {
        return this;
    }

    public final IStringFormat getSimpleTextProperties() {
        return formattedOtherField.getStringFormat();
    }

    public IRCMFieldDefinition getFieldDefinition() {
        // Cached after the first call. If createFieldDefinition returns null for an unknown
        // definition kind (with assertions off), nothing is cached and each call retries.
        if (null == fieldDefinition) {
            FieldDefinition fieldDef = getFormattedOtherField().getFieldObject().getFieldDefinition();
            fieldDefinition = createFieldDefinition(fieldDef);
        }
        return fieldDefinition;
    }

    public IFieldFormat getFieldFormat() {
        return getFormattedOtherField().getFieldProperties();
    }

    /**
     * Also true for range values and empty arrays, because unwrapValue maps both to null.
     */
    public boolean isNullValue() {
        return null == getFieldValue();
    }

    /**
     * The fixed left and right texts use the outer padded prefix and suffix, whereas getPrefix and
     * getSuffix use the inner ones; translate is passed through unchanged.
     */
    public String getFixedLeft(boolean translate) {
        return getFormattedOtherField().getPaddedPrefix(translate);
    }

    public String getFixedRight(boolean translate) {
        return getFormattedOtherField().getPaddedSuffix(translate);
    }


    public String getPrefix(boolean translate) {
        return getFormattedOtherField().getPaddedInnerPrefix(translate);
    }

    public String getValueString() {
        return getFormattedOtherField().getMainText();
    }

    public String getSuffix(boolean translate) {
        return getFormattedOtherField().getPaddedInnerSuffix(translate);
    }
}
