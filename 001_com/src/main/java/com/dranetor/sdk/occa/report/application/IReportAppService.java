package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * A service that a report app session initializes by passing itself in.
 */
interface IReportAppService
{
    

    /**
     * initialize
     * methods responsible for all initialization provided
     * by the service class host
     * @param reportAppSession Object which to register with for service
     * initialization and notifications
     */
    void initialize(ReportAppSession reportAppSession) throws ReportSDKException;

}
