/*
 * Picks the formatted object class for a field. A multi-value parameter goes to its own factory.
 * Any other value type than string, memo or member gets FormattedOtherFieldObject, or the
 * text-layouted variant when the field needs a special format. For string, memo and member fields,
 * the row's current value decides whether FormattedOtherFieldObject can show it or a
 * FormattedStringFieldObject is needed.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldObject;

public final class FormattedFieldFactory {

    public static FormattedReportObject create(FormattedObjectState parentState,
            FormattedObjectState objectState, FieldObject fieldObject, IRow row,
            FormattingContext.FormattingContextStyle contextStyle) {
        if (FormattedMultiValueParameterObject.isMultiValueParameter(fieldObject, contextStyle))
            return FormattedMultiValueParameterObject.create(parentState, objectState, fieldObject, row,
                    contextStyle);
        else {
            ValueType valueType = fieldObject.getFieldDefinition().getValueType();
            // Example: a number or date field lands in this branch, while string, memo and member
            // fields go to the text check below.
            if (valueType != ValueType.string && valueType != ValueType.memo
                    && valueType != ValueType.member) {

                FormattedOtherFieldObject otherFieldObject = new FormattedOtherFieldObject(parentState,
                        objectState, fieldObject, row, contextStyle);
                if (fieldObject.needsSpecialFormat())
                    return (new FormattedTextLayoutedOtherFieldObject(parentState, objectState,
                            fieldObject, row, contextStyle));

                return otherFieldObject;
            } else {

                // The value is read from the given row, so the class chosen can differ from row to
                // row for the same field.
                CrystalValue value = row.getValue(fieldObject.getFieldDefinition());
                // Any value that is neither a StringValue nor a MemberValue leaves the text empty,
                // and that empty text is what gets checked.
                String text = "";
                if (value instanceof StringValue) {
                    text = ((StringValue) value).getString();
                } else if (value instanceof MemberValue) {
                    text = ((StringValue) ((MemberValue) value).getDisplayValue())
                            .getString();
                }

                // Text that canDisplayText accepts with the field's font and colour gets
                // FormattedOtherFieldObject; any other text gets FormattedStringFieldObject.
                if (fieldObject.canDisplayText(text, fieldObject.getFontColourProperties()))
                    return new FormattedOtherFieldObject(parentState, objectState, fieldObject, row, contextStyle);
                else
                    return new FormattedStringFieldObject(parentState, objectState, fieldObject, row, contextStyle);
            }
        }

    }

    /**
     * Private, so the class is only used through the static create.
     */
    private FormattedFieldFactory() {
    }

}
