package com.torvevia.reports.sdk;

import com.dranetor.reports.common.engine.Engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread that once a minute hands the registered active JRCCommunicationAdapters
 * that have been idle longer than the configured timeout back to them, and
 * forgets closed adapters.
 */
class CommunicationTimeoutThread extends Thread
{

  /** Class logger -- we log to this */
  private static Logger log =
    LogManager.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");

  /** State values for JRCCommunicationAdapter */
  static final int STATE_IDLE = 0;
  /**
   * Only adapters in the ACTIVE state are ever timed out.
   */
  static final int STATE_ACTIVE = 1;
  /**
   * Adapters in the CLOSED state are dropped from the registered set on the next poll.
   */
  static final int STATE_CLOSED = 2;

  private static final long POLL_INTERVAL_MILLIS = 60 * 1000; // 60 secs

  //==========================================================================
  // Private ctor and methods
  //==========================================================================

  /** Reads the configured timeout once at construction time */
  CommunicationTimeoutThread()
  {
    // The timeout is converted from minutes to milliseconds, so 10 becomes 600000. When timeouts
    // are disabled, -1 gives -60000, and collectExpiredAdapters then compares against a cutoff one
    // minute in the future.
    timeoutMillis = getTimeoutMinutes() * 60 * 1000;
  }

  //======================
  // Accessors
  //======================

  static long getTimeoutMinutes()
  {
    // The configuration is read only the first time through. The check is unsynchronized, so
    // concurrent first calls may each read it.
    if (timeoutMinutes == Long.MIN_VALUE)
    {
      Engine engine = Engine.getDefault();
      String timeoutStr = engine.getConfigurationManager().getString("timeout");

      // Get the configured value; if there is no value or parsing it
      // throws an exception, warn and use the default
      if (timeoutStr == null || "".equals(timeoutStr))
      {
        if (log.isInfoEnabled())
        {
          log.info("No timeout value specified; using default of " + DEFAULT_TIMEOUT_MINUTES);
        }
        timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
      }
      else
      {
        try
        {
          timeoutMinutes = Long.parseLong(timeoutStr);
        }
        catch (NumberFormatException e)
        {
          log.warn(
            "Invalid setting for the timeout value in the configuration: \"" +
              timeoutStr + "\"; using default of " + DEFAULT_TIMEOUT_MINUTES, e);
          timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
        }

        // A configured 0 disables the timeout. A value that failed to parse has already become 10
        // by this point.
        if (timeoutMinutes == 0)
        {
          timeoutMinutes = NO_TIMEOUT;
        }
        else if (timeoutMinutes < 0)
        {
          log.warn(
            "Timeout cannot be negative; using default of " + DEFAULT_TIMEOUT_MINUTES);
          timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
        }
      }

      // Done getting the configured value; log it and return it
      if (log.isDebugEnabled())
      {
        log.debug("JRC communication adapter timeout is " +
          timeoutMinutes + " minute(s)");
      }
    }

    return timeoutMinutes;
  }

  static boolean isTimeoutEnabled()
  {
    return (getTimeoutMinutes() != NO_TIMEOUT);
  }

  //==========================================================================
  // Runnable interface methods
  //==========================================================================

  /** Main loop of thread. */
  @Override
  public void run()
  {
    // The loop never ends. Shutdown has to come from outside, for example by making this a daemon
    // thread.
    while (true)
    {
      try
      {
        // Remove closed clients, and collect ones we are idle timing out
        List<JRCCommunicationAdapter> todoList =  this.collectExpiredAdapters();

        // Hand the timeout to those clients that have timed out
        for (int ix = 0; ix < todoList.size(); ix++)
        {
          JRCCommunicationAdapter jrcca = todoList.get(ix);
          // timeOut is called outside the lock held in collectExpiredAdapters, so adapters can
          // register or unregister during the callback.
          try
          {
            jrcca.timeOut(this.getTimeoutMinutes());
          }
          catch (Throwable thr)
          {
            log.error("Exception happened in the timeout thread", thr);
          }
        }

        // An exception outside the timeOut calls skips this sleep, and the loop then polls again
        // straight away.
        sleep(POLL_INTERVAL_MILLIS);
      }
      catch (Throwable thr)
      {
          //We trap all errors, so that we don't get a situation where reports
          //stop running due to a uncatchable exception
          log.error("Exception happened in the timeout thread", thr);
      }
    }
  }

  //==========================================================================
  // Package private methods used by adapter
  //==========================================================================

  /** Register a new JRC client -- called by adapter. */
  synchronized void register(JRCCommunicationAdapter client)
  {
    // The set is a HashSet, so registering the same adapter twice keeps only one entry.
    adapters.add(client);
  }

  /** Unregister a JRC client -- called by adapter. */
  synchronized void unregister(JRCCommunicationAdapter client)
  {
    adapters.remove(client);
  }

  /**
   * Return the active adapters whose last use is older than the timeout,
   * removing from the set any adapter whose state is closed.
   */
  private synchronized List<JRCCommunicationAdapter> collectExpiredAdapters()
  {
    // Adapters last used before this time have expired
    long correctedTime = System.currentTimeMillis() - timeoutMillis;
    List<JRCCommunicationAdapter> todoList =
        new ArrayList<JRCCommunicationAdapter>(0);
    for (Iterator<JRCCommunicationAdapter> it = adapters.iterator(); it.hasNext(); )
    {
      JRCCommunicationAdapter jrcca = it.next();
      if (jrcca.getState() == STATE_CLOSED)
      {
        // Removal goes through the iterator so the set can be changed safely while it is being
        // walked.
        it.remove();
        continue;
      }
      else if (jrcca.getState() == STATE_ACTIVE &&
          jrcca.getLastAccessTime() < correctedTime)
      {
        todoList.add(jrcca);
      }
    }
    return todoList;
  }

  //==========================================================================
  // Private member vars
  //==========================================================================


  /** This is the set of current active clients. */
  private final Set<JRCCommunicationAdapter> adapters = new HashSet<JRCCommunicationAdapter>();
    
  /**
   * Idle time in milliseconds after which an active adapter counts as expired.
   */
  private final long timeoutMillis;
  // Long.MIN_VALUE while not yet read from the configuration (see getTimeoutMinutes())
  private static long timeoutMinutes = Long.MIN_VALUE;
  /**
   * Used when the timeout value is missing, unparsable or negative.
   */
  private static final long DEFAULT_TIMEOUT_MINUTES = 10;
  /**
   * Internal marker for "no timeout". Users set it by configuring 0, not -1.
   */
  private static final long NO_TIMEOUT = -1L;
}
