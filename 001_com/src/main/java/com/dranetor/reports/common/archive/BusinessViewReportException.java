/*
 * Fixes ArchiveException to one resource key, so a throw site supplies only an error id, debug
 * text and, optionally, a cause.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Archive exception reporting that business-view reports are not supported.
 */
public class BusinessViewReportException extends ArchiveException {

  private static final String messageKey = "BusinessViewsNotSupported";

  public BusinessViewReportException(String errorID, String resClassName) {
    // resClassName is passed on as the debug string, and the message comes from the common
    // resources factory.
    super(errorID, resClassName, CommonResources.getFactory(), messageKey);
  }
  public BusinessViewReportException(String errorID, String resClassName, Throwable inChainedException) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey, inChainedException);
  }
}
