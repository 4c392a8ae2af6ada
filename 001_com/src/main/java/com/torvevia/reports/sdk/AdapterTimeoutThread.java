package com.torvevia.reports.sdk;

import com.dranetor.reports.common.engine.Engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Background thread that closes registered adapters left ACTIVE and unused for longer than the
 * configured timeout, polling once per POLL_INTERVAL_MS.
 */
class AdapterTimeoutThread extends Thread
{
	/*---------------------------------------------------------
	 * FIELDS
	 *---------------------------------------------------------*/

    /**
     * The state of a JRCCommunicationAdapter when it has just been constructed
     * and the DBConnection/ReportClientDocument is not yet open/loaded.
     */
    static final int STATE_CREATED = 0;
    /**
     * The state of a JRCCommunicationAdapter when it has a loaded DBConnection
     * or ReportClientDocument that should be closed after a timeout.
     */
    static final int STATE_ACTIVE = 1;
    /**
     * The state of a JRCCommunicationAdapter when its DBConnection or
     * ReportClientDocument has been closed/discarded.
     */
    static final int STATE_CLOSED = 2;

    /**
     * The time interval, in milliseconds, between timeout queue polls.
     */
    private static final long POLL_INTERVAL_MS = 60 * 1000L;  // 1 minute

    /**
     * The logger for this thread, which is actually the logger for the adapters
     * whose connections may be timed out by this thread.  Methods such as close() are run through
     * this thread of course, but they internally log on the adapter's logger
     * namespace to avoid splitting up the logs over different namespaces.
     */
    private static Logger logger = Logger.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");

    /**
     * Set of adapters that this thread oversees.  Access must be synchronized
     * whenever adapters is updated or read.
     */
    private final Set<JRCCommunicationAdapter> adapters = new HashSet<JRCCommunicationAdapter>();

    /**
     * Length of time until an overseen
     * JRCCommunicationAdapter is closed and removed from the set.
     */
    private final long idleTimeoutMs = getTimeoutMinutes() * 60L * 1000L;

    /**
     * The length of time, in minutes, until the closing of an idle DBConnection
     * or ReportClientDocument used in the Java Reporting Component.  The timeout
     * interval is read from the configuration under the key "timeout", and may be
     * set to 0 to disable timeouts.  Negative values translate to the default
     * value of 10 minutes, as does a configuration value that is not present
     * or that cannot be converted to a number.
     */
    private static long timeoutMinutes = Long.MIN_VALUE;

    /**
     * The default timeout value to use, in minutes, in case no value is read
     * out of the config files.
     */
    private static final long DEFAULT_TIMEOUT_MINUTES = 10L;

    /**
     * Constant used as the timeout value when timeouts are disabled.
     */
    private static final long NO_TIMEOUT = -1L;

    /*---------------------------------------------------------
     * METHODS
     *---------------------------------------------------------*/

    /**
     * Gets the timeout value to use with a JRCCommunicationAdapter.
     * @return the timeout value, in minutes, or {@link #NO_TIMEOUT} if
     * timeouts should be disabled.
     */
    static long getTimeoutMinutes()
    {
		// Long.MIN_VALUE marks the value as not yet read; after the first call the configuration
		// is not consulted again.
		if (timeoutMinutes == Long.MIN_VALUE)
		{
			String timeoutStr = Engine.getDefault().getConfigurationManager().getString("timeout");
			if (timeoutStr == null || "".equals(timeoutStr))
			{
			    if (logger.isInfoEnabled())
			        logger.info("No timeout value specified; using default of " + DEFAULT_TIMEOUT_MINUTES);
			    timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
			}
			else
			{
			    try
			    {
			        // parseLong accepts no surrounding spaces, so a value like " 5" falls back to
			        // the default.
			        timeoutMinutes = Long.parseLong(timeoutStr);
			    }
			    //create a non-anomalous value if the one in the config files is not a number
			    catch (NumberFormatException nfe)
			    {

			        logger.warn("Invalid setting for the timeout value in the configuration: \"" + timeoutStr
			                + "\"; using default of " + DEFAULT_TIMEOUT_MINUTES, nfe);
			        timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
			    }

			    // Only a configured 0 disables timeouts; a configured -1 is treated as negative
			    // and becomes 10, never NO_TIMEOUT.
			    if (timeoutMinutes == 0L)
			        timeoutMinutes = NO_TIMEOUT;
			    else if (timeoutMinutes < 0)
			    {
			        logger.warn("Timeout cannot be negative; using default of "
			                + DEFAULT_TIMEOUT_MINUTES);
			        timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
			    }
			}
			if (logger.isDebugEnabled())
				logger.debug("JRC communication adapter timeout is " + timeoutMinutes + " minute(s)");
		}

		return timeoutMinutes;
    }

