package com.torvevia.foundation.logging.log4j;

import com.torvevia.foundation.logging.ILogger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The log4j logger that SpecializedHierarchy creates: a plain log4j logger that also answers
 * ILogger, adding the warn and error level checks that log4j lacks.
 */
public class Log4jLogger extends Logger implements ILogger
{
   protected Log4jLogger(String name)
   {
      super(name);
   }

   public boolean isWarnEnabled()
   {
      return isEnabledFor(Level.WARN);
   }

   public boolean isErrorEnabled()
   {
      return isEnabledFor(Level.ERROR);
   }
}
