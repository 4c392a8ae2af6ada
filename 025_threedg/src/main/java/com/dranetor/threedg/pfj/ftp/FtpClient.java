/*
 * Drives an FTP control connection on port 21 and moves files over active-mode data connections.
 * The constructor opens the control socket with its writer and reader, and every other public
 * method acts only when all three are set. Each transfer first opens a listening socket on a free
 * port and announces it with sendPortCommand. It then switches to binary type and sends STOR or
 * RETR. On a 1xx reply it accepts the server's data connection, copies the bytes and reads the
 * completion reply. readResponse reads every reply, stores it in response and forwards it to the
 * dispatcher, and its first-digit result decides success.
 */
package com.dranetor.threedg.pfj.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import com.dranetor.threedg.pfj.event.NamedEventDispatcher;

import org.apache.log4j.Logger;

/**
  Saves and retrieves files on an FTP server, using active-mode data connections.
 */
public class FtpClient
{
    /**
     * Gets warnings for connect, close and accept failures; replies and progress go to listener
     * instead.
     */
    static final Logger LOG = Logger.getLogger("com.dranetor.threedg.pfj.FTPSession");

    /**
     * Control connection; stays null when the host can't be resolved or the socket can't be
     * created.
     */
    Socket socket = null;

    /**
     * Writes commands on the control socket; each command ends with "\r\n".
     */
    PrintStream out = null;

    /**
     * Reads the control socket; apart from close in quit, it is only read through readResponse.
     */
    BufferedReader in = null;

    /**
     * Text of the latest reply, with the lines of a multi-line reply joined by the platform line
     * separator, or "000" after a read failure.
     */
    String response = null;

    /**
     * Receives event 3970 for every reply and progress message; it is used without a null check,
     * so a dispatcher must be supplied.
     */
    private NamedEventDispatcher listener = null;

