package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.a.aa;
import com.dranetor.reports.common.a.ai;
import com.dranetor.reports.common.a.m;
import com.dranetor.reports.common.a.t;
import com.dranetor.reports.common.a.y;

/**
 * Settings that control how a time is formatted: the part types, the AM and PM strings, and the
 * separators.
 */
public abstract interface IRCMTimeProperties
{
 public abstract aa timeBase();
 public abstract m AMPMType();
 public abstract ai hourType();
 public abstract y minuteType();
 public abstract t secondType();
 /**
  * Appended to PM times, depending on the AM/PM type.
  */
 public abstract String PMString();
 public abstract String AMString();
 public abstract String minuteSecondSeparator();
 public abstract String hourMinuteSeparator();
}
