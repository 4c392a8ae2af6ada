/*
 * Answers every property lookup with null, whatever name is asked for.
 */
package com.dranetor.proxy.remoteagent;

public class ReportAppServerProperties
{
   public String getProperty( String name )
   {
      return null;
   }
}
