/*
 * Builds set-SQL-logon-info requests for the database controller and keeps the two states needed
 * to redo and undo a logon change. setConnectionInfos must run first, before the live info is
 * altered. Until it runs, both requests carry null info, and prepare and execute copy nothing but
 * still fire their events. The forward request and prepare use the new-state clone, while the undo
 * request and execute use the snapshot of the old state.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.SQLLogonInfoRequest;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undo unit for a connection-info change. prepare applies the modified state and execute applies the
 * original state, both onto the same live connectionInfo.
 */
class SqlLogonInfoAction extends Action {
   private IConnectionInfo connectionInfo = null;
   private IConnectionInfo modifiedConnectionInfo = null;
   /**
    * Stays null when the live info passed in was null; undo requests then carry null connection
    * info.
    */
   private IConnectionInfo originalConnectionInfo = null;

   SqlLogonInfoAction() {
      this.actionKind = 0;
   }

   @Override
   public RequestBase getRequest() {
      return this.createLogonInfoRequest(false);
   }

   RequestBase createLogonInfoRequest(boolean undo) {
      SQLLogonInfoRequest request = new SQLLogonInfoRequest();
      request.setID(RequestID.setSQLLogonInfoRequest);
      IClone source = undo?this.originalConnectionInfo:this.modifiedConnectionInfo;
      // A missing snapshot gives a request whose connection info is null rather than an error.
      request.setConnectionInfo(source == null?(IConnectionInfo)null:(IConnectionInfo)source.clone(true));
      return request;
   }

   @Override
   public RequestBase getUndoRequest() {
      return this.createLogonInfoRequest(true);
   }

   @Override
   public void prepare() throws ReportSDKException {
      DatabaseController databaseController = (DatabaseController)this.controller;
      // beforeChange and afterChange are fired even when either info is null and nothing gets
      // copied.
      databaseController.fireEvent(MappingEventType.beforeChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.connectionInfo));
      if(null != this.modifiedConnectionInfo && null != this.connectionInfo) {
         this.modifiedConnectionInfo.copyTo(this.connectionInfo, true);
      }

      databaseController.fireEvent(MappingEventType.afterChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.connectionInfo));
   }

   /**
    * The new state is cloned unconditionally, so modifiedConnectionInfo must not be null. A later
    * call with a null live info keeps the earlier original snapshot, because that field is only
    * reassigned when the live info is non-null.
    */
   void setConnectionInfos(IConnectionInfo connectionInfo, IConnectionInfo modifiedConnectionInfo) {
      this.connectionInfo = connectionInfo;
      if(null != this.connectionInfo) {
         this.originalConnectionInfo = (IConnectionInfo)this.connectionInfo.clone(true);
      }

      this.modifiedConnectionInfo = (IConnectionInfo)modifiedConnectionInfo.clone(true);
   }

   @Override
   public void execute() throws ReportSDKException {
      DatabaseController databaseController = (DatabaseController)this.controller;
      // Both events carry the live info, MappingKind.RECORD and index -1, as prepare's events do.
      databaseController.fireEvent(MappingEventType.beforeChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.connectionInfo));
      if(null != this.originalConnectionInfo && null != this.connectionInfo) {
         this.originalConnectionInfo.copyTo(this.connectionInfo, true);
      }

      databaseController.fireEvent(MappingEventType.afterChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.connectionInfo));
   }
}
