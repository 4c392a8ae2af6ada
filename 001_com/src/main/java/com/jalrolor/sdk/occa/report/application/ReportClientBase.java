/*
 * Base for report clients that share one remote agent, a locale and a listener list. The check
 * methods read the user rights bit mask from the agent's security context and fail with a
 * localized ReportSDKException when a required bit is clear. sendRequest connects the agent,
 * executes one request at normal priority and turns a failed result code into an exception. Each
 * check reads the agent, so setRemoteAgent has to come first.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.IRemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Locale;
import java.util.Vector;

abstract class ReportClientBase {
   /**
    * Null until setRemoteAgent is called; sendRequest fails with the remote-agent-not-set error
    * while it is null.
    */
   private IRemoteAgent remoteAgent = null;
   /**
    * Starts as the JVM default locale and picks the language of every error message built here.
    */
   private Locale locale = Locale.getDefault();
   /**
    * getListeners returns this same Vector, so callers see later additions and removals.
    */
   private Vector listeners = new Vector();

   // user right bits: 1 view, 2 full access, 4 modify, 8 API enabled, 16 export, 32 refresh
   void checkFullAccess() throws ReportSDKException {
      // Both bit 8 and bit 2 are required, tested in that order, so a user lacking both gets the
      // API-disabled error rather than the rights error. Rights 9 (1 + 8) fail at the second test.
      int userRights = this.remoteAgent.getSecurityContext().getUserRights();
      if((userRights & 8) == 0) {
         ReportSDKException.throwReportSDKException(266247, SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
      }

      if((userRights & 2) == 0) {
         ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
      }

   }

   void checkCrapiAccess() throws ReportSDKException {
      this.checkRights(true);
   }

   /**
    * Bit 1 is always required, and bit 8 only when crapi is true. Rights 9 pass with either flag;
    * rights 1 pass only with false.
    */
   void checkRights(boolean crapi) throws ReportSDKException {
      int userRights = this.remoteAgent.getSecurityContext().getUserRights();
      if(crapi && (userRights & 8) == 0) {
         ReportSDKException.throwReportSDKException(266247, SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
      }

      if((userRights & 1) == 0) {
         ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
      }

   }

   /**
    * Needs only bit 4; bits 8 and 1 are not checked here.
    */
   void checkModifyRights() throws ReportSDKException {
      int userRights = this.remoteAgent.getSecurityContext().getUserRights();
      if((userRights & 4) == 0) {
         ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
      }

   }

   void checkExportRights() throws ReportSDKException {
      int userRights = this.remoteAgent.getSecurityContext().getUserRights();
      if((userRights & 16) == 0) {
         ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight_Export", this.locale));
      }

   }

   void checkRefreshRights() throws ReportSDKException {
      int userRights = this.remoteAgent.getSecurityContext().getUserRights();
      if((userRights & 32) == 0) {
         ReportSDKException.throwReportSDKException(-2147467231, SDKResourceManager.getString("Error_NotEnoughRight_Refresh", this.locale));
      }

   }

   /**
    * Subclasses react to mapped events here; the two document hooks below do nothing unless
    * overridden.
    */
   abstract void handleEvent(MappingEventType event, EventObject eventObject) throws ReportSDKException;

   void onDocumentOpened(IReportClientDocument clientDoc) {
   }

   void onDocumentClosed(IReportClientDocument clientDoc) {
   }

   void addListener(EventListener listener) {
      this.listeners.add(listener);
   }

   void removeListener(EventListener listener) {
      this.listeners.remove(listener);
   }

   Vector getListeners() {
      return this.listeners;
   }

   void setRemoteAgent(IRemoteAgent remoteAgent) {
      this.remoteAgent = remoteAgent;
   }

   IRemoteAgent getRemoteAgent() {
      return this.remoteAgent;
   }

   Locale getLocale() {
      return this.locale;
   }

   void setLocale(Locale locale) {
      this.locale = locale;
   }

   /**
    * Connects the agent before every request. Only a result whose code is not failed is returned;
    * a failed one is turned into an exception by ExceptionHelper using this client's locale.
    */
   ResultInfo sendRequest(int requestID, int formatVersion, IXMLSerializable requestBody) throws ReportSDKException {
      if(this.remoteAgent == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.locale));
      }

      this.remoteAgent.connectAgent();
      ResultInfo result = this.remoteAgent.execute(requestID, formatVersion, requestBody, RequestPriority.NORMAL);
      if(ResultCode.FAILED(result.getResultCode())) {
         ExceptionHelper.throwResultInfoException(result, this.locale);
      }

      return result;
   }
}
