package com.dranetor.proxy.remoteagent;

import java.util.EventObject;

/**
 * <p>
 * <code>RemoteAgent</code>'s event.
 * </p>
 *
 */
public class RemoteAgentEvent extends EventObject
{
   private ResultInfo resultInfo = null;
   /**
    * The meaning of this code depends on the sender: it may be a buffer depth or a state, or 0 for
    * plain notifications.
    */
   private int resultCode = 0;

   /**
    * Constructs an <code>RemoteAgentEvent</code>.
    * 
    * @param source
    *            the source.
    * @param resultInfo
    *            the <code>ResultInfo</code>.
    * @param resultCode
    *            the code.
    * @exception IllegalArgumentException
    *                if the <code>source</code> is <code>null</code>.
    */
   public RemoteAgentEvent(RemoteAgent source, ResultInfo resultInfo, int resultCode)
   {
      super(source);
      this.resultInfo = resultInfo;
      this.resultCode = resultCode;
   }

   /**
    * Returns the <code>ResultInfo</code>.
    * 
    * @return The result info, may be null.
    */
   public ResultInfo getResultInfo()
   {
      return resultInfo;
   }

   /**
    * Returns the code.
    * 
    * @return The code.
    */
   public int getCode()
   {
      return resultCode;
   }

}
