/*
 * Queues request actions, sends them to a server agent as one compound request, and undoes them
 * when the reply reports a failure. Callers submit actions through processRequestAction or
 * executeRequest; each action is added to the shared action buffer and executed at once.
 * initialize later swaps the buffer out and sends its contents through the communication channel.
 * handleResult then confirms the actions or rolls back from the failed request, and registered
 * listeners hear of each stage. When the agent is the in-process wrapper, each submitted action is
 * flushed immediately, and release clears all shared state, so it must be the last call.
 */
package com.dranetor.proxy.remoteagent;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.torvevia.sdk.erom.remoteagent.AgentFactory;
import com.torvevia.sdk.erom.remoteagent.Command;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.SecurityContext;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;
import java.util.Vector;

public class RemoteAgent implements IRemoteAgent
{
   /**
    * Set by the constructor; setAgent builds a new channel only after release has cleared this
    * one.
    */
   private CommunicationChannel channel = null;
   private ISecurityContext securityContext = new SecurityContext();
   /**
    * Overwritten by the constructor with the channel's locale, and used to localise error
    * messages.
    */
   private Locale locale = Locale.getDefault();

   /**
    * Guarded by synchronizing on the buffer object itself. executeBufferedActions replaces the
    * reference, so new submissions lock the new buffer while the old one is being sent.
    */
   private ActionBuffer actionBuffer;
   private Vector eventListeners = new Vector();

   /**
    * True only while rollback runs; during that time submitted actions are executed without being
    * buffered, so undo steps are not queued for sending.
    */
   private boolean rollingBack = false;
   
   // true for the in-process agent: every submitted action is flushed right away
   private boolean singleActionMode = false;

   public RemoteAgent(Agent agent)
   {
      channel = new CommunicationChannel(agent);

      // The channel must exist first, because the locale is taken from it.
      locale = channel.getLocale();

      singleActionMode = agent instanceof JrcAgentWrapper;
      // The buffer is re-created with the same choice each time executeBufferedActions swaps it
      // out.
      actionBuffer = singleActionMode? new ActionBuffer(1) : new ActionBuffer();
   }

   public void addEventListener(IRemoteAgentEventListener listener)
   {
      eventListeners.add(listener);
   }

   /* (non-Javadoc)
   * @see com.dranetor.proxy.remoteagent.IRemoteAgent#reset()
   */
   @Override
   public void reset()
   {
      int nState = 0;
      synchronized(actionBuffer)
      {
         // The state returned by starting a transaction becomes the event code passed to
         // listeners.
         nState = actionBuffer.beginTransaction();
      }
      notifyResult(new RemoteAgentEvent(this, null, nState));
   }

   /* (non-Javadoc)
   * @see com.dranetor.proxy.remoteagent.IRemoteAgent#setAgent(com.torvevia.sdk.erom.remoteagent.Agent)
   */
   @Override
   public void setAgent(Agent agent)
   {
      // A null agent is refused before the existing channel is checked, so it fails even when the
      // call would otherwise do nothing.
      if (agent == null)
      {
         throw new NullPointerException();
      }
      // An existing channel is kept and the call returns silently.
      if (channel != null)
      {
         return;
      }
      channel = new CommunicationChannel(agent);
   }

   /* (non-Javadoc)
   * @see com.dranetor.proxy.remoteagent.IRemoteAgent#close()
   */
   @Override
   public void close()
   {
      int nState = 0;
      synchronized(actionBuffer)
      {
         // The depth is read before endTransaction, so listeners see the depth of the transaction
         // being closed.
         nState = actionBuffer.getDepth();

         actionBuffer.endTransaction();
      }
      notifyCompleted(new RemoteAgentEvent(this, null, nState));
   }

   private void notifyFinished(RemoteAgentEvent event)
   {
      // Each notify helper walks the listeners by index in registration order and forwards the
      // event to one callback. This one calls onConnected; notifyExecuting calls onDisconnected,
      // notifyError onRequestStarted, notifyRollback onRequestCompleted, notifyResult onError and
      // notifyCompleted onReset.
      for (int i = 0; i < eventListeners.size(); i++)
      {
         ((IRemoteAgentEventListener) eventListeners.elementAt(i)).onConnected(event);
      }
   }

