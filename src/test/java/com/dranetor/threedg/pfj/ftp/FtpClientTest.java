package com.dranetor.threedg.pfj.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.threedg.pfj.event.NamedEventDispatcher;
import java.io.BufferedReader;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class FtpClientTest
{
    @Test
    void closedConnectionReadsAsNoReply()
    {
        FtpClient client = new FtpClient(new NamedEventDispatcher(), "127.0.0.1");
        // The server has closed the control connection: the stream ends at once.
        assertEquals(0, client.readResponse(new BufferedReader(new StringReader(""))));
        assertEquals("000", client.response);
    }
}
