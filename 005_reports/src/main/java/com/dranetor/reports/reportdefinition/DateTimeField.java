/*
 * Wraps a single date-time value as a report field. A new instance takes the current moment. write
 * stores the base field data followed by the date and the time as two 32-bit integers, and
 * readBody restores them in that same order. getName renders the value as formula text.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.types.FormulaTextOption;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 *
 * For storing instances of <DateTimeValue> in serialized form.
 */
class DateTimeField extends com.dranetor.reports.reportdefinition.ReportFieldBase  {

    /**
     * Set to the current moment by the constructor and replaced wholesale by readBody.
     */
    private DateTimeValue dateTime;


    /**
     * Creates a field holding the current date and time.
     */
    public DateTimeField()  {

        this.dateTime = DateTimeValue.now();
    }

    /** Gets the value of the <DateTimeValue> held in this object */
    public Value getFormulaValue()  {
        return dateTime;
    }

    /** Save instance */
    protected void write(ITslvOutputRecordArchive listener) throws ReportException, ReadException  {
        listener.startRecord(348, 1792, 4);

        super.write(listener);

        // Date and time are converted separately; readBody must load them in this same order, date
        // first and then time.
        int crDate = DateValue.getCRDate(dateTime.getDateValue());
        int crTime = TimeValue.getCRTime(dateTime.getTimeValue());

        listener.storeInt32(crDate);
        listener.storeInt32(crTime);

        listener.endRecord();
    }

    /** Retrieve instance */
    protected void readBody(ITslvInputRecordArchive stream) throws ReportException  {

        // The base portion comes first in the record, so it is dealt with before the date and time
        // integers are loaded.
        skipItem(stream);

        int crDate = stream.loadInt32();
        int crTime = stream.loadInt32();

        dateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));

        // Anything after the two integers in the record is ignored.
        stream.skipRestOfRecord();
    }

    public final String getName()
    {
        // Formatted as a DATE_TIME value with the default formula-text options.
        return ValueFormatter.toFormulaText(ValueType.DATE_TIME, dateTime, FormulaTextOption.DEFAULT);
    }
}
