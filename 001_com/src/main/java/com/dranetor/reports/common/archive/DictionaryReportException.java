/*
 * Builds an ArchiveException whose message always comes from one key in the common resources, so
 * callers give only an error id and debug text.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Archive exception reporting that dictionary reports are not supported.
 */
public class DictionaryReportException extends ArchiveException {

  private static final String messageKey = "DictionaryNotSupported";

  public DictionaryReportException(String errorID, String resClassName) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey);
  }
  public DictionaryReportException(String errorID, String resClassName, Throwable inChainedException) {
    // Same message as the two-argument form, with the cause chained as the inner exception.
    super(errorID, resClassName, CommonResources.getFactory(), messageKey, inChainedException);
  }
}
