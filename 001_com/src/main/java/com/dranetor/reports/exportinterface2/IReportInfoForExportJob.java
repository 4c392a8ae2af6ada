package com.dranetor.reports.exportinterface2;

import com.dranetor.reports.common.enums.ReportKind;

import java.util.Locale;

/**
 * Describes the report for one export job passed to initializeExportJob. Author, title, locale,
 * summary and comments may be null, so exporters must handle that. Report name and file name never
 * include a path.
 */
public interface IReportInfoForExportJob
{
  /**
   * Returns the kind of report we are exporting
   */
  ReportKind getReportKind();
  
  
  /**
   * Returns the report name (without a path). It <b>will not</b> return a path, and it's not intended to be
   * a unique name.
   */
  String getReportName();

  /** @return The filename (with no path) of the report to open. */
  String getFileName();

	/** @return The path to the report. */
  String getPath();

	/** @return The author of this report. May allways return null if no author info */
  String getAuthor();

	/** @return The title of this report. May allways return null if no title info */
  String getTitle();

	/** @return The locale of this report (and results). May allways return null if no locale info */
  Locale getLocale();

	/**
	 * You can specify a summary of this report. May allways return null.
	 */
  String getSummary();

	/**
	 * Also, you can specify comments. May allways return null.
	 */
  String getComments();

  /**
   * Returns whether or not this report has saved data in it or not
   */
  boolean isSaveWithData();

  /** @return The folder in which the export job may keep its temporary files. */
  String getTempDirectory();

  /** @return The keywords of this report. May allways return null if no keyword info */
  default String getKeywords()
  {
    return null;
  }

  /**
   * Returns whether the job may turn the report's group tree into bookmarks. Jobs that don't say
   * otherwise allow it.
   */
  default boolean isBookmarkCreationAllowed()
  {
    return true;
  }
}