   private void notifyExecuting(RemoteAgentEvent event)
   {
      for (int i = 0; i < eventListeners.size(); i++)
      {
         ((IRemoteAgentEventListener) eventListeners.elementAt(i)).onDisconnected(event);
      }
   }

   private void notifyError(RemoteAgentEvent event)
   {
      for (int i = 0; i < eventListeners.size(); i++)
      {
         ((IRemoteAgentEventListener) eventListeners.elementAt(i)).onRequestStarted(event);
      }
   }

   private void notifyRollback(RemoteAgentEvent event)
   {
      for (int i = 0; i < eventListeners.size(); i++)
      {
         ((IRemoteAgentEventListener) eventListeners.elementAt(i)).onRequestCompleted(
         event);
      }
   }

   private void notifyResult(RemoteAgentEvent event)
   {
      for (int i = 0; i < eventListeners.size(); i++)
      {
         ((IRemoteAgentEventListener) eventListeners.elementAt(i)).onError(event);
      }
   }

   private void notifyCompleted(RemoteAgentEvent event)
   {
      for (int i = 0; i < eventListeners.size(); i++)
      {
         ((IRemoteAgentEventListener) eventListeners.elementAt(i)).onReset(event);
      }
   }

   private void executeBufferedActions() throws ReportSDKException
   {
      ActionBuffer buffer = null;
      synchronized (actionBuffer)
      {
         // With an empty buffer nothing is sent and no events fire.
         if (actionBuffer.size() == 0)
            return;

         // The filled buffer is detached and a fresh one put in place under the lock. Actions
         // submitted while the request is in flight then go into the next batch, not the one being
         // sent.
         buffer = actionBuffer;
         actionBuffer = singleActionMode? new ActionBuffer(1) : new ActionBuffer();
      }

      // Package the actions into one compound request.
      CompoundRequest compound = buffer.toCompoundRequest();

      // fire the executing event
      RemoteAgentEvent evt = new RemoteAgentEvent(this, null, 0);
      notifyExecuting(evt);

      // send the compound request via the communication channel.
      ResultInfo resultInfo = requestWithPriority(compound.getID().value(),compound.getOptions(),compound,RequestPriority.NORMAL);

      // The code is read before handleResult, so the exception thrown below reflects the same
      // reply that drove the confirm or rollback.
      int nResultCode = resultInfo.getResultCode();

      // handleResult fires the finished event
      handleResult(buffer, resultInfo);
      // By the time a failure is thrown, listeners have been notified and the buffer has been
      // confirmed or rolled back.
      if (ResultCode.FAILED(nResultCode))
      {
         ExceptionHelper.throwResultInfoException(resultInfo, locale);
      }
   }

   /* (non-Javadoc)
   * @see com.dranetor.proxy.remoteagent.IRemoteAgent#initialize()
   */
   @Override
   public void initialize() throws ReportSDKException
   {
      // Without a channel nothing could be sent, so this fails with a server exception before the
      // buffer is touched.
      if(channel == null)
         ReportSDKServerException.throwReportSDKServerException(-2147217389, SDKResourceManager.getString("Error_CommunicationChannelNotSet", locale));
      executeBufferedActions();
   }


