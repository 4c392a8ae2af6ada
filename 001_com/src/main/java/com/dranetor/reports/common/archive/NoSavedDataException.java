package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when a report has to be opened with its saved data and holds none.
 */
public class NoSavedDataException extends ArchiveException {

  public NoSavedDataException(String errorID, String resClassName) {
    super(errorID, resClassName, CommonResources.getFactory(), "NoSavedData");
  }
}
