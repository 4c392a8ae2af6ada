/*
 * Read-only view of report statistics: the version parts, the last saver's name, revision and
 * editing-time counts, and four dates. No setters are declared.
 */
package com.dranetor.sdk.occa.report.document;

import java.util.Date;

public interface IReportStatistics {
    int getReportVersionMajor();

    int getReportVersionMinor();

    int getReportVersionLetter();

    String getLastSavedByPersonName();

    int getRevisionNumber();

    int getTotalEditingTime();

    Date getLastPrintedDate();

    Date getCreatedDate();

    Date getLastSavedDate();

    Date getDataFetchDate();
}
