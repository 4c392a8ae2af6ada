/*
 * Time field extending the OLE date field with a time format and hour, minute, second and
 * nanosecond getters; each part getter may throw CrystalException.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ITimeFormat;

/**
 * IRCMTimeField
 */

public interface IRCMTimeField extends IRCMOleDateField
{
   public ITimeFormat timeProperties();
   public int getHours() throws CrystalException;
   public int getMinutes() throws CrystalException;
   public int getSeconds() throws CrystalException;
   public long getNanoseconds () throws CrystalException;
}
