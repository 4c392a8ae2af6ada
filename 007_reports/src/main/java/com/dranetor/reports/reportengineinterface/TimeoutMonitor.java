/*
 * Background thread that once per minute checks registered JPEReportSource objects for idle
 * timeout. register, unregister and collectExpired synchronize on the monitor, so the source set
 * is only touched under its lock, while checkTimeout calls run after the lock is released. Errors
 * are logged and the loop keeps running.
 */
package com.dranetor.reports.reportengineinterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

class TimeoutMonitor extends Thread
{
	private static Logger log = Logger.getLogger("com.dranetor.reports.reportengineinterface");
    private static final long POLL_INTERVAL_MS = 60000;
    
    private final Set sources = new HashSet();
    private final long timeoutMillis;
    
    TimeoutMonitor(int timeoutMinutes) {
        // Converts minutes to milliseconds, for example 30 minutes gives 1,800,000.
        timeoutMillis = timeoutMinutes * 60 * 1000;
    }
    
    public void run() {
        // The loop never ends; any throwable from a pass is logged and polling continues.
        while (true) {
			try {
	            List timedOut = collectExpired();
	            for (int i = 0; i < timedOut.size(); i++) {
					JPEReportSource source = (JPEReportSource)timedOut.get(i);
					// Each source is checked on its own so a failure in one does not skip the
					// rest.
					try {
						source.checkTimeout();
					}
					catch (Throwable t) {
						log.error("Exception happened checking a report source timeout", t);
					}
	            }
	            Thread.sleep(POLL_INTERVAL_MS);
			}
			catch (Throwable t) {
				log.error("Exception happened in the report source timeout thread", t);
			}
        }
    }
    
    synchronized void register(JPEReportSource source) {
        sources.add(source);
    }
    
    synchronized void unregister(JPEReportSource source) {
        sources.remove(source);
    }
    
    private synchronized List collectExpired() {
        long currentTime = System.currentTimeMillis();
        // A source counts as idle when its last access is older than now minus the timeout.
        long expirationTime = currentTime - timeoutMillis;
        List expired = new ArrayList(0);
        // Removing through the iterator drops entries during the loop without breaking the
        // iteration.
        for (Iterator iterator = sources.iterator(); iterator.hasNext();) {
            JPEReportSource reportSource = (JPEReportSource)iterator.next();
            // Sources in state 3 are dropped; sources in state 2 expire after the idle timeout
            if (reportSource.state == 3) {
                iterator.remove();
            }
            else if (reportSource.state == 2 && reportSource.lastAccessTime < expirationTime) {
                expired.add(reportSource);
            }
        }
        return expired;
    }
}
