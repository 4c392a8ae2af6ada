/*
 * Wraps a formatted field whose value is a date-time. Date parts come from the value's date
 * component and time parts from its time component, while the time, date and date-time format
 * properties are read from the formatted field rather than from the value. Each getter re-reads
 * the value that RCMField captured when the field was constructed.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.reportdefinition.IDateFormat;
import com.dranetor.reports.reportdefinition.IDateTimeFormat;
import com.dranetor.reports.reportdefinition.ITimeFormat;

/**
 * Contains the Field object and any formatting applied to it.
 *
 */
class RCMDateTimeField extends RCMField implements IRCMDateTimeField {

    /**
     * @param section Section in which this field is currently being used
     * @param field Field data source
     */
    RCMDateTimeField(RCMObjectContext section, FormattedOtherFieldObject field) {
        // Passing ValueType.dateTime lets the superclass assertion check the value type, which is
        // what makes the cast in getDateTimeValue hold when assertions are enabled.
        super(section, field, ValueType.dateTime);
    }

    /**
     * The three format getters read from the formatted field and work even when the field has no
     * value.
     */
    public ITimeFormat timeProperties() {
        return getFormattedOtherField().getTimeFormat();
    }

    public IDateTimeFormat dateTimeProperties() {
        return getFormattedOtherField().getDateTimeFormat();
    }

    public IDateFormat dateProperties() {
        return getFormattedOtherField().getDateFormat();
    }

    private DateTimeValue getDateTimeValue() {
        // Returns null when the field has no value, so every time and date getter below then
        // throws NullPointerException; check isNullValue first.
        return (DateTimeValue)getFieldValue();
    }

    public int getHours() {
        return getDateTimeValue().getTimeValue().getHours();
    }

    public int getMinutes() {
        return getDateTimeValue().getTimeValue().getMinutes();
    }

    /**
     * Only the whole-second part is returned here; the sub-second part is read separately through
     * getNanoseconds.
     */
    public int getSeconds() {
        return getDateTimeValue().getTimeValue().getWholeSeconds();
    }

    public long getNanoseconds() {
        return getDateTimeValue().getTimeValue().getNanoseconds();
    }

    public double getOleDate() {
        return getDateTimeValue().getOleDate();
    }

    public int getDay() {
        return getDateTimeValue().getDateValue().getDay();
    }

    public int getMonth() {
        return getDateTimeValue().getDateValue().getMonth();
    }

    public int getYear() {
        return getDateTimeValue().getDateValue().getYear();
    }

}
