package com.dranetor.reports.common.httpserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * A simple HTTP server. Starts up a webserver on localhost (127.0.0.1) on port 8080 by
 * default and serves files from a given root directory.
 */
public class SimpleHttpServer implements Runnable {

    /**
     * Logs under a test-fixtures category name rather than this class's package.
     */
    private static final Logger log = Logger
            .getLogger("com.dranetor.reports.common.test.fixtures");

    private Thread serverThread = null;

    private static final String shutdownPath = "/SHUTDOWN";

    private boolean stopRequested = false;

    /**
     * Server states.
     */
    private static class ServerState {
        /**
         * These codes exist only to select the text in toString. The checks on state compare
         * instance identity, not codes.
         */
        private static final int INITIAL_CODE = 0;
        private static final int STARTED_CODE = 1;
        private static final int SUCCESS_CODE = 2;
        private static final int ERROR_CODE = 3;

        public static final ServerState INITIAL = new ServerState(INITIAL_CODE);
        public static final ServerState STARTED = new ServerState(STARTED_CODE);
        public static final ServerState STOPPED_OK = new ServerState(SUCCESS_CODE);
        public static final ServerState STOPPED_ERROR = new ServerState(ERROR_CODE);
        private final int code;

        /**
         * Constructor.
         *
         * @param state
         *            the state of the server.
         */
        private ServerState(final int state) {
            this.code = state;
        }

        /**
         * Get the code associated with the server state.
         *
         * @return the server state code.
         */
        public int getCode() {
            return code;
        }

        /**
         * Get the state as a string.
         *
         * @return the state as a string.
         */
        @Override
        public String toString() {
            switch (code) {
            case INITIAL_CODE:
                return "Initial State";
            case STARTED_CODE:
                return "Started";
            case SUCCESS_CODE:
                return "Stopped with success.";
            case ERROR_CODE:
                return "Stopped with errors.";
            default:
                return "";
            }
        }
    }

    private ServerState state = ServerState.INITIAL;

    private int port = 0;

    private String rootDir = null;

    /**
     * Controls access to internal state.
     *
     * @param state
     *            the new state.
     */
    private synchronized void setState(final ServerState state) {
        this.state = state;
    }

    /**
     * Check if the server is in the initial state.
     *
     * @return true if it is.
     */
    public synchronized boolean isInitial() {
        return state == ServerState.INITIAL;
    }

    /**
     * Check if the server is started.
     *
     * @return true if it is.
     */
    public synchronized boolean isStarted() {
        return state == ServerState.STARTED;
    }

    /**
     * Check if the server has failed.
     *
     * @return true if it has.
     */
    public synchronized boolean isFailed() {
        return state == ServerState.STOPPED_ERROR;
    }

    /**
     * Check if the server is stopped.
     *
     * @return true if it is.
     */
    public synchronized boolean isStopped() {
        return state == ServerState.STOPPED_OK;
    }

    /**
     * Get the port that the server was started on. You can only get this info after the
     * state has transitioned to started.
     *
     * @return return the listening port, if it was started.
     */
    public int getPort() {
        // The value is assigned in start before the socket binds. It becomes meaningful once
        // isStarted is true.
        return port;
    }

    /**
     * Get the host name of the loopback address 127.0.0.1, which the server binds to.
     *
     * @return host name, or null if problem.
     */
    public String getHostName() {
        String hostName = null;
        try {
            InetAddress addr = InetAddress.getByName("127.0.0.1");
            hostName = addr.getHostName();
        } catch (IOException e) {
            log.error("Failed to get the host name of this box. " + e);
        }
        return hostName;
    }

