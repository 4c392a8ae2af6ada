/*
 * Performs request actions locally, buffers them and sends them to a server-side agent over a
 * communication channel, then rolls buffered actions back when the server reports a failure. A
 * channel must be set through setCommunicationAdapter or setCommunicationChannel before anything
 * is sent. execute creates the server agent on first use and then tags each request with the agent
 * id. processRequest and submitRequest perform an action and record it in the ActionBuffer while
 * an agent exists. connectAgent sends the buffer as one compound request, and handleResult undoes
 * actions from the failing index and clears the buffer, with listeners told at each stage.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.SecurityContext;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;
import java.util.Vector;

public class RemoteAgent implements IRemoteAgent {
   private CommunicationChannel channel = null;
   /**
    * Both null and the empty string mean that no server agent exists (see hasAgentId); execute
    * creates one on demand.
    */
   private String agentId = "";
   private ISecurityContext securityContext;
   private IRemoteAgentHost host;
   private Locale locale;
   private ActionBuffer actionBuffer;
   private Vector listeners;
   /**
    * Set only while undoActionsFrom runs; performAndRecord does not buffer actions while it is
    * true.
    */
   private boolean inTransaction;
   /**
    * Copied from the adapter whenever a channel is set. When true, each performed action is
    * flushed at once through connectAgent, and rollback start and outcome events are not fired.
    */
   private boolean inSameProcess;

   public RemoteAgent() {
      this.securityContext = new SecurityContext();
      this.host = null;
      this.locale = Locale.getDefault();
      this.actionBuffer = new ActionBuffer();
      this.listeners = new Vector();
      this.inTransaction = false;
      this.inSameProcess = false;
   }

   public void addEventListener(IRemoteAgentEventListener listener) {
      this.listeners.add(listener);
   }

   @Override
   public void startAgent() {
      // Opens a nesting level in the buffer and passes the level returned by beginTransaction to
      // each listener's onUpdate.
      int undoLevel = this.actionBuffer.beginTransaction();
      this.fireUndoEvent(new RemoteAgentEvent(this, (ResultInfo)null, undoLevel));
   }

   /**
    * Clears agentId before it checks the channel, so the id is gone even when this throws. The
    * host is pre-closed and uninitialised before the close request (request id 4) is sent, and is
    * told after it.
    */
   private void closeServerAgent() throws ReportSDKException {
      CommunicationChannel channel = this.channel;
      ISecurityContext securityContext = this.securityContext;
      IRemoteAgentHost host = this.host;
      String currAgentId = this.agentId;
      this.agentId = null;
      if (channel == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217389, SDKResourceManager.getString("Error_CommunicationChannelNotSet", this.locale));
      }

      if (host != null) {
         host.preCloseServerAgent();
         host.uninitServerAgent();
      }

      // Uses the id captured on entry, because the field was already set to null.
      channel.sendRequest(securityContext, currAgentId, 4, 0, (IXMLSerializable)null, RequestPriority.NORMAL);
      if (host != null) {
         host.postCloseServerAgent();
      }

   }

   @Override
   public void setCommunicationAdapter(ICommunicationAdapter adapter) {
      if (adapter == null) {
         throw new NullPointerException();
      } else {
         // Only the first adapter takes effect; once a channel exists, later calls are ignored.
         if (this.channel == null) {
            this.channel = new CommunicationChannel();
            this.channel.setAdapter(adapter);
            this.channel.setLocale(this.locale);
            this.inSameProcess = this.channel.getAdapter().isInSameProcess();
         }

      }
   }

   /**
    * Returns null when nothing is buffered, so callers can skip the send.
    */
   public CompoundRequest getPendingRequest() {
      CompoundRequest req = null;
      if (this.actionBuffer.size() > 0) {
         req = this.actionBuffer.createCompoundRequest();
      }

      return req;
   }

   /**
    * Returns true without contacting the server when agentID names a different agent than the
    * current one, or when an agent already exists and force is false. Otherwise it clears the id,
    * sends a create request (request id 3) with an empty agent id at MAX priority, and stores the
    * id from the returned ServerAgentInfo, calling the host hooks before and after.
    */
   private boolean createServerAgent(boolean force, String agentID) throws ReportSDKException {
      CommunicationChannel channel = null;
      ISecurityContext securityContext = null;

      try {
         if (agentID != null && this.agentId != null && !agentID.equalsIgnoreCase(this.agentId)) {
            return true;
         }

         if (!force && this.hasAgentId(this.agentId)) {
            return true;
         }

         channel = this.channel;
         securityContext = this.securityContext;
         IRemoteAgentHost host = this.host;
         // Cleared before the request so that a failed create leaves no stale id behind.
         this.agentId = null;
         if (channel == null) {
            ReportSDKServerException.throwReportSDKServerException(-2147217389, SDKResourceManager.getString("Error_CommunicationChannelNotSet", this.locale));
         }

         if (host != null) {
            host.preCreateServerAgent(force);
         }

         ResultInfo result = channel.sendRequest(securityContext, "", 3, 0, (IXMLSerializable)null, RequestPriority.MAX);
         if (ResultCode.FAILED(result.getResultCode())) {
            ExceptionHelper.throwResultInfoException(result, this.locale);
         }

         ServerAgentInfo info = (ServerAgentInfo)result.getResultObj();
         if (info == null) {
            String errorMsg = SDKResourceManager.getString("Error_NullResultInfo", this.locale);
            // An empty reply object is reported with the reply's own result code, which may be a
            // success code.
            ReportSDKServerException.throwReportSDKServerException(result.getResultCode(), errorMsg);
         }

         this.agentId = info.getAgentId();
         if (host != null) {
            host.initServerAgent(force);
            host.postCreateServerAgent(force);
         }

         return true;
      } catch (ReportSDKException e) {
         // Close an agent that was already created on the server before rethrowing
         try {
            String existingAgentId = this.agentId;
            this.agentId = null;
            // The id can be non-empty here only when the create reply arrived and a later step,
            // such as a host hook, threw, because the field was cleared before the request. Errors
            // from this close are swallowed so that the original exception is the one rethrown.
            if (this.hasAgentId(existingAgentId)) {
               channel.sendRequest(securityContext, existingAgentId, 4, 0, (IXMLSerializable)null, RequestPriority.NORMAL);
            }
         } catch (Exception ignored) {
         }

         throw e;
      }
   }

   @Override
   public void stopAgent() {
      // The level is read before endTransaction, so onComplete listeners get the level that is
      // being closed.
      int undoLevel = this.actionBuffer.getNestingLevel();
      this.actionBuffer.endTransaction();
      this.fireRedoEvent(new RemoteAgentEvent(this, (ResultInfo)null, undoLevel));
   }

   /**
    * Calls onStart on each listener in the order they were added; handleResult uses it after a
    * compound request has been handled.
    */
   private void fireCompletedEvent(RemoteAgentEvent event) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         IRemoteAgentEventListener listener = (IRemoteAgentEventListener)this.listeners.elementAt(i);
         listener.onStart(event);
      }

   }

   /**
    * Calls onStop on each listener; processCurrentRequest uses it just before a compound request
    * is sent.
    */
   private void fireRequestStarting(RemoteAgentEvent event) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         IRemoteAgentEventListener listener = (IRemoteAgentEventListener)this.listeners.elementAt(i);
         listener.onStop(event);
      }

   }

   /**
    * Calls onPause on each listener; undoActionsFrom uses it to report the rollback outcome, with
    * code 0 or the error code.
    */
   private void fireFailureEvent(RemoteAgentEvent event) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         IRemoteAgentEventListener listener = (IRemoteAgentEventListener)this.listeners.elementAt(i);
         listener.onPause(event);
      }

   }

   /**
    * Calls onResume on each listener when a rollback begins.
    */
   private void fireUndoStarting(RemoteAgentEvent event) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         IRemoteAgentEventListener listener = (IRemoteAgentEventListener)this.listeners.elementAt(i);
         listener.onResume(event);
      }

   }

   /**
    * Calls onUpdate on each listener; startAgent uses it.
    */
   private void fireUndoEvent(RemoteAgentEvent event) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         IRemoteAgentEventListener listener = (IRemoteAgentEventListener)this.listeners.elementAt(i);
         listener.onUpdate(event);
      }

   }

   /**
    * Calls onComplete on each listener; stopAgent uses it.
    */
   private void fireRedoEvent(RemoteAgentEvent event) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         IRemoteAgentEventListener listener = (IRemoteAgentEventListener)this.listeners.elementAt(i);
         listener.onComplete(event);
      }

   }

   /**
    * Sends every buffered action as one compound request, lets handleResult roll back and clear
    * the buffer, and then throws if the reply failed. Does nothing when the buffer is empty.
    */
   private void processCurrentRequest() throws ReportSDKException {
      CompoundRequest request = this.getPendingRequest();
      if (request != null) {
         int requestID = request.getID().value();
         int requestOptions = request.getOptions();
         RemoteAgentEvent requestStartingEvent = new RemoteAgentEvent(this, (ResultInfo)null, 0);
         this.fireRequestStarting(requestStartingEvent);
         ResultInfo result = this.execute(requestID, requestOptions, request, RequestPriority.NORMAL);
         int resultCode = result.getResultCode();
         // Runs before the failure check, so the buffer is cleared and listeners are told even
         // when an exception follows.
         this.handleResult(result);
         if (ResultCode.FAILED(resultCode)) {
            ExceptionHelper.throwResultInfoException(result, this.locale);
         }
      }

   }

   @Override
   public void connectAgent() throws ReportSDKException {
      // Checked here as well as in execute, so a missing channel fails even when the buffer is
      // empty.
      if (this.channel == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217389, SDKResourceManager.getString("Error_CommunicationChannelNotSet", this.locale));
      }

      this.processCurrentRequest();
   }

   /**
    * Closes the server agent if one exists, ignoring close failures, optionally releases the
    * channel, and then nulls the other fields. The object is not meant to be reused afterwards,
    * because the buffer and the listener list are gone.
    */
   public void dispose(boolean disposeChannel) {
      if (this.hasAgentId(this.agentId)) {
         try {
            this.closeServerAgent();
         } catch (ReportSDKException ignored) {
         }
      }

      if (disposeChannel) {
         // The channel field itself is kept, so getCommunicationChannel still returns the released
         // channel.
         this.channel.release();
      }

      this.actionBuffer = null;
      this.agentId = null;
      this.host = null;
      this.locale = null;
      this.listeners = null;
      this.securityContext = null;
   }

   @Override
   public String getAgentId() {
      return this.agentId;
   }

   @Override
   public CommunicationChannel getCommunicationChannel() {
      return this.channel;
   }

   @Override
   public IRemoteAgentHost getHost() {
      return this.host;
   }

   @Override
   public Locale getLocale() {
      return this.locale;
   }

   @Override
   public ISecurityContext getSecurityContext() {
      return this.securityContext;
   }

   @Override
   public int getRequestCount() {
      // Returns the buffer's nesting level, the same value as getBatchLevel, not the number of
      // buffered actions.
      return this.actionBuffer.getNestingLevel();
   }

   @Override
   public int getBatchLevel() {
      return this.actionBuffer.getNestingLevel();
   }

   @Override
   public void beginBatch() {
      // Unlike startAgent, no listener is notified.
      this.actionBuffer.beginTransaction();
   }

   @Override
   public void endBatch() {
      this.actionBuffer.endTransaction();
   }

   public boolean hasAgentId(String agentId) {
      return agentId != null && agentId.length() > 0;
   }

   /**
    * Any failing code except -2147217401 triggers a rollback. It starts from the failed index of a
    * compound result, or from the whole buffer otherwise, because -1 becomes 0 in undoActionsFrom.
    * The buffer is cleared and onStart listeners are told on both the normal and the exception
    * paths.
    */
   private void handleResult(ResultInfo result) throws ReportSDKException {
      int resultCode = -1;

      try {
         resultCode = result.getResultCode();
         if (resultCode != -2147217401 && ResultCode.FAILED(resultCode)) {
            int failureIndex = -1;
            if (result instanceof CompoundResultInfo) {
               failureIndex = ((CompoundResultInfo)result).getFailedRequestIndex();
            }

            this.undoActionsFrom(failureIndex);
         }
      } catch (ReportSDKException e) {
         this.actionBuffer.clear();
         this.fireCompletedEvent(new RemoteAgentEvent(this, result, 0));
         throw e;
      }

      this.actionBuffer.clear();
      this.fireCompletedEvent(new RemoteAgentEvent(this, result, 0));
   }

   /**
    * Walks the buffer backwards from the last action down to the failed index, removing each
    * action and undoing it only locally. If the failure fell inside a transaction, the earlier
    * actions from the transaction id up to the failed index minus one are also reversed on the
    * server, but they stay in the buffer. For example, with 5 actions, failedIndex 3 and a
    * transaction id of 1, actions 4 and 3 are removed and undone locally, then actions 2 and 1
    * send undo requests.
    */
   private void undoActionsFrom(int failedIndex) throws ReportSDKException {
      if (!this.inSameProcess) {
         this.fireUndoStarting(new RemoteAgentEvent(this, (ResultInfo)null, 0));
      }

      try {
         // Marks a rollback in progress so that performAndRecord buffers nothing meanwhile.
         this.inTransaction = true;
         int lastActionIndex = this.actionBuffer.size() - 1;
         // -1 (no failed index known) rolls back the whole buffer.
         int firstFailedIndex = failedIndex < 0 ? 0 : failedIndex;
         int currIndex = lastActionIndex;

         while(currIndex >= firstFailedIndex) {
            IRequestAction action = this.actionBuffer.getRequestAction(currIndex);
            // Removing from the end keeps the lower indexes valid for the next steps.
            this.actionBuffer.remove(currIndex);
            this.undoAction(action, true);
            --currIndex;
         }

         if (firstFailedIndex >= 1) {
            TransactionInfo transInfo = this.actionBuffer.findTransaction(firstFailedIndex);
            if (transInfo != null) {
               int transId = transInfo.getTransactionId();
               currIndex = firstFailedIndex - 1;

               // The transaction id is used here as the lowest buffer index to reverse.
               while(currIndex >= transId) {
                  this.undoAction(this.actionBuffer.getRequestAction(currIndex), false);
                  --currIndex;
               }
            }
         }
      } catch (Exception e) {
         // A rollback error stops the loop and is reported to listeners with a failure event, not
         // thrown; the event with code 0 below is not sent.
         this.inTransaction = false;
         ResultInfo result = new ResultInfo();
         ResultCode resultcode = ResultCode.errFailed;
         if (e instanceof ReportSDKException) {
            resultcode = ResultCode.from_int(((ReportSDKException)e).errorCode());
         }

         result.setResultCode(resultcode.value());
         result.setErrorMsg(e.getMessage());
         if (!this.inSameProcess) {
            this.fireFailureEvent(new RemoteAgentEvent(this, result, 0));
         }

         return;
      }

      this.inTransaction = false;
      ResultInfo result = new ResultInfo();
      // Code 0 reports a rollback that finished without error.
      result.setResultCode(0);
      if (!this.inSameProcess) {
         this.fireFailureEvent(new RemoteAgentEvent(this, result, 0));
      }

   }

   @Override
   public void processRequest(IRequestAction action) throws ReportSDKException {
      this.performAndRecord(action);
   }

   /**
    * Buffers the action only while an agent exists and no rollback is running, then performs it.
    * If perform or the same-process flush throws, the action is removed from the buffer and the
    * exception is rethrown unchanged.
    */
   private void performAndRecord(IRequestAction action) throws ReportSDKException {
      boolean shouldBuffer = this.hasAgentId(this.agentId) && !this.inTransaction;
      if (shouldBuffer) {
         this.actionBuffer.add(action);
      }

      try {
         action.perform();
         // When the server runs in the same process, each action is sent at once instead of
         // waiting for a later connectAgent.
         if (this.inSameProcess) {
            this.connectAgent();
         }
      } catch (ReportSDKException e) {
         this.actionBuffer.remove(action);
         throw e;
      } catch (RuntimeException e) {
         this.actionBuffer.remove(action);
         throw e;
      }
   }

   public void removeEventListener(IRemoteAgentEventListener listener) {
      this.listeners.remove(listener);
   }

   /**
    * Always reverts the action locally. When bLast is false it also sends the action's undo
    * request at MAX priority and throws if the server reports a failure.
    */
   private void undoAction(IRequestAction action, boolean bLast) throws ReportSDKException {
      action.undo();
      if (!bLast) {
         RequestBase reverse = action.createUndoRequest();
         int reverseID = reverse.getID().value();
         int reverseOptions = reverse.getOptions();
         ResultInfo result = this.execute(reverseID, reverseOptions, reverse, RequestPriority.MAX);
         if (ResultCode.FAILED(result.getResultCode())) {
            ExceptionHelper.throwResultInfoException(result, this.locale);
         }

      }
   }

   /**
    * Creates the server agent on first use, without force, then sends the request under the
    * current id. The channel, security context and id are copied to locals on entry, so the send
    * uses those values, apart from a newly created id.
    */
   @Override
   public ResultInfo execute(int requestID, int requestOptions, IXMLSerializable field, RequestPriority requestPriority) throws ReportSDKException {
      CommunicationChannel channel = this.channel;
      ISecurityContext securityContext = this.securityContext;
      String agentId = this.agentId;
      if (channel == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217389, SDKResourceManager.getString("Error_CommunicationChannelNotSet", this.locale));
      }

      if (!this.hasAgentId(agentId)) {
         this.createServerAgent(false, (String)null);
         // Read again because createServerAgent stores the new id only in the field.
         agentId = this.agentId;
      }

      int attemptCount = 0;
      ResultInfo result = null;

      // The request is sent once; retry is never set
      boolean retry;
      do {
         retry = false;
         result = channel.sendRequest(securityContext, agentId, requestID, requestOptions, field, requestPriority);
      } while(retry);

      return result;
   }

   @Override
   public void flushRequests() throws ReportSDKException {
      // Sends request id 1 with no payload at MAX priority.
      this.execute(1, 0, (IXMLSerializable)null, RequestPriority.MAX);
   }

   /**
    * Sends the compound request as request id 2 and, unlike execute, throws when the reply's code
    * is a failure; the buffer is not touched.
    */
   public ResultInfo sendCompoundRequest(CompoundRequest compoundRequest) throws ReportSDKException {
      int requestOptions = compoundRequest.getOptions();
      ResultInfo compoundResult = this.execute(2, requestOptions, compoundRequest, RequestPriority.NORMAL);
      if (ResultCode.FAILED(compoundResult.getResultCode())) {
         ExceptionHelper.throwResultInfoException(compoundResult, this.locale);
      }

      return compoundResult;
   }

   @Override
   public void setAgentId(String value) {
      this.agentId = value;
   }

   /**
    * Unlike setCommunicationAdapter, this replaces any existing channel; null is accepted and
    * leaves inSameProcess unchanged.
    */
   @Override
   public void setCommunicationChannel(CommunicationChannel value) {
      this.channel = value;
      if (this.channel != null) {
         this.channel.setLocale(this.locale);
         this.inSameProcess = this.channel.getAdapter().isInSameProcess();
      }

   }

   @Override
   public void setHost(IRemoteAgentHost value) {
      this.host = value;
   }

   @Override
   public void setLocale(Locale value) {
      // A channel that is already set keeps the locale it was given earlier.
      this.locale = value;
   }

   @Override
   public void setSecurityContext(ISecurityContext value) {
      this.securityContext = value;
   }

   @Override
   public void submitRequest(IRequestAction action) throws ReportSDKException {
      // Wraps the action in a ReverseAction before performing and buffering it, whereas
      // processRequest uses the action as given.
      this.performAndRecord(new ReverseAction(action));
   }
}
