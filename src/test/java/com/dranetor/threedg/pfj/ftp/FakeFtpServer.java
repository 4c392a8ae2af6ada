/*
 * Stands in for an FTP server in tests. It binds a control socket and a data socket on free
 * loopback ports, then a daemon thread accepts one control connection, sends a 220 greeting and
 * answers each command line with the line the script returns. Tests give port() to the client and
 * return passiveReply() for PASV, so the client dials the data socket, which the script accepts
 * itself.
 */
package com.dranetor.threedg.pfj.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Answers one control connection on the loopback address with the replies a script gives. */
final class FakeFtpServer implements AutoCloseable
{
    /**
     * Runs on the server thread once per command line, and the returned line is sent with CRLF and
     * flushed.
     */
    interface Script
    {
        /** Returns the reply line for the command; may write earlier lines to out first. */
        String reply(String command, Writer out) throws IOException;
    }

    final ServerSocket control;
    final ServerSocket data;

    FakeFtpServer(Script script) throws IOException
    {
        // Port 0 picks a free port, and a backlog of 1 is enough because one client connects.
        control = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A daemon thread, so a connection left open does not keep the JVM running.
        Thread thread = new Thread(() -> serve(script));
        thread.setDaemon(true);
        thread.start();
    }

    int port()
    {
        return control.getLocalPort();
    }

    String passiveReply()
    {
        int p = data.getLocalPort();
        // The PASV reply carries the port as a high byte and a low byte, so port 50000 gives
        // 195,80.
        return "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")";
    }

    private void serve(Script script)
    {
        try (Socket socket = control.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
            out.write("220 ready\r\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null) {
                // The script may already have written and flushed earlier lines, such as a 150
                // preliminary reply, before this final one.
                out.write(script.reply(line, out) + "\r\n");
                out.flush();
            }
        }
        catch (IOException e) {
            // The test has finished with the connection.
        }
    }

    @Override
    public void close() throws IOException
    {
        // Closing the control socket makes a pending accept in serve throw, and serve swallows
        // that exception.
        control.close();
        data.close();
    }
}
