package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * <p> Implemented by Report Application services for enterprise platform. </p>
 *
 */
interface IReportAppService {

  /**
   * This is called to initialize the service.
   *
   * @param session a ReportAppSession object
   * @throws ReportSDKException
   */
  public void initialize(ReportAppSession session) throws ReportSDKException;

}
