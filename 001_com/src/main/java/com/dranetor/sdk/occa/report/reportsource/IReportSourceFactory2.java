/*
 * Declares one factory method that builds a report source object from another one for a given
 * locale.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public interface IReportSourceFactory2 {
   Object createReportSource(Object reportSource, Locale locale) throws ReportSDKException;
}
