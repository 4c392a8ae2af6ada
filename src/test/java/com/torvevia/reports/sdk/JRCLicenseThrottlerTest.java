/*
 * Checks the license throttler's default permit count, its count of active requests, and which
 * engine result codes it treats as retryable.
 */
package com.torvevia.reports.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JRCLicenseThrottlerTest
{
    /** Without a keycode in the engine's configuration the throttler runs in default mode: five permits. */
    @Test
    void defaultModeLimitsAndCountsRequests() throws Exception
    {
        JRCLicenseThrottler throttler = JRCLicenseThrottler.getInstance();
        assertEquals(5, throttler.getConcurrentRequests());
        // Each permit is acquired and released under a string id chosen by the caller, here one id
        // per simulated request.
        throttler.acquirePermit("t1");
        throttler.acquirePermit("t2");
        assertEquals(2, throttler.getActiveRequests());
        throttler.releasePermit("t1");
        throttler.releasePermit("t2");
        // Releasing both ids brings the active count back to zero, so no permit stays held after
        // the test.
        assertEquals(0, throttler.getActiveRequests());
    }

    @Test
    void onlyListedEngineCodesAreRetried()
    {
        JRCLicenseThrottler throttler = JRCLicenseThrottler.getInstance();
        assertTrue(throttler.isRetryableCode(128));
        assertTrue(throttler.isRetryableCode(271));
        // Only 128 and 271 are checked as retryable here, and 133 is a code outside the list.
        assertFalse(throttler.isRetryableCode(133));
    }
}
