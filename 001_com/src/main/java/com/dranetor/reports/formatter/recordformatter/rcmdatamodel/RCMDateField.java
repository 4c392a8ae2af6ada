package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.reportdefinition.IDateFormat;

/**
 * Contains the Field object and any formatting applied to it.
 *
 */
class RCMDateField extends RCMField implements IRCMDateField {

    /**
     * @param section Section in which this field is currently being used
     * @param field Field data source
     */
    RCMDateField(RCMObjectContext section, FormattedOtherFieldObject field) {
        // The unwrapped value is asserted to be a date; the cast in getDateValue relies on that
        // when the value is not null.
        super(section, field, ValueType.date);

    }

    public IDateFormat dateProperties() {
        return getFormattedOtherField().getDateFormat();
    }

    /**
     * This is null for a null, range or empty-array field value, and the getters below then throw
     * NullPointerException.
     */
    private DateValue getDateValue() {
        return (DateValue)getFieldValue();
    }

    public int getDay() {
        return getDateValue().getDay();
    }

    public int getMonth() {
        return getDateValue().getMonth();
    }

    public int getYear() {
        return getDateValue().getYear();
    }
    public double getOleDate()
    {
        return getDateValue().getOleDate();
    }

}