    /**
     * Tell this server to shutdown. This is done by opening a connection to
     * http://host:port/SHUTDOWN.
     */
    public void shutdown() {
        // Does nothing unless the socket is already bound. A call made right after start may
        // therefore be ignored.
        if (!isStarted()) {
            return;
        }

        try {
            String hostName = getHostName();
            StringBuffer url = new StringBuffer("http://");
            url.append(hostName);
            url.append(":");
            url.append(port);
            url.append(shutdownPath);
            URL shutdownUrl = new URL(url.toString());
            // openConnection alone sends no request, so the response code is read to send it.
            HttpURLConnection connection = (HttpURLConnection) shutdownUrl.openConnection();
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            log.error("Error occurred while attempting to shudown the server. " + e);
        }
    }

    /**
     * Start up the default server on the port 8080, using files relative to the directory
     * passed in. e.g. if the file you ask for is /src/src/test.doc then the server will
     * look for <rootDir>/src/src/test.doc.
     *
     * @param rootDir
     *            the root directory to resolve relative paths in requests from.
     */
    public void startDefault(final String rootDir) {
        start(rootDir, 8080);
    }

    /**
     * Start up the server on the port passed in, using files relative to the directory
     * passed in. e.g. if the file you ask for is /src/src/test.doc then the server will
     * look for <rootDir>/src/src/test.doc. The server socket binds to that port ONLY on
     * the local host, 127.0.0.1.
     *
     * @param rootDir
     *            the root directory to resolve relative paths in requests from.
     * @param portToUse
     *            the port that the server should bind to.
     */
    public void start(final String rootDir, final int portToUse) {
        // If a server thread is still running, a second start does nothing and opens no socket.
        if (serverThread != null && serverThread.isAlive()) {
            return;
        }
        setState(ServerState.INITIAL);
        this.rootDir = rootDir;
        this.port = portToUse;
        stopRequested = false;
        serverThread = new Thread(this, "Simple HTTP Server");
        serverThread.start();
    }

    @Override
    public void run() {

        try {
            this.serve();
            setState(ServerState.STOPPED_OK);
        } catch (Exception e) {
            setState(ServerState.STOPPED_ERROR);
        }
    }

    /**
     * Start up the server and wait for requests. A ServerSocket is created; the server
     * accepts requests and handles them one at a time. If a request is to
     * http://host:port/SHUTDOWN, the server will stop.
     */
    private void serve() throws IOException {
        if (log.isInfoEnabled()) {
            log.info("Simple HTTP Server starting up. Attempting to use " + port + ".");
        }
        ServerSocket serverSocket = null;

        try {
            InetAddress localHost = InetAddress.getByName("127.0.0.1");
            // The backlog of 1 and the loopback-only bind mean that only local clients can
            // connect, and few of them can be queued.
            serverSocket = new ServerSocket(port, 1, localHost);
        } catch (IOException e) {
            log.error("Failed to start simple HTTP server on port " + port + ". " + e);
            throw e;
        }
        setState(ServerState.STARTED);

        if (log.isInfoEnabled()) {
            log.info("Simple HTTP Server waiting on port " + port + ".");
        }
        // Requests are served one at a time. The loop ends only after a request whose path is
        // exactly /SHUTDOWN.
        while (!stopRequested) {
            ResponseWriter writer = null;
            RequestReader request = null;
            Socket connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                // limit to one connection at a time. simpler this way.
                connection = serverSocket.accept();

                in = connection.getInputStream();
                out = connection.getOutputStream();
                // get request
                request = new RequestReader(in);
                request.read();
                // send response
                writer = new ResponseWriter(out);
                writer.setRequest(request);
                writer.sendFile(rootDir);
                // The connection is closed only on the success path. If sending throws, the socket
                // is left open.
                connection.close();
                // request.getPath may be null for a malformed request line. equals handles that as
                // not shutdown.
                stopRequested = shutdownPath.equals(request.getPath());
            } catch (IOException e) {
                log.warn("Failed to process command in simple HTTP server. " + e);
            }
        }

