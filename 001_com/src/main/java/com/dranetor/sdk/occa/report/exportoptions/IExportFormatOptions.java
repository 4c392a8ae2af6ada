/*
 * Base contract for every format's options: cloneable through IClone, and able to check its own
 * validity for a locale by throwing ReportSDKException.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public abstract interface IExportFormatOptions
  extends IClone
{
  public abstract void checkValidity(Locale locale)
    throws ReportSDKException;
}
