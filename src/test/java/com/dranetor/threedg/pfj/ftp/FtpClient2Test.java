package com.dranetor.threedg.pfj.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dranetor.threedg.pfj.event.NamedEventDispatcher;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class FtpClient2Test
{
    @Test
    void retrieveFileReturnsTheFileContents() throws Exception
    {
        FakeFtpServer[] holder = new FakeFtpServer[1];
        try (FakeFtpServer server = new FakeFtpServer((command, out) -> {
            if (command.startsWith("USER")) return "331 Password";
            if (command.startsWith("PASS")) return "230 Logged in";
            if (command.startsWith("PASV")) return holder[0].passiveReply();
            if (command.startsWith("TYPE")) return "200 Type set";
            if (command.startsWith("RETR")) {
                out.write("150 Opening data connection\r\n");
                out.flush();
                try (Socket data = holder[0].data.accept()) {
                    OutputStream dataOut = data.getOutputStream();
                    dataOut.write("hello".getBytes("US-ASCII"));
                }
                return "226 Transfer complete";
            }
            return "500 ?";
        })) {
            holder[0] = server;
            FtpClient2 client = new FtpClient2(new NamedEventDispatcher(), "127.0.0.1");
            client.port = server.port();
            client.setUser("anonymous");
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> client.retrieveFile("report.txt", file, true));
            assertEquals("hello", file.toString("US-ASCII"));
        }
    }
}