        serverSocket.close();
        if (log.isInfoEnabled()) {
            log.info("Simple HTTP Server shutting down.");
        }
    }

    /**
     * Sends the requested file to the client, or a 404 response if it doesn't exist.
     */
    private static class ResponseWriter {
        private static final int bufferSize = 1024;

        RequestReader request;

        OutputStream out;

        public ResponseWriter(final OutputStream out) {
            this.out = out;
        }

        /**
         * Set the parsed request object. This class looks to the RequestReader request to
         * find out which file to send.
         *
         * @param request
         *            the request from the client.
         */
        public void setRequest(final RequestReader request) {
            this.request = request;
        }

        /**
         * Send the specified file to the client.
         *
         * @param rootDir
         *            the root dir to resolve relative path names from.
         * @throws IOException
         *             if there is an IO failure.
         */
        public void sendFile(final String rootDir) throws IOException {
            byte buffer[] = new byte[bufferSize];
            FileInputStream fin = null;
            try {
                File fileToSend = new File(rootDir, request.getPath());
                // Resolving through canonical paths rejects requests that contain ".." or links
                // leading outside rootDir. Such requests get the same 404 as a missing file.
                if (fileToSend.exists() && isWithin(new File(rootDir, ""), fileToSend)) {
                    fin = new FileInputStream(fileToSend);
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + fileToSend.length() + "\r\n\r\n")
                            .getBytes());

                    int bytesRead = 0;
                    // The file bytes follow the HTTP status line and headers.
                    while ((bytesRead = fin.read(buffer, 0, bufferSize)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                } else {
                    // Send 404 file not found.

                    out
                            .write("HTTP/1.1 404 File Not Found\r\nContent-Type: text/html\r\nContent-Length: 23\r\n\r\n<h1>File Not Found</h1>"
                                    .getBytes());
                }

            } catch (Exception e) {
                log.error("Failed to create file. " + e);
            } finally {
                if (fin != null) {
                    fin.close();
                }
            }
        }

        /**
         * Check that a file lies inside the given base directory.
         */
        private static boolean isWithin(final File base, final File file) throws IOException {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.equals(basePath)) {
                return true;
            }
            // The trailing separator stops a sibling such as "/rootX" from matching a base of
            // "/root".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return filePath.startsWith(basePath);
        }

    }

    /**
     * Reads the request from the client. Only the path of the request line is used; headers
     * and parameters are not supported.
     */
    private static class RequestReader {
        private InputStream input;

        private String path;

        public RequestReader(final InputStream input) {
            this.input = input;
        }

        /**
         * Read the request from the client. This figures out the path from the request line.
         */
        public void read() {
            StringBuffer request = new StringBuffer(2048);
            int bytesRead = -1;
            int maxBytes = 2048;
            byte data[] = new byte[maxBytes];
            try {
                // Only one read of at most 2048 bytes is made, so the request line must arrive in
                // the first packet. If the read fails, bytesRead stays -1 and the path becomes
                // null.
                bytesRead = input.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < bytesRead; i++) {
                // Each byte is cast straight to a char, which is correct only for ASCII request
                // lines.
                request.append((char) data[i]);
            }

            if (log.isInfoEnabled()) {
                log.info(request);
            }
            path = parsePath(request.toString());
        }

        /**
         * Parse the request so that we find the path portion of it.
         *
         * @param request
         *            the request.
         * @return the path portion of the request.
         */
        private String parsePath(final String request) {
            // From "GET /a.txt HTTP/1.1" this yields "/a.txt". Without two spaces it returns null.
            int firstSpaceIndex = request.indexOf(' ');
            if (firstSpaceIndex != -1) {
                int secondSpaceIndex = request.indexOf(' ', firstSpaceIndex + 1);
                if (secondSpaceIndex > firstSpaceIndex) {
                    return request.substring(firstSpaceIndex + 1, secondSpaceIndex);
                }
            }
            return null;
        }

        /**
         * Get the requested path.
         *
         * @return the requested path.
         */
        public String getPath() {
            return path;
        }

    }

}
