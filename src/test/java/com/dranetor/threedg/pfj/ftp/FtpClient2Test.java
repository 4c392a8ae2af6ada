/*
 * Runs FtpClient2 against FakeFtpServer for one download and one upload. Each script answers USER,
 * PASS, PASV and TYPE, then for RETR or STOR sends the 150 line itself, moves the bytes over the
 * passive data socket, and returns 226 only after that socket closes. Both transfers run under a
 * preemptive 60 second timeout, so a client that waits forever for a reply or for the data stream
 * to end fails the test instead of hanging it.
 */
package com.dranetor.threedg.pfj.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dranetor.threedg.pfj.event.NamedEventDispatcher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class FtpClient2Test
{
    @Test
    void retrieveFileReturnsTheFileContents() throws Exception
    {
        // The script lambda is built before the server exists, so it reaches the server through
        // this one-element array, which is filled right after construction.
        FakeFtpServer[] holder = new FakeFtpServer[1];
        // Commands are matched by prefix, so the client may send them in any order, and anything
        // unmatched gets 500.
        try (FakeFtpServer server = new FakeFtpServer((command, out) -> {
            if (command.startsWith("USER")) return "331 Password";
            if (command.startsWith("PASS")) return "230 Logged in";
            if (command.startsWith("PASV")) return holder[0].passiveReply();
            if (command.startsWith("TYPE")) return "200 Type set";
            if (command.startsWith("RETR")) {
                out.write("150 Opening data connection\r\n");
                out.flush();
                // Closing the data socket after the write gives the client end of file.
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
            // The field is set directly to point the client at the fake server's free port.
            client.port = server.port();
            client.setUser("anonymous");
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            // assertTimeoutPreemptively runs the transfer on another thread and abandons it after
            // 60 seconds.
            assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> client.retrieveFile("report.txt", file, true));
            assertEquals("hello", file.toString("US-ASCII"));
        }
    }

    @Test
    void storeFileUploadsAFileAndReturns() throws Exception
    {
        FakeFtpServer[] holder = new FakeFtpServer[1];
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (FakeFtpServer server = new FakeFtpServer((command, out) -> {
            if (command.startsWith("USER")) return "331 Password";
            if (command.startsWith("PASS")) return "230 Logged in";
            if (command.startsWith("TYPE")) return "200 Type set";
            if (command.startsWith("PASV")) return holder[0].passiveReply();
            // The server keeps reading until the client closes its side of the data connection,
            // and 226 is sent only after that.
            if (command.startsWith("STOR")) {
                out.write("150 Ok to send data\r\n");
                out.flush();
                try (Socket data = holder[0].data.accept()) {
                    InputStream dataIn = data.getInputStream();
                    int b;
                    while ((b = dataIn.read()) != -1)
                        received.write(b);
                }
                return "226 Transfer complete";
            }
            return "500 ?";
        })) {
            holder[0] = server;
            // A real temporary file feeds storeFile through a FileInputStream, and deleteOnExit
            // removes it when the JVM ends.
            File local = File.createTempFile("upload", ".txt");
            local.deleteOnExit();
            Files.write(local.toPath(), "hello".getBytes("US-ASCII"));
            FtpClient2 client = new FtpClient2(new NamedEventDispatcher(), "127.0.0.1");
            client.port = server.port();
            client.setUser("anonymous");
            // The test opens the input stream and closes it itself.
            try (FileInputStream in = new FileInputStream(local)) {
                assertTimeoutPreemptively(Duration.ofSeconds(60),
                    () -> client.storeFile("report.txt", in, true));
            }
            assertEquals("hello", received.toString("US-ASCII"));
        }
    }
}
