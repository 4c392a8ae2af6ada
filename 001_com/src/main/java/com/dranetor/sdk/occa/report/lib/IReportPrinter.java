/*
 * Configures and runs printing of a report source. Settings cover the printer and job title,
 * copies, collation, duplex, paper, page ranges, database log-on, parameter values, selection
 * formulas and locale. Printing then runs through one of the print overloads. Progress listeners
 * can be added or removed individually or all at once, and a print can be cancelled.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PaperSource;
import com.dranetor.sdk.occa.report.document.PrintReportOptions;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;

import java.awt.print.PrinterJob;
import java.util.List;
import java.util.Locale;

public interface IReportPrinter {
   IReportSource getReportSource();

   void setReportSource(IReportSource reportSource);

   String getPrinterName();

   /**
    * The printer-name, collation, duplex, paper and page-range setters declare
    * ReportSDKPrinterException; the other setters declare none.
    */
   void setPrinterName(String printerName) throws ReportSDKPrinterException;

   int getNCopies();

   void setNCopies(int copies);

   boolean isCollated();

   void setCollated(boolean collated) throws ReportSDKPrinterException;

   PrinterDuplex getDuplex();

   void setDuplex(PrinterDuplex duplex) throws ReportSDKPrinterException;

   PaperSize getPaperSize();

   void setPaperSize(PaperSize paperSize) throws ReportSDKPrinterException;

   PaperSource getPaperSource();

   void setPaperSource(PaperSource paperSource) throws ReportSDKPrinterException;

   PrintReportOptions.PageRange[] getPageRangeLimits();

   void setPageRangeLimits(PrintReportOptions.PageRange[] pageRanges) throws ReportSDKPrinterException;

   /**
    * Single-range overload next to the array form.
    */
   void setPageRangeLimits(PrintReportOptions.PageRange pageRange) throws ReportSDKPrinterException;

   String getJobTitle();

   void setJobTitle(String jobTitle);

   /**
    * The log-on and parameter getters declare ReportSDKExceptionBase, unlike the other getters.
    */
   ConnectionInfos getDatabaseLogOnInfos() throws ReportSDKExceptionBase;

   void setDatabaseLogOnInfos(ConnectionInfos connectionInfos);

   Fields<IParameterField> getParameterFields() throws ReportSDKExceptionBase;

   void setParameterFields(Fields<IParameterField> parameterFields);

   String getSelectionFormula();

   void setSelectionFormula(String formula);

   String getViewTimeSelectionFormula();

   void setViewTimeSelectionFormula(String formula);

   Locale getLocale();

   void setLocale(Locale locale);

   void addPrintProgressListener(IPrintProgressListener listener);

   void removePrintProgressListener(IPrintProgressListener listener);

   void removeAllPrintProgressListeners();

   /**
    * Three overloads: no arguments, explicit PrintReportOptions, or a caller-built PrinterJob.
    */
   void print() throws ReportSDKExceptionBase;

   void print(PrintReportOptions options) throws ReportSDKExceptionBase;

   void print(PrinterJob printerJob) throws ReportSDKExceptionBase;

   void cancel() throws ReportSDKExceptionBase;

   void setContexts(List<IRequestContext> contexts);
}
