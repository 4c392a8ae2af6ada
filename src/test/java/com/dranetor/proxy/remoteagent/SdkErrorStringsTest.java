/*
 * Checks that two SDK exceptions take their messages from the error-string bundle: one message is
 * fixed text and the other has a value filled in.
 */
package com.dranetor.proxy.remoteagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.sdk.occa.report.application.internal.POJOResultSetException;
import com.jalrolor.sdk.occa.report.application.internal.POJOResultSetHelper;
import com.jalrolor.sdk.occa.report.application.internal.POJOResultSetMetaData;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** SDK exceptions carry the text of the sdkErrorStrings bundle. */
class SdkErrorStringsTest
{
    /**
     * Minimal bean for POJOResultSetHelper; it has a single getter.
     */
    public static class Row
    {
        public String getName() { return "a"; }
    }

    @Test
    void invalidPortGivesBundleMessage()
    {
        // The text after the colon is not a port number, so connect is expected to fail with the
        // bundle's invalid-server message.
        ReportSDKServerException e = assertThrows(ReportSDKServerException.class,
            () -> new TCPIPCommunicationAdapter().connect("localhost:port"));
        assertEquals("Invalid server name.", e.getMessage());
    }

    @Test
    void parameterisedMessageIsFormatted() throws Exception
    {
        POJOResultSetMetaData md = new POJOResultSetHelper(Row.class, Locale.ENGLISH).getMetaData();
        POJOResultSetException e = assertThrows(POJOResultSetException.class, () -> md.columnAt(7));
        // The bad index 7 is formatted into the message.
        assertEquals("Invalid column index: 7.", e.getMessage());
    }
}
