package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when reading a report that groups its data on the server, which is not supported.
 */
public class ServerGroupingException extends ArchiveException {

  public ServerGroupingException(String errorID, String resClassName) {
    super(errorID, resClassName, CommonResources.getFactory(), "ServerGroupingNotSupported");
  }
}
