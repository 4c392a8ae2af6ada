/*
 * Event carrying the RemoteAgent that fired it, a ResultInfo (null for start, transaction and
 * rollback-start notices) and an int that RemoteAgent sets to a nesting level or 0.
 */
package com.jalrolor.proxy.remoteagent;

import java.util.EventObject;

public class RemoteAgentEvent extends EventObject {
   private ResultInfo resultInfo = null;
   private int requestIndex = 0;

   public RemoteAgentEvent(RemoteAgent source, ResultInfo initResult, int initRequestIndex) {
      super(source);
      this.resultInfo = initResult;
      this.requestIndex = initRequestIndex;
   }

   public ResultInfo getResultInfo() {
      return this.resultInfo;
   }

   public int getRequestIndex() {
      return this.requestIndex;
   }
}