    /** Opens the control connection to the host on port 21 and reads the greeting. */
    public FtpClient (NamedEventDispatcher _messages, String host) {
       listener = _messages;
        try {
            // If anything fails, the fields stay partly null and no greeting is read, so every
            // later method skips its work because it checks all three fields.
            socket = new Socket(host,21);
            out = new PrintStream(socket.getOutputStream());
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (UnknownHostException e) {
            LOG.warn("Can't resolve host: " + host);
            return;
        } catch (IOException e) {
            LOG.warn("IO error connecting to: " + host);
            return;
        }

        // Consumes the server's greeting so that the first command's reply is not mixed up with
        // it.
        if (socket!=null && out!=null && in!=null) {
            readResponse(in);
        }
    }

    /** Helper method to capture the response, including multi-line replies.
     *  @return first digit of the reply code
     */
    public synchronized int readResponse(BufferedReader _in) {
       String line = "";
       // Default used when no valid first line arrives, so the returned digit is then 0.
       String test = "000";

       try {
          line = _in.readLine();
          if (line == null)
             throw new IOException("Connection closed");
          if (line.length() < 3)
             throw new IOException("Reply too short: " + line);
          String reply = line;
          test = line.substring(0,3) + " ";

          // A hyphen after the code, as in "230-Welcome", starts a multi-line reply that runs
          // until a line starting with "230 ". Lines of three or fewer characters are appended but
          // never end it, and end of stream also stops the loop.
          if (line.length() > 3 && line.charAt(3) == '-') {
             test = line.substring(0,3) + " ";
             do {
                line = _in.readLine();
                if (line != null) {
                    reply = reply + System.getProperty("line.separator") + line;
                    if(line.length() > 3) {
                       if(line.substring(0, 4).equals(test)) {
                          break;
                       }
                    }
                }
                else break;
             } while(true);
          }
          // Set only when the whole read succeeds; the IOException path stores "000" instead.
          response = reply;
       }
       catch (IOException e) {
          listener.fireEvent(this, 3970, "Error reading multi-line response", null);
          response = "000";
       }

       // Fires after failures too, so listeners then see "000".
       listener.fireEvent(this, 3970, response, null);
       // Returns the reply class: "150 Opening" gives 1 and "226 Transfer complete" gives 2. A
       // failure before the first line is parsed gives 0.
       return Integer.parseInt(test.substring(0,1));
    }

    /** Helper method to send the port command.
     * @return true when the server accepts the port command
     * @param serverSocket socket listening for the data connection
     * @param _in
     * @param _out
     */
    public boolean sendPortCommand(ServerSocket serverSocket, BufferedReader _in, PrintStream _out ) {
       // Print our IP and port
       int localPort = serverSocket.getLocalPort();
       listener.fireEvent(this, 3970, "Will listen on port, "+localPort, null);
       InetAddress addr = serverSocket.getInetAddress();
       InetAddress connectIPAddress=null;
       try {
          // Advertises the control socket's local address, so the server connects back to the
          // interface it was reached on. The local host lookup is used only when there is no
          // control socket.
          connectIPAddress = (socket != null) ? socket.getLocalAddress() : java.net.InetAddress.getLocalHost();
       } catch (java.net.UnknownHostException e) {
          LOG.warn("can't get local host");
          return false;
       }
       byte[] IP = connectIPAddress.getAddress();
       short[] ip = new short[4];
       // Java bytes are signed, so each address byte is moved into 0-255; for example, byte -64
       // becomes 192.
       for (int i=0; i<=3; i++) {
          ip[i] = (short)IP[i];
          if (ip[i] < 0)
                ip[i] += 256;
       }
       // PORT takes four address numbers, then the port as a high byte and a low byte. Port 5001
       // (0x1389) is sent as 19,137, since 19*256+137=5001.
       _out.print( "port " + ip[0] + "," + ip[1] + "," + ip[2] + "," + ip[3]  + "," + ((localPort & 0xff00) >> 8) + "," + ((localPort & 0x00ff)) + "\r\n");
       // Only a 2xx reply counts as accepted.
       if (readResponse(_in) != 2)
          return false;
       else
          return true;
    }

    /** Method to end the FTP session
     */
    public void quit() {
        if (socket!=null && out!=null && in!=null) {
            // The QUIT reply is read before the streams close; errors while closing are only
            // logged.
            out.print("QUIT\r\n");
            out.flush();
            readResponse(in);
            try {
                out.close();
                in.close();
                socket.close();
            } catch (IOException e) {
                LOG.warn("Failed to close FTP connections...");
            }
        }
    }

    /** Logins into the FTP session given the name and password params
     * @param name
     * @param password
     */
    public void login(String name, String password) {
        if (socket!=null && out!=null && in!=null) {
            // USER and PASS are sent in order, with each reply read in between. Their codes are
            // not checked, so a rejected login shows only in the events that readResponse fires.
            out.print("USER " + name + "\r\n");
            out.flush();
            readResponse(in);
            out.print("PASS " + password + "\r\n");
            out.flush();
            readResponse(in);
        }
    }

    /**
     * Sends one raw command and returns the first digit of its reply. Returns 0 when the control
     * connection was never fully opened, the same value a failed first read gives.
     */
    public int sendCommand(String command) {
    	if (socket!=null && out!=null && in!=null) {
    		out.print(command + "\r\n");
    		out.flush();
    		return readResponse(in);
    	}
    	else
    		return 0;
    }

    /** Closes the given transfer resources, ignoring close errors; file and dataSocket may be null. */
    private void closeQuietly(RandomAccessFile file, Socket dataSocket, ServerSocket serverSocket) {
        // Each close has its own try, so one failure does not skip the rest; serverSocket has no
        // null check and must be non-null.
        try {
            if (file != null) file.close();
        } catch (IOException e) {
            LOG.warn ("Error closing file.");
        }
        try {
            if (dataSocket != null) dataSocket.close();
        } catch (IOException e) {
            LOG.warn ("Error closing data socket.");
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            LOG.warn ("Error closing server socket.");
        }
    }

    /** Uploads a file as "fileName" to the FTP server associated with this session
     * @param fileName
     */
    public boolean uploadFile(String fileName) {
       ServerSocket serverSocket=null;

        if (socket!=null && out!=null && in!=null) {
           try {
              // Port 0 lets the system pick any free port; sendPortCommand reads back the number
              // it chose.
              serverSocket = new ServerSocket (0);
           } catch (java.io.IOException e){
              LOG.warn ("Could not get port for listening...");
              return false;
        	}

           // PORT must come before STOR so the server knows where to connect. Its result is not
           // checked here; the STOR reply decides whether the transfer goes ahead.
           sendPortCommand(serverSocket, in, out);

           out.print("type i\r\n");
           out.flush();
           readResponse(in);
           out.print("STOR " + fileName + "\r\n");
           out.flush();
           int returnCode = readResponse(in);
           listener.fireEvent(this, 3970, "STOR " + fileName, null);

           // Holds the data connection and hides the control socket field for the rest of the
           // method.
           Socket socket = null;
           // A 1xx preliminary reply such as 150 means the server will connect to the listening
           // socket; any other class ends the upload without a transfer.
           if (returnCode == 1) {
              try {
                 // If accept fails, the server socket is closed and the upload reports
                 // failure.
                 socket = serverSocket.accept();
              } catch (java.io.IOException e){
                 LOG.warn ("Accept failed!");
                 closeQuietly(null, null, serverSocket);
                 return false;
              }

              RandomAccessFile file = null;
              try {
                 OutputStream output = socket.getOutputStream();
                 byte[] buffer = new byte[1024];
                 int count;
                 file = new RandomAccessFile(fileName, "r");
                 // Sends the file in chunks of at most 1024 bytes; read returns -1 at end of file,
                 // which ends the loop.
                 while ((count=file.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                 }
                 listener.fireEvent(this, 3970, "File Transfered!", null);
                 file.close();
                 // Closing the data connection marks end of data in stream mode, and only then
                 // does the server send its completion reply. So these closes must come before the
                 // readResponse below.
                 output.close();
                 socket.close();
                 serverSocket.close();
                 // A 2xx completion reply, such as 226, makes the method return true.
                 returnCode = readResponse(in);
              }
              catch (IOException ioe) {
                 ioe.printStackTrace();
                 closeQuietly(file, socket, serverSocket);
                 // The pending reply is still consumed so that the next command reads its own
                 // reply. returnCode stays 1, so the method returns false.
                 readResponse(in);
              }
           }
           else {
              listener.fireEvent(this, 3970, "Server not ready for upload!", null);
              try {
                 serverSocket.close();
              } catch (java.io.IOException e){
                 LOG.warn ("Error closing server socket.");
              }
              return false;
           }
           return (returnCode == 2);
        }
        else
           return false;
    }

    /** Uploads the stream contents as "fileName" to the FTP server associated with this session
     * @param fileName
     * @param inputStream
     */
    public boolean uploadStream(String fileName,  InputStream inputStream) {
       ServerSocket serverSocket=null;

        if (socket!=null && out!=null && in!=null) {
           try {
              serverSocket = new ServerSocket (0);
           } catch (java.io.IOException e){
              LOG.warn ("Could not get port for listening...");
              return false;
              }

           sendPortCommand(serverSocket, in, out);

           out.print("type i\r\n");
           out.flush();
           readResponse(in);
           out.print("STOR " + fileName + "\r\n");
           out.flush();
           int returnCode = readResponse(in);
           listener.fireEvent(this, 3970, "STOR " + fileName, null);

           Socket socket = null;
           if (returnCode == 1) {
              try {
                 socket = serverSocket.accept();
              } catch (java.io.IOException e){
                 LOG.warn ("Accept failed!");
                 closeQuietly(null, null, serverSocket);
                 return false;
              }

              try {
                 OutputStream output = socket.getOutputStream();
                 byte[] buffer = new byte[1024];
                 int count;

                 // reset goes back to the stream's mark, so the stream must support reset. A
                 // ByteArrayInputStream with no mark set goes back to its start. If reset throws,
                 // the catch below ends the upload with false.
                 inputStream.reset(); // go to start
                 // available is only an estimate and is reported for information.
                 listener.fireEvent(this, 3970, "Bytes in stream: " + inputStream.available(), null);
                 while ((count=inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                 }
                 listener.fireEvent(this, 3970, "Done!", null);
                 output.close();
                 socket.close();
                 serverSocket.close();
                 returnCode = readResponse(in);
              }
              catch (IOException ioe) {
                 ioe.printStackTrace();
                 // There is no file here; the caller's inputStream is left open.
                 closeQuietly(null, socket, serverSocket);
                 readResponse(in);
              }
           }
           else {
              listener.fireEvent(this, 3970, "Server not ready for upload!", null);
              try {
                 serverSocket.close();
              } catch (java.io.IOException e){
                 LOG.warn ("Error closing server socket.");
              }
              return false;
           }
            return (returnCode == 2);
        }
        else
            return false;
    }

    /** Download the file "fileName" from the FTP server the client is connected to.
     *
     * @return boolean true - download successful, false - download failed
     * @param fileName
     * @param outputStream
     */
    public boolean downloadFile(String fileName, OutputStream outputStream) {
       ServerSocket serverSocket=null;

        if (socket!=null && out!=null && in!=null) {
           try {
              serverSocket = new ServerSocket (0);
           } catch (java.io.IOException e){
            LOG.warn ("Could not get port for listening...");
            return false;

        	}

           sendPortCommand(serverSocket, in, out);

           out.print("type i\r\n");
           out.flush();
           readResponse(in);
           out.print("RETR " + fileName + "\r\n");
           out.flush();
           int returnCode = readResponse(in);
           listener.fireEvent(this, 3970, "RETR " + fileName, null);

           Socket socket = null;
           if (returnCode == 1) {
              try {
                 socket = serverSocket.accept();
              } catch (java.io.IOException e){
                 LOG.warn ("Accept failed!");
                 closeQuietly(null, null, serverSocket);
                 return false;
              }


              try {
                 InputStream input = socket.getInputStream();
                 byte[] buffer = new byte[1024];
                 int count;
                 listener.fireEvent(this, 3970, "Bytes in stream: " + input.available(), null);
                 // Copies until the server closes the data connection and read returns -1.
                 // outputStream is neither flushed nor closed here, so that stays with the caller.
                 while ((count=input.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                 }
                 listener.fireEvent(this, 3970, "Done!", null);
                 input.close();
                 socket.close();
                 serverSocket.close();
                 // Once the data connection is closed, the completion reply decides the result: 2
                 // gives true.
                 returnCode = readResponse(in);
              }
              catch (IOException ioe) {
                 // Logs with the stack trace, then reads the pending reply to keep the control
                 // channel in step. returnCode stays 1, so the method returns false.
                 LOG.error ("download from FTP failed, error: ", ioe);
                 closeQuietly(null, socket, serverSocket);
                 readResponse(in);

              }
           }
           else {
              listener.fireEvent(this, 3970, "Server not ready for upload!", null);
              try {
                 serverSocket.close();
              } catch (java.io.IOException e){
                 LOG.warn ("Error closing server socket.");
              }
              return false;
           }
           return (returnCode == 2);
        }
        else
           return false;
    }
}
