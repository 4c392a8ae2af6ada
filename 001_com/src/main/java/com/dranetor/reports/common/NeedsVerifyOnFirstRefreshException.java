package com.dranetor.reports.common;

/**
 * Thrown when a report (or subreport) asks for its database to be verified on the first refresh
 * and that has to happen before its data can be processed. The data processor rethrows it with
 * the subreport's name when it reaches it while making a subreport's processor; the export
 * supervisor looks for it among the causes of a failed export. The message is the cause's.
 */
public class NeedsVerifyOnFirstRefreshException extends CrystalRuntimeException
{
  public NeedsVerifyOnFirstRefreshException(String subsystem, String component, Throwable cause)
  {
    super(subsystem, component, cause);
  }
}