    /**
     * Returns whether connection timeouts have been enabled in the JRC.
     */
    static boolean isTimeoutEnabled()
    {
        final long timeoutMinutes = getTimeoutMinutes();

        return (timeoutMinutes != NO_TIMEOUT);
    }

    /**
     * Runs the timeout thread, which polls the JRCCommunicationAdapters and
     * times out any that have expired.
     */
    @Override
    public void run()
    {
        // The loop exits only when the thread is interrupted during its sleep.
        while (true)
        {
            try
            {
                // Candidates are collected under the lock and closed outside it, so register and
                // unregister are not blocked while adapters close.
                List<JRCCommunicationAdapter> expiredAdapters = collectExpiredAdapters();

                //It's okay if new adapters are added later on, in which case
                //their timeout is delayed and they will be added to the timed-out
                //set next time around.  As long as recent usage of an adapter is kept
                //accurate, it won't be closed by mistake.

                //execute closes serially
                for (int i = 0; i < expiredAdapters.size(); ++i)
                    expiredAdapters.get(i).timeOut(getTimeoutMinutes());
            }
            catch (Throwable e)
            {
                //log the error if an uncaught exception bubbles up, rather than terminating the thread
                //(or worse yet the JVM)
                logger.error("Exception happened in the timeout thread", e);
            }
            // The interval counts from the end of the closes, and applies even after an exception.
            try
            {
                sleep(POLL_INTERVAL_MS);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /**
     * Adds an adapter to the list of overseen adapters.
     * @param adapter the JRCCommunicationAdapter that is not closed and should be
     * closed after its timeout. Must not be null.
     */
    synchronized void register(JRCCommunicationAdapter adapter)
    {
        // Registering the same adapter twice has no effect, since adapters is a set.
        adapters.add(adapter);
    }

    /**
     * Removes an adapter from the list of overseen adapters.  The adapter will
     * not be timed out by this thread after unregistering.
     * @param adapter the JRCCommunicationAdapter to remove from the list; if it
     * is not registered then no effect will be had.
     */
    synchronized void unregister(JRCCommunicationAdapter adapter)
    {
        adapters.remove(adapter);
    }

    /**
     * Collects adapters whose timeout has elapsed since the moment this method
     * was called, and removes any closed adapters from the pool.
     * @return a list of adapters whose timeout interval has elapsed; will not
     * be null.
     */
    private synchronized List<JRCCommunicationAdapter> collectExpiredAdapters()
    {
        // Example: with a 10-minute timeout idleTimeoutMs is 600000; at now = 1000000 an adapter
        // last used before 400000 ms is expired.
        long endOfLife = System.currentTimeMillis() - idleTimeoutMs;
        List<JRCCommunicationAdapter> result = new ArrayList<JRCCommunicationAdapter>(0);
        for (Iterator<JRCCommunicationAdapter> iter = adapters.iterator(); iter.hasNext();)
        {
            JRCCommunicationAdapter adapter = iter.next();
            // Closed adapters are dropped here; expired ones stay in the set until they report
            // STATE_CLOSED on a later poll.
            if (adapter.getState() == STATE_CLOSED)
            {
                iter.remove();
            }
            else if ((adapter.getState() == STATE_ACTIVE) && (adapter.getLastAccessTime() < endOfLife))
            {
                // Only ACTIVE adapters qualify; CREATED ones stay in the set but are never
                // collected.
                result.add(adapter);
            }
        }
        return result;
    }
}