   public void release(boolean disconnect)
   {
      // Clears every shared reference without taking a lock; the disconnect argument is not
      // consulted.
      channel = null;
      actionBuffer = null;
      locale = null;
      eventListeners = null;
      securityContext = null;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.IRemoteAgent#getCommunicationChannel()
    */
   @Override
   public CommunicationChannel getCommunicationChannel()
   {
      return channel;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.IRemoteAgent#getLocale()
    */
   @Override
   public Locale getLocale()
   {
      return locale;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.IRemoteAgent#getSecurityContext()
    */
   @Override
   public ISecurityContext getSecurityContext()
   {
      return securityContext;
   }

   /* (non-Javadoc)
   * @see com.dranetor.proxy.remoteagent.IRemoteAgent#getState()
   * getState - Returns the depth of actions in the action buffer
   */
   @Override
   public int getState()
   {
      synchronized(actionBuffer)
      {
         return actionBuffer.getDepth();
      }
   }

   public boolean isNotEmpty(String string)
   {
      // True for any string with at least one character; null and "" give false.
      return string != null && string.length() > 0;
   }

   private void handleResult(ActionBuffer buffer,ResultInfo resultInfo) throws ReportSDKException
   {
      try
      {
         int nResult = resultInfo.getResultCode();

         // a transaction still being processed leaves the buffer untouched
         if(nResult == -2147217401)
            return;

         // On failure, a compound reply may give the index of the failed request. Any other reply
         // leaves the index at -1, and rollback then undoes the whole buffer.
         if (ResultCode.FAILED(nResult))
         {

            int failedArrayIndex = -1;
            if (resultInfo instanceof CompoundResultInfo)
               failedArrayIndex = ((CompoundResultInfo) resultInfo).getFailedRequestIndex();
            rollback(buffer, failedArrayIndex);
         }
         else
         {
            // On success every buffered action is confirmed by passing the last index, e.g. 4 for
            // a buffer of five.
            buffer.executeActions(buffer.size()-1);
         }
      }
      finally
      {
         // The finished event fires on every path, including the early return above and an
         // exception thrown from rollback.
         notifyFinished(new RemoteAgentEvent(this, resultInfo, 0));
      }
   }



   private void rollback(ActionBuffer buffer, int failedArrayIndex) throws ReportSDKException
   {
      // In single action mode neither the start nor the end of a rollback is announced to
      // listeners.
      if(! singleActionMode)
         notifyRollback(new RemoteAgentEvent(this, null, 0));

      int size = buffer.size();

      // msgSize holds the index of the last action left intact. It starts at the end of the
      // buffer, falls as each undo step succeeds, and is finally passed to executeActions.
      int msgSize = size-1;

      try
      {
         rollingBack = true;
         // if the index of the failed request is unknown, just undo every request
         if (failedArrayIndex < 0)
            failedArrayIndex = 0;

         //undo the bad request and all requests that follow it
         for (int i = size-1; i >= failedArrayIndex; i--)
         {
            // Each action is taken out of the buffer before it is cancelled; with revert true,
            // executeAction only cancels and sends nothing. Example: size 5 and failed index 2
            // remove and cancel indexes 4, 3 and 2, leaving msgSize at 1.
            IRequestAction action = buffer.getAction(i);
            buffer.remove(i);

            executeAction(action, true);

            msgSize = i - 1;
         }

         //undo the earlier requests of the transaction that contains the failed request
         if (failedArrayIndex >=1)
         {
            // Earlier actions of the failed request's transaction stay in the buffer; each is
            // cancelled and its response request is resent at top priority. In the example above,
            // with a transaction starting at 0, indexes 1 and 0 are handled and msgSize ends at
            // -1.
            TransactionInfo loadedTranInfo = buffer.findTransaction(failedArrayIndex);
            if(loadedTranInfo != null)
            {
               int loadedTransactionStart = loadedTranInfo.getStartIndex();
               for (int i = failedArrayIndex-1; i >= loadedTransactionStart; i--)
               {
                  IRequestAction action = buffer.getAction(i);

                  executeAction(action, false);
                  msgSize = i - 1;
               }
            }
         }            
      }
      catch (Exception e )
      {
         //if an exception occurs during rollback, report it to the listeners
         rollingBack = false;

         // The reported result carries the exception's own error code when it is a
         // ReportSDKException, otherwise a generic failure. msgSize still counts only the undo
         // steps that finished before the exception.
         ResultInfo info = new ResultInfo();
         ResultCode nCode = ResultCode.errFailed;
         if (e instanceof ReportSDKException)
            nCode = ResultCode.from_int((((ReportSDKException)e).errorCode()));

         info.setResultCode(nCode.value());
         info.setErrorMsg(e.getMessage());

         buffer.executeActions(msgSize);
         if(! singleActionMode)
            notifyError(new RemoteAgentEvent(this, info, 0));
         return;
      }

      rollingBack = false;
      // A completed rollback is reported to listeners with result code 0.
      ResultInfo info = new ResultInfo();
      info.setResultCode(0);
      buffer.executeActions(msgSize);
      if(! singleActionMode)
         notifyError(new RemoteAgentEvent(this, info, 0));
   }

   @Override
   public void processRequestAction(IRequestAction action) throws ReportSDKException
   {
      submitActionInternal(action);
   }

   //Buffers the action unless a rollback is running and executes it;
   //in single action mode the buffer is flushed right away.
   private void submitActionInternal(IRequestAction action) throws ReportSDKException
   {
      // During a rollback the action skips the buffer but is still executed below.
      boolean bufferit = ! rollingBack;
      if (bufferit)
      {
         synchronized(actionBuffer)
         {
            actionBuffer.add(action);
         }
      }
      
      try
      {
         // The action runs right after it is buffered, so a failure can take it back out before
         // anything is sent.
         action.execute();
         
         // Force the requests to be sent over
         if(singleActionMode)
            initialize();
      }
      catch (ReportSDKException e)
      {
         // The action is removed by reference and the exception is rethrown unchanged.
         // ReportSDKException and runtime exceptions are handled alike; any other Throwable leaves
         // the action in the buffer.
         synchronized(actionBuffer)
         {
            //drop the failed action from the buffer
            actionBuffer.remove(action);
         }
         throw e;
      }
      catch (RuntimeException e)
      {
         synchronized(actionBuffer)
         {
            //drop the failed action from the buffer
            actionBuffer.remove(action);
         }
         throw e;
      }
   }

   public void removeEventListener(IRemoteAgentEventListener listener)
   {
      eventListeners.remove(listener);
   }

   private void executeAction(IRequestAction action, boolean revert) throws ReportSDKException
   {
      // Every action is cancelled first. Only when revert is false is its response request then
      // sent at top priority, and a failed reply becomes an exception that ends the rollback loop.
      action.cancel();

      if (!revert)
      {
         RequestBase request = action.getResponse();
         ResultInfo result = requestWithPriority(request.getID().value(),request.getOptions(),request,RequestPriority.MAX);
         int resultCode = result.getResultCode();

         if (ResultCode.FAILED(resultCode))
         {
            ExceptionHelper.throwResultInfoException(result, locale);
         }
      }
   }

   @Override
   public ResultInfo requestWithPriority(int id , int options , IXMLSerializable xmlSerializable,RequestPriority priority) throws ReportSDKException
   {
      ResultInfo replyInfo = null;
      // The fields are read once into locals, so the null check and the send use the same channel
      // even if release runs on another thread.
      CommunicationChannel channel = this.channel;
      ISecurityContext ctx = this.securityContext;
      if (channel == null)
         ReportSDKServerException.throwReportSDKServerException(
            -2147217389, SDKResourceManager.getString("Error_CommunicationChannelNotSet", locale));

      // The reply is returned without checking its code; each caller decides whether a failure
      // throws.
      replyInfo = channel.execute(ctx, null,
         id, options, xmlSerializable,priority);
      return replyInfo;
   }

   @Override
   public void shutdown() throws ReportSDKException
   {
      RequestPriority priority = RequestPriority.MAX;
      // Sends request id 1 with no payload at top priority and does not check the reply.
      requestWithPriority(1,0,null,priority);
   } 

   public ResultInfo sendCompoundRequest(CompoundRequest compoundRequest) throws ReportSDKException
   {
      // Sends directly with id 2, bypassing the action buffer and the listeners, and turns a
      // failed reply into an exception.
      ResultInfo info = requestWithPriority(2,compoundRequest.getOptions(),compoundRequest,RequestPriority.NORMAL);
      if (ResultCode.FAILED(info.getResultCode()))
      {
         ExceptionHelper.throwResultInfoException(info, locale);
      }
      return info;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.IRemoteAgent#setLocale(java.util.Locale)
    */
   @Override
   public void setLocale(Locale value)
   {

      this.locale = value;

   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.IRemoteAgent#setSecurityContext(com.dranetor.client.helper.ISecurityContext)
    */
   @Override
   public void setSecurityContext(ISecurityContext securityContext)
   {
      this.securityContext = securityContext;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.IRemoteAgent#executeRequest(com.dranetor.proxy.remoteagent.IRequestAction)
    */
   @Override
   public void executeRequest(IRequestAction action)
         throws ReportSDKException
   {

      // The action is wrapped in a ReverseAction and then takes the same buffering path as
      // processRequestAction.
      action = new ReverseAction (action);
      submitActionInternal ( action );
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.IRemoteAgent#isConnected()
    */
   @Override
   public boolean isConnected()
   {
       return singleActionMode;

   }
   
   /**
    * 
    * @param locale The execution locale
    * @param jsServerName the server name
    * @param orsName the service name; a name starting with "inproc:jrc" creates an in-process agent
    * @return the new remote agent
    * @throws ReportSDKException
    */
   public static RemoteAgent createRemoteAgent(Locale locale, String jsServerName, String orsName) throws ReportSDKException
   {
      // A null service name becomes "localhost", which lacks the in-process prefix and so gets a
      // remote agent.
      if( orsName == null )
      {
         orsName = "localhost";
      }
      Agent agent = null;
      try
      {
         // The prefix test is case-sensitive: "inproc:jrc" or "inproc:jrc2" selects the in-process
         // agent, while "INPROC:jrc" does not.
         if( orsName.startsWith("inproc:jrc") )
         {
            agent = RemoteAgent.createInProcAgent(locale,jsServerName);
         }
         else
         {
            agent = RemoteAgent.createRasAgent(locale,jsServerName,orsName);
         }
      }
      catch (ClassNotFoundException e)
      {
         // All three reflection failures become a ReportSDKException with the same code and the
         // original message.
         ReportSDKException.throwReportSDKException(-2147215357,e.getLocalizedMessage());
      }
      catch (InstantiationException e)
      {
         ReportSDKException.throwReportSDKException(-2147215357,e.getLocalizedMessage());
      }
      catch (IllegalAccessException e)
      {
         ReportSDKException.throwReportSDKException(-2147215357,e.getLocalizedMessage());
      }

        
      return new RemoteAgent(agent);
   }
   
   static Agent createInProcAgent(Locale locale, String jsServerName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ReportSDKException
   {
      JrcAgentWrapper agent =
         new JrcAgentWrapper(locale,jsServerName);
      return agent;
   }
   static Agent createRasAgent(Locale locale, String jsServerName, String orsName)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, ReportSDKException
   {
      // The factory class is loaded by name at run time and built with its no-argument
      // constructor, so it has to be on the classpath only when a remote agent is requested.
      Class agent_factory_clazz = Class.forName("com.torvevia.sdk.erom.ras21.internal.ServiceFactory");
      AgentFactory agent_factory = (AgentFactory)agent_factory_clazz.newInstance();
      return agent_factory.createAgent(locale, jsServerName, orsName);
   }
   
   /**
    * Wraps the in-process agent so RemoteAgent can recognise it by type and switch to single
    * action mode; it answers one command itself.
    */
   static class JrcAgentWrapper implements Agent
   {
      private Agent agent = null;
      JrcAgentWrapper(Locale locale, String jsServerName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ReportSDKException
      {
         if(jsServerName != null)
         {
            if(jsServerName.startsWith("rassdk://"))
            {
               jsServerName = jsServerName.substring("rassdk://".length());
            }
            else if(jsServerName.startsWith("ras://"))
            {
               jsServerName = jsServerName.substring("ras://".length());
            }
         }
         Class agent_factory_clazz = Class.forName("com.torvevia.sdk.erom.jrc.ReportAgentFactory");
         AgentFactory agent_factory = (AgentFactory)agent_factory_clazz.newInstance();
         // The in-process factory is given no service name.
         agent = agent_factory.createAgent(locale, jsServerName,null);
      }
      
      /* (non-Javadoc)
       * @see com.torvevia.sdk.erom.remoteagent.Agent#execute(com.torvevia.sdk.erom.remoteagent.Command)
       */
      @Override
      public void execute(Command command) throws ReportSDKException
      {
         // the connect command is answered locally with an empty result
         if(command.getID() == 1004)
         {
            command.setOutput(new ResultInfo());
         }
         else
         {
            // Every other command goes to the wrapped agent unchanged; getLocale and both
            // getInternal methods delegate the same way.
            agent.execute(command);
         }
      }

      /* (non-Javadoc)
       * @see com.torvevia.sdk.erom.remoteagent.Agent#getLocale()
       */
      @Override
      public Locale getLocale()
      {
         return agent.getLocale();
      }

      /* (non-Javadoc)
       * @see com.torvevia.sdk.erom.remoteagent.Agent#getInternal(java.lang.Class)
       */
      @Override
      public Object getInternal(Class clazz)
      {
         return agent.getInternal(clazz);
      }

      /* (non-Javadoc)
       * @see com.torvevia.sdk.erom.remoteagent.Agent#getInternal(java.lang.String, java.lang.Class)
       */
      @Override
      public Object getInternal(String name, Class clazz)
      {
         return agent.getInternal(name, clazz);
      }

   }
}
