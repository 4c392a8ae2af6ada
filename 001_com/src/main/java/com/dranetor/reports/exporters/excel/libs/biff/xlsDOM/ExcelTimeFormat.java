/*
 * Builds a time number-format string from an ITimeFormat: hour, minute and second codes joined by
 * quoted separators, plus an AM/PM marker in 12-hour mode and an optional locale prefix.
 * formatTime keeps the format in a field for the part helpers and appends to a shared buffer that
 * only reset clears.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.reportdefinition.ITimeFormat;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.SecondType;

import java.util.Locale;

/**
 * Formats time content.
 */
public class ExcelTimeFormat
extends ExcelCellContentFormat<ITimeFormat>
{
	private static final String amPmText = "AM/PM";
	
	private final StringBuilder buffer = new StringBuilder(32);
	private ITimeFormat format;
	
	public ExcelTimeFormat(Locale locale)
	{
		super(locale);
	}
	
	@Override
	void reset() {
		format = null;
		buffer.delete(0, buffer.length());
	}
	
	@Override
	String formatValue(ITimeFormat format) {
		return formatTime(format, false);
	}
	
	// ITimeFormat's pattern getters hold the AM string (getHourPattern), the PM string
	// (getMinutePattern), the hour/minute separator (getAmPmPattern) and the minute/second
	// separator (getSecondPattern); getAmPmType is the position of the AM/PM marker.
	protected String formatTime(ITimeFormat timeFormat, boolean includeDate)
	{
		format = timeFormat;
		// With hour, minute and second all shown as two digits, this gives hh, the quoted hour
		// separator, mm, the quoted minute separator, then ss.
		buffer.append(hourPart()).append(minutePart()).append(secondPart());
		if(format.getClockType() == ClockType.mod12) {
			// The marker is written only when either pattern string is non-empty; otherwise no
			// marker is written and the date prefix is dropped too.
			if (format.getHourPattern().length() > 0 || format.getMinutePattern().length() > 0)
				switch(format.getAmPmType())
				{
					case after:  buffer.append(" ").append(amPmText); break;
					case before: buffer.insert(0, amPmText+" "); break;
				}
			else includeDate = false; 
		}
		// Inserted last so the prefix comes before a leading AM/PM marker.
		if (includeDate) buffer.insert(0, getLocalePrefix());
		return buffer.toString();
	}
	
	private String hourPart()
	{
		// No separator follows the hour when neither minutes nor seconds are shown, so an
		// hours-only format gives just h or hh.
		String separator = !(this.format.getMinuteType() == MinuteType.noMinute && this.format.getSecondType() == SecondType.noSecond)
				? quote(this.format.getAmPmPattern()) : "";
		switch(this.format.getHourType())
		{
			case numericHourNoLeadingZero : return "h"+separator;  
			case numericHour              : return "hh"+separator;
			default                       : return "";
		}
	}
	private String minutePart()
	{
		String separator = this.format.getSecondType() != SecondType.noSecond
				? quote(this.format.getSecondPattern()) : "";
		switch(this.format.getMinuteType())
		{
			case numericMinuteNoLeadingZero : return "m"+separator;
			case numericMinute              : return "mm"+separator;
			default                         : return "";
		}
	}
	private String secondPart()
	{
		switch(this.format.getSecondType())
		{
			case numericSecondNoLeadingZero : return "s";
			case numericSecond              : return "ss";
			default                         : return "";
		}
	}
}
