/*
 * Read-only accessors for time formatting: the clock base, the AM/PM, hour, minute and second
 * styles as enum types, and the AM and PM labels and separators as Strings.
 */
package com.dranetor.reports.recordcontentmodel;

import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.MinuteType;

public abstract interface IRCMTimeProperties
{
 public abstract ClockType timeBase();
 public abstract AMPMType AMPMType();
 public abstract HourType hourType();
 public abstract MinuteType minuteType();
 public abstract SecondType secondType();
 public abstract String PMString();
 public abstract String AMString();
 public abstract String minuteSecondSeparator();
 public abstract String hourMinuteSeparator();
}
