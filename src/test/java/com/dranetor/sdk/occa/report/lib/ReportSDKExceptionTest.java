/*
 * Checks that a numeric error code maps to its shared error value and names it in toString. It
 * also checks that rethrowing keeps the code, takes a new message and chains the original.
 */
package com.dranetor.sdk.occa.report.lib;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import org.junit.jupiter.api.Test;

class ReportSDKExceptionTest
{
    @Test
    void errorCodeMapsToSharedErrorAndNamesItInText()
    {
        ReportSDKException ex = new ReportSDKException(ReportSDKError._fieldNotFound, "no such field");
        assertSame(ReportSDKError.fieldNotFound, ex.getSDKError());
        assertTrue(ex.toString().endsWith(" Error code name:fieldNotFound"), ex.toString());
    }

    @Test
    void rethrowKeepsCodeReplacesMessageAndChainsOriginal()
    {
        ReportSDKException original = new ReportSDKException(ReportSDKError._groupNotFound, "first");
        ReportSDKException thrown = assertThrows(ReportSDKException.class,
            () -> ReportSDKException.throwReportSDKException("second", original));
        assertEquals(ReportSDKError._groupNotFound, thrown.errorCode());
        assertSame(original, thrown.getCause());
        assertEquals("second", thrown.getMessage());
    }
}
