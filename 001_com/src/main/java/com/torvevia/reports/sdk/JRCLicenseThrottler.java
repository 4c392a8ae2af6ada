/*
 * Caps how many engine requests run at once with one fair Semaphore sized from the engine's
 * keycode information, and exposes its use over JMX. Callers bracket each engine request with
 * acquirePermit and releasePermit; the caller ID only appears in log messages. With unlimited
 * retry, acquiring waits as long as needed; otherwise a caller that gets no permit within two
 * seconds, or is interrupted, receives ExceededLicencseException.
 */
package com.torvevia.reports.sdk;

import com.torvevia.jmx.JMXAgent;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.KeycodeManager;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to limit the number of concurrent engine requests. Is a singleton
 */
class JRCLicenseThrottler implements JRCLicenseThrottlerMBean
{
    private final Logger logger = LogManager.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter.JRCLicenseThrottler");

    private static final CrystalResourcesFactory resources = JRCAdapterResources.getFactory();

    private static final boolean DEFAULT_UNLIMITED_RETRY = true;
    private static final int DEFAULT_CONCURRENT_REQUESTS = 5;
    private static final int UNLIMITED_REQUESTS = Integer.MAX_VALUE;
    //the amount of time to wait, in milliseconds to acquire a slot in the semaphore
    private static final long ACQUIRE_TIMEOUT_MILLIS = 2000;

    private static JRCLicenseThrottler instance = null;
    /**
     * Lazily built single instance; the first call reads the keycode, creates the semaphore and
     * registers the MBean.
     */
    public static JRCLicenseThrottler getInstance()
    {
        if(instance == null)
        {
            instance = new JRCLicenseThrottler();
        }
        return instance;
    }

    private int concurrentRequests;
    private boolean unlimitedRetry;
    /**
     * Sized once in the constructor and never resized; being fair, it hands permits to waiting
     * threads in arrival order.
     */
    private final Semaphore semaphore;

    private JRCLicenseThrottler()
    {
        // Must run first: it sets concurrentRequests and unlimitedRetry, which the log lines and
        // the semaphore size read.
        loadKeycodeSettings();
        if(logger.isDebugEnabled())
        {
            logger.debug("Setting the JRC to allow " + concurrentRequests + " concurrent requests");
            logger.debug("Unlimited retry is " + (unlimitedRetry ? "enabled" : "disabled"));
        }
        this.semaphore = new Semaphore(concurrentRequests, true);

        // Publishes the JRCLicenseThrottlerMBean counters under domain com.torvevia with name
        // LicenseManager.
        JMXAgent.getJMXAgent().registerMBean(this, "com.torvevia", "LicenseManager");
    }

    /**
     * Checks whether the given error code is one of the retryable codes.
     *
     * @param erorCode
     * @return true if the error code is retryable, otherwise false
     */
    public boolean isRetryableCode(int erorCode)
    {
        boolean isRetryable = false;
        // Cases fall through, so all fifteen listed codes give true; every other value, including
        // zero and negatives, gives false.
        switch(erorCode)
        {
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 134:
            case 137:
            case 208:
            case 209:
            case 108:
            case 163:
            case 262:
            case 263:
            case 271:
            case 168:
                isRetryable = true;
        }
        return isRetryable;
    }

    /**
     * acquires a permit from the semaphore. With unlimited retry this method blocks until a permit
     * is available; otherwise it waits at most the acquire timeout.
     * @throws com.torvevia.reports.sdk.JRCLicenseThrottler.ExceededLicencseException
     */
    public void acquirePermit(String callerID) throws ExceededLicencseException
    {
        try
        {
            if(unlimitedRetry)
            {
                if(logger.isInfoEnabled())
                {
                    logger.info(callerID + " attempting to send engine request");
                }
                // Blocks without limit until a permit frees up; only an interrupt ends the wait,
                // and it is reported as ExceededLicencseException.
                semaphore.acquire();
                if(logger.isInfoEnabled())
                {
                    logger.info(callerID + " successfully sent engine request");
                }
            }
            else {
                if(logger.isInfoEnabled())
                {
                    logger.info(callerID + " attempting to send engine request");
                }
                // Waits at most ACQUIRE_TIMEOUT_MILLIS, 2000 ms; a false result means no permit
                // was taken, so the caller must not release one.
                if(semaphore.tryAcquire(ACQUIRE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS))
                {
                    if(logger.isInfoEnabled())
                    {
                        logger.info(callerID + " successfully sent engine request");
                    }
                }
                else
                {
                    //this request has taken too long
                    logger.error(callerID + ": This request could not be processed due to exceeded engine request count");
                    throw new ExceededLicencseException();
                }
            }

        }
        catch (InterruptedException e)
        {
            logger.error(callerID + ": InterruptedException detected. This request could not be processed due to exceeded engine request count");
            // An interrupt in either branch is reported as an exceeded request count; no permit is
            // held at this point.
            throw new ExceededLicencseException();
        }
    }

