/*
 * Factory that creates a report source object from localeName, an Object, and localeID, a Locale.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public interface IReportSourceFactory2
{
    Object createReportSource(Object localeName, Locale localeID) throws ReportSDKException;
}
