/*
 * Reports, as an ArchiveException, that a report built on a universe is not supported. Four of the
 * constructors fix the message key to UniverseNotSupported and look it up through the
 * CommonResources factory. They differ only in whether an extra object and a chained cause are
 * passed along. The fifth copies an existing CrystalException instead.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.CrystalException;

/**
 * Archive exception reporting that universe-based reports are not supported.
 */
public class UniverseReportException extends ArchiveException {

  /**
   * Resource key shared by the four constructors that build a new message.
   */
  private static final String messageKey = "UniverseNotSupported";

  public UniverseReportException(String errorID, String resClassName) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey);
  }
  public UniverseReportException(String errorID, String resClassName, Throwable inChainedException) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey, inChainedException);
  }
  public UniverseReportException(String errorID, String resClassName, Object object) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey, object);
  }
  public UniverseReportException(String errorID, String resClassName, Object object, Throwable inChainedException) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey, object, inChainedException);
  }
  public UniverseReportException(String errorID, String resClassName, CrystalException exceptionToCopy) {
    // No message key is passed here; the copied exception goes to the superclass instead.
    super(errorID, resClassName, exceptionToCopy);
  }
}
