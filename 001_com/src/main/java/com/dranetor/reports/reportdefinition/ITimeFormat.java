/*
 * Getters for a time format: the clock kind and the AM/PM, hour, minute and second kinds, plus a
 * pattern string for each of the hour, minute, AM/PM and second parts.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.SecondType;

public interface ITimeFormat
{
	public ClockType getClockType();
	public AMPMType getAmPmType();
	public HourType getHourType();
	public MinuteType getMinuteType();
	public SecondType getSecondType();

	public String getHourPattern();
	public String getMinutePattern();
	public String getAmPmPattern();
	public String getSecondPattern();
}