    /**
     * Releases a permit back to the semaphore
     * @param callerId
     */
    public void releasePermit(String callerId)
    {
        // Adds a permit unconditionally, so calls must match successful acquirePermit calls one
        // for one; an extra release would let more than concurrentRequests run and push
        // getActiveRequests below zero.
        semaphore.release();
        if(logger.isInfoEnabled())
        {
            logger.info(callerId + " releasing engine request");
        }
    }

    private void loadKeycodeSettings()
    {
        //find the keycodes used by the engine
        Engine engine = Engine.getDefault();
        KeycodeManager.KeycodeInfo keycodeInformation = engine.getKeycodeManager().getKeycodeInfo();

        // Without keycode information the throttler runs with 5 permits and unlimited retry.
        if(keycodeInformation == null)
        {
            //no keycode was found, so run in the default mode
            concurrentRequests = DEFAULT_CONCURRENT_REQUESTS;
            unlimitedRetry = DEFAULT_UNLIMITED_RETRY;

            if(logger.isInfoEnabled())
            {
                logger.info("Unable to locate keycode in the configuration file; Running in default mode. Number of Concurrent Requests=" + concurrentRequests + ", Unlimited Retries=" + unlimitedRetry);
            }

            return;
        }

        unlimitedRetry = keycodeInformation.isUnlimited();
        concurrentRequests = keycodeInformation.getLicenseCount();

        // A license count of zero means no cap, so the semaphore gets Integer.MAX_VALUE permits
        // and the log shows unlimited.
        if(concurrentRequests == 0)
        {
            //equivalent to unlimited requests
            concurrentRequests = UNLIMITED_REQUESTS;
        }

        if(logger.isInfoEnabled())
        {
            String concurrentRequestStr = concurrentRequests == UNLIMITED_REQUESTS ? "unlimited" : Integer.toString(concurrentRequests);

            logger.info("Located keycode. Number of Concurrent Requests=" + concurrentRequestStr + ", Unlimited Retries=" + unlimitedRetry);
        }

        // Enforces a floor of 5: a license count of 3, or a negative one, becomes 5, while
        // Integer.MAX_VALUE from the zero case stays.
        if(concurrentRequests < DEFAULT_CONCURRENT_REQUESTS)
        {
            //never allow fewer than the default number of concurrent requests
            concurrentRequests = DEFAULT_CONCURRENT_REQUESTS;
            logger.warn("Overriding keycode. Number of Concurrent Requests=" + concurrentRequests);
        }


    }

    @Override
    public int getConcurrentRequests()
    {
        return concurrentRequests;
    }

    @Override
    public int getActiveRequests()
    {
        // Permits in use, derived from the fixed size: with 5 permits and 2 available, 3 requests
        // are active.
        return concurrentRequests - semaphore.availablePermits();
    }

    @Override
    public int getQueueLength()
    {
        // The semaphore's estimate of threads waiting in acquirePermit.
        return semaphore.getQueueLength();
    }

    /**
     * Inner class with a private constructor, so only the throttler creates it; its message comes
     * from resource ExceededLicenseCount under code JRC00000645.
     */
    protected class ExceededLicencseException extends CrystalException
    {
        private ExceededLicencseException()
        {
            super("JRC00000645", "", resources, "ExceededLicenseCount");
        }
    }

}
