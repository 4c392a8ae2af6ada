package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Archive exception reporting that Crystal Query reports are not supported (the com.jalrolor
 * CrystalQueryReportException on this tree's ArchiveException, in the form of its siblings
 * BusinessViewReportException and DictionaryReportException). JRCReportLoader catches it.
 */
public class CrystalQueryReportException extends ArchiveException {

  private static final String messageKey = "CrystalQueryNotSupported";

  public CrystalQueryReportException(String errorID, String resClassName) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey);
  }
  public CrystalQueryReportException(String errorID, String resClassName, Throwable inChainedException) {
    super(errorID, resClassName, CommonResources.getFactory(), messageKey, inChainedException);
  }
}
