/*
 * Exposes a date field's value and date format to the record content model. The constructor hands
 * ValueType.date to the base class, whose assertion checks the unwrapped value against it. The
 * day, month, year and OLE-date getters all cast that stored value to DateValue, while the format
 * comes from the formatted field.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.reportdefinition.IDateFormat;

class DateFieldAdapter extends SimpleTextFieldAdapter implements IRCMDateField
{
    DateFieldAdapter(final DataContext dataContext, final FormattedOtherFieldObject formattedOtherFieldObject) {
        super(dataContext, formattedOtherFieldObject, ValueType.date);
    }
    
    public IDateFormat dateProperties() {
        return this.getFormattedOtherField().getDateFormat();
    }
    
    /**
     * The getters below dereference this result, so they need isNullValue() to be false.
     */
    private DateValue getDateValue() {
        return (DateValue)this.getValue();
    }
    
    public int getDay() {
        return this.getDateValue().getDay();
    }
    
    public int getMonth() {
        return this.getDateValue().getMonth();
    }
    
    public int getYear() {
        return this.getDateValue().getYear();
    }
    
    public double getOleDate() {
        return this.getDateValue().getOleDate();
    }
}
