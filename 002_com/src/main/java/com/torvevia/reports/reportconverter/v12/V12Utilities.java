/*
 * Static helpers that pass a file name or stream, a locale and the progress callback wrapped in
 * V12Progress on to ZA.A and return its result; the class cannot be instantiated.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.progress.IWorkerProgress;
import com.jalrolor.reports.D.D.g;
import com.jalrolor.reports.D.NA;
import com.jalrolor.reports.D.TA;
import com.jalrolor.reports.E.AA;
import com.jalrolor.reports.F.ZA;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

final class V12Utilities {
  // Utility class
  private V12Utilities() {
  }

  public static ZA openV12ReportDocument(String fileName, boolean forFullUse, boolean testConnection, Locale locale, IWorkerProgress progress) throws g, FileNotFoundException, TA {
    // testConnection picks which of the two NA constants is passed as the open mode.
    NA openMode = testConnection ? NA.B : NA.I;
    return ZA.A(fileName, openMode, forFullUse, AA.A(), locale, new V12Progress(progress));
  }

  public static ZA openV12ReportDocument(InputStream stream, boolean forFullUse, Locale locale, IWorkerProgress progress) throws g, TA {
    // Unlike the file-name overload, this one passes the negation of forFullUse and no open mode.
    return ZA.A(stream, forFullUse == false, AA.A(), locale, new V12Progress(progress));
  }
}
