/*
 * Adapts a formatted boolean field to IRCMBooleanField, taking its value from the base adapter's
 * value and its format from the formatted field.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.reportdefinition.IBooleanFormat;

class BooleanFieldModel extends SimpleTextFieldAdapter implements IRCMBooleanField {

    BooleanFieldModel(DataContext dataContext, FormattedOtherFieldObject fieldObject) {
        super(dataContext, fieldObject, ValueType.bool);
    }

    public IBooleanFormat booleanProperties() {
        return getFormattedOtherField().getBooleanProperties();
    }

    /**
     * Casts without a check, so the field's value must be a BooleanValue or this throws.
     */
    private BooleanValue booleanValue() {
        return (BooleanValue) getCrystalValue();
    }

    public boolean getValue() {
        return booleanValue().getBoolean();
    }
}
