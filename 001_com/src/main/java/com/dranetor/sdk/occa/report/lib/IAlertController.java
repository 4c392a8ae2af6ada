/*
 * Declares controller operations for adding, removing and replacing alerts and for reading an
 * alert's triggered messages. Each declares ReportSDKException.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IAlert;

public interface IAlertController {
   int add(IAlert alert) throws ReportSDKException;

   void remove(IAlert alert) throws ReportSDKException;

   void modify(IAlert oldAlert, IAlert newAlert) throws ReportSDKException;

   Strings getTriggeredMessages(IAlert alert, int index) throws ReportSDKException;
}
