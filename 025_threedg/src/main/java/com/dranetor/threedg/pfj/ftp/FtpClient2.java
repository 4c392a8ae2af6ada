package com.dranetor.threedg.pfj.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.util.StringTokenizer;

import com.dranetor.threedg.pfj.event.NamedEventDispatcher;

import org.apache.log4j.Logger;

/**
 * This class opens a connection to an FTP server to upload or download a file.
 */

public class FtpClient2 extends ServerConnection
{
    /**
     * Logger for FTP connection messages.
     */
    static final Logger log = Logger.getLogger("com.dranetor.threedg.pfj.FTPConnection");

    /**
     * DATA SOCKET PORT
     * */
    protected static final int DATA_PORT = 20;
    /**
     * CONTROL SOCKET PORT
     * */
    protected static final int CONTROL_PORT = 21;
    /**
     * The sub directory of the FTP server to which the file should be
     * uploaded.
     */
    protected String directory = null;

    /**
     * The username used to connect to the ftp server.
     */
    protected String user = "";

    /**
     * The password used to connect to the ftp server.
     */
    protected String password = "";

    /**
     * The name or IP address of the server.
     */
    protected String serverName;

    /**
     * The NamedEventDispatcher to report to.
     */
    protected NamedEventDispatcher reporter = null;

    /**
     * Constructor.
     *
     * @param reporter The dispatcher to report messages to.
     */
    public FtpClient2(NamedEventDispatcher reporter)
    {
        this.reporter = reporter;
        initDefaults();
    }

    /**
     * Constructor.
     *
     * @param reporter The dispatcher to report messages to.
     * @param host The host to connect to.
     */
    public FtpClient2(NamedEventDispatcher reporter, String host)
    {
        this.reporter = reporter;
        initDefaults();
        setHost(host);
    }

    /**
     * Constructor.
     * 
     * @param reporter The dispatcher to report messages to.
     * @param host The host to connect to.
     * @param directory The directory on server
     */
    public FtpClient2(NamedEventDispatcher reporter, String host, String directory)
    {
        this.reporter = reporter;
        initDefaults();
        setHost(host);
        this.directory=directory;
    }
    
    /**
     * Sets the user name.
     */
    synchronized public void setUser(String user)
    {
        // forces a reconnect and login on the next transfer
        state = 1; 
        this.user = user;
    }

    /**
     * Returns the user name.
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Sets the password.
     */
    synchronized public void setPassword(String password)
    {
        // forces a reconnect and login on the next transfer
        state = 1; 
        this.password = password;
    }

    /**
     * Returns the password.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Sets the default control port.
     */
    private void initDefaults()
    {
        this.port = CONTROL_PORT;
        
    }

    /**
     * Returns the sub directory of the FTP server to which the file should
     * be uploaded.
     *
     * @return Returns the sub directory of the FTP server to which the file
     * should be uploaded.
     */
    public String getDirectory()
    {
        return directory;
    }

    /**
     * Sets the sub directory of the FTP server to which the file should be
     * uploaded.
     *
     * @param directory The directory of the FTP server to which the file should be
     * uploaded.
     */
    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    protected Socket openPassiveSocket(String reply) throws IOException, PfjException
    {
        String ip = "";
        int port = 0;
        int startParen = reply.indexOf("(");
        int endParen = reply.lastIndexOf(")");
        if (endParen > startParen && startParen > -1) {
            String ipPort = reply.substring(startParen + 1, endParen);
            StringTokenizer st = new StringTokenizer(ipPort, ",");
            // Parse the IP address
            for (int i = 1; i <= 4; i++) {
                if (st.hasMoreTokens()) {
                    ip += st.nextToken();
                    ip += i == 4 ? "" : ".";
                }
                else {
                    throw new PfjException();
                }
            }
            // Parse the Port
            if (st.hasMoreTokens()) {
                port = Integer.parseInt(st.nextToken()) << 8;
                if (st.hasMoreTokens()) {
                    port += Integer.parseInt(st.nextToken());
                }
                else {
                    throw new PfjException();
                }
            }
            else {
                throw new PfjException();
            }
            return new Socket(ip, port); 
        }
        else {
            throw new PfjException();
        }
    }

    synchronized public String sendFtpCommand(String command)
    {
        try {
            writer.write(command + "\r\n");
            writer.flush();
        }
        catch (IOException ioe) {
            log.info("IOException on PSSocketOutput");
            state = STATE_CLOSED;
            return "";
        }
        return readReply();
    }

    synchronized public String readReply()
    {
        String reply = "", message;
        try
        {
            if (!reader.ready())
            {
                try { Thread.sleep(2000); }
                catch (InterruptedException ioex)
                {
                }
                if (!reader.ready())
                {
                    return "";
                }
            }
            if (getMessage() != null && getMessage().length() > 0)
              reply = message = getMessage();
            else
              reply = message = reader.readLine();
            if (message.charAt(3) == '-')
            {
                // Multi-line reply: read up to and including the line "<code> "
                String returnCode = message.substring(0, 3) + " ";
                do
                {
                    message = reader.readLine();
                    if (message == null)
                    {
                        break;
                    }
                    reply += System.getProperty("line.separator") + message;
                }
                while (message.length() <= 3 || !message.substring(0,4).equals(returnCode));
            }
            setMessage(reply);
        }
        catch (IOException ex)
        {
            state = STATE_CLOSED;
            fireFailed();
            return "";
        }

        return reply;
    }

    /**
     * Retrieve a file from the ftp server and write to the stream passed
     * in
     *
     * @param fileName The name of the file on the server.
     * @param stream The stream the file data is written to.
     * @param binary True for a binary transfer, false for ASCII.
     * @throws PfjException
     * @throws FtpReplyException
     */
    synchronized public void retrieveFile(String fileName, OutputStream stream, boolean binary) throws PfjException, FtpReplyException
    {
        String reply = null;
        int index = 0;
        int totalBytes = 0;

        if (state == 1)
        {
            try
            {
                connect();
                readReply();
                login(getUser(), getPassword());
            }
            catch (StreamCorruptedException sce)
            {
                throw new PfjException();
            }
            catch (IOException ioe)
            {
                fireFailed();
                throw new PfjException();
            }
        }

        if (state != 1)
        {
            try {
              setMessage(null);
              reply = sendFtpCommand("PASV");
              if (getReplyCode(reply).equals("227")) {
                  Socket dataSocket = openPassiveSocket(reply);
                  try {
                  String serveDirectory = getDirectory();
                  if (serveDirectory == null || serveDirectory.equals("")) {
                      /* Skip CWD */
                  }
                  else {
                      // Changed current working directory to ftp server
                      setMessage(null);
                      reply = sendFtpCommand("CWD " + serveDirectory);
                      if (!getReplyCode(reply).equals("250")) {
                          throw new PfjException();
                      }
                  }
                  // Set BINARY TRANSFER OR ASCII
                  setMessage(null);
                  reply = sendFtpCommand("TYPE " + (binary ? "I" : "A"));
                  if (getReplyCode(reply).equals("200")) {
                      // Set retrieve file mode
                      setMessage(null);
                      reply = sendFtpCommand("RETR " + fileName);
                      if (getReplyCode(reply).equals("150")) {
                          BufferedInputStream bis = new BufferedInputStream(
                          dataSocket.getInputStream());
                          int bytesRead = 0;
                          do
                          {
                              byte[] bytes = new byte[Math.max(1, bis.available())];
                              bytesRead = bis.read(bytes);
                              if(bytesRead != -1)
                              {
                                  stream.write(bytes, 0, bytesRead);
                                  totalBytes += bytesRead;
                              }
                          } while (bytesRead != -1);
                          try { Thread.sleep(1000); }  
                          catch (InterruptedException ioex) {
                          }    
                          stream.close();
                          // Close connections and view results
                          dataSocket.close();
                          // Get reply message from ftp server after transfer
                          setMessage(null);
                          reply = readReply();
                      }
                      else {
                        throw new PfjException();
                      }
                  }
                  else {
                      throw new PfjException();
                  }
                  } finally {
                      dataSocket.close();
                  }
              }
              else {
                  throw new PfjException();
              }
              
            }
            catch (IOException ioex) {
                fireFailed();
                throw new PfjException();
            }
        }
    }

    public void readPendingReply()
    {
      readReply();
    }

    synchronized public InputStream openFileStream(String fileName, boolean binary) throws PfjException, FtpReplyException
    {
        String reply = null;
        InputStream stream = null;
        int index = 0;
        int totalBytes = 0;
        
        if (state == 1)
        {
            try
            {
                connect();
                readReply();
                login(getUser(), getPassword());
            }
            catch (StreamCorruptedException sce)
            {
                throw new PfjException();
            }
            catch (IOException ioe)
            {
                fireFailed();
                throw new PfjException();
            }
        }

        if (state != 1)
        {
            try {
                setMessage(null);
                reply = sendFtpCommand("PASV");
                if (getReplyCode(reply).equals("227")) {
                    Socket dataSocket = openPassiveSocket(reply);
                    try {
                    String serveDirectory = getDirectory();
                    if (serveDirectory == null || serveDirectory.equals("")) {
                        /* Skip CWD */
                    }
                    else {
                        // Changed current working directory to ftp server
                        setMessage(null);
                        reply = sendFtpCommand("CWD " + serveDirectory);
                        if (!getReplyCode(reply).equals("250")) {
                            throw new PfjException();
                        }
                    }
                    // Set BINARY TRANSFER OR ASCII
                    setMessage(null);
                    reply = sendFtpCommand("TYPE " + (binary ? "I" : "A"));
                    if (getReplyCode(reply).equals("200")) {
                        // Set retrieve file mode
                        setMessage(null);
                        reply = sendFtpCommand("RETR " + fileName);
                        if (getReplyCode(reply).equals("150")) {
                            stream = new ClosingInputStream(dataSocket.getInputStream(), this);
                        }
                        else {
                            throw new PfjException();
                        }
                    }
                    else {
                        throw new PfjException();
                    }
                    } finally {
                        if (stream == null)
                            dataSocket.close();
                    }
                }
                else {
                    throw new PfjException();
                }
                
            }
            catch (IOException ioex) {
                fireFailed();
                throw new PfjException();
            }
        }
        return stream;
        
  
    }

    /**
     * Uploads a file to the FTP server. This uploads the specified InputStream as a file with the 
     * specified fileName.
     * 
     * @param fileName The specified fileName this stream will be uploaded to.
     * @param stream The inputStream from which to load data.
     * @param binary Flag which determines how byte-mode (ASCII versus binary). True if the file data is binary.
     * @throws PfjException Thrown when there is a communication problem or the server rejects a command.
     * @throws FtpReplyException Thrown when the server rejects the login.
     */
    synchronized public void storeFile(String fileName, InputStream stream, boolean binary) throws PfjException, FtpReplyException
    {
        String reply = null;
        String serveDirectory = getDirectory();
        int totalBytes = 0;

        try
        {
            if (state == 1)
            {
                connect();
                readReply();
                login(getUser(), getPassword());
            }
        }
        catch (StreamCorruptedException sce) {
            throw new PfjException(getMessage());
        }
        catch (IOException ioe) {
            fireFailed();
            throw new PfjException(getMessage());
        }

        if (state != 1) {
            try {
                if (serveDirectory == null||serveDirectory.equals("")) {
                    /* Skip CWD */
                }
                else {
                    // Changed current working directory to ftp server
                    setMessage(null);
                    reply = sendFtpCommand("CWD " + serveDirectory);
                    if (!getReplyCode(reply).equals("250")) {
                        reporter.fireEvent(this,
                        3970,
                        reply, null);
                        throw new PfjException(reply);
                    }
                }
                // Set BINARY TRANSFER OR ASCII
                setMessage(null);
                reply = sendFtpCommand("TYPE " + (binary ? "I" : "A"));
                if (!getReplyCode(reply).equals("200")) {
                    reporter.fireEvent(this,
                    3970, reply,
                    null);
                    throw new PfjException(reply);
                }
                // Select passive connection
                setMessage(null);
                reply = sendFtpCommand("PASV");
                if (getReplyCode(reply).equals("227") == false) {
                    reporter.fireEvent(this,
                    3970,
                    "Server doesn't understand passive mode FTP.", null);
                    throw new PfjException(reply);
                }
                else {
                    Socket dataSocket = openPassiveSocket(reply);
                    try {
                    setMessage(null);
                    reply = sendFtpCommand("STOR " + fileName);
                    if (getReplyCode(reply).equals("550")) {
                        reporter.fireEvent(this,
                        3970,
                        "Access Denied for this directory.", null);
                        throw new PfjException(reply);
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(
                    dataSocket.getOutputStream());
                    int bytesRead = 0;
                    try {
                        do {
                            byte[] bytes = new byte[Math.max(1, stream.available())];
                            bytesRead = stream.read(bytes);
                            if(bytesRead != -1)
                            {
                                bos.write(bytes, 0, bytesRead);
                                totalBytes += bytesRead;
                            }
                        } while (bytesRead != -1);
                    }
                    catch (IOException ioe) {
                        fireFailed();
                        throw new PfjException(ioe.toString());
                    }
                    catch (Exception e)
                    {
                        fireFailed();
                        throw new PfjException(e.toString());
                    }
                    bos.flush();
                    dataSocket.close();
                    bos.close();
                    } finally {
                        dataSocket.close();
                    }
                    setMessage(null);
                    reply = readReply();
                    reporter.fireEvent(this, 3970, "Transfer Complete! Bytes written: " + totalBytes,null);
                }
            }
            catch (IOException ioex) {
                fireFailed();
                if (reply == null)
                    throw new PfjException("FTP Protocol Exception while sending file " + fileName);
                else
                    throw new PfjException(reply);
            }
        }
    }
    
    /**
     * Upload an array of bytes as a file to the FTP server.
     * @param remoteFileName The name of the file where the byteArray will be saved on the server.
     * @param byteArray The byte array representing the information to be transfered.
     * @param binary True if the byteArray represents binary information, false if it is ASCII information.
     * @throws PfjException Thrown from storeFile.
     * @throws FtpReplyException Thrown from storeFile.
     */
    synchronized public void storeBytes(String remoteFileName, byte[] byteArray, boolean binary) throws PfjException, FtpReplyException
    {
        // Use the actual storeFile to save the file to the system.
        storeFile(remoteFileName, new ByteArrayInputStream(byteArray), binary);
    }
    

    /**
     * Get the return code from a string reply that contains it.
     *
     * @param reply The server reply.
     * @return The first three characters of the reply, or "" if it is shorter.
     */
    protected String getReplyCode(String reply)
    {
        if (reply.length()>2)
          return reply.substring(0,3);
        else
          return "";
    }

    protected synchronized void connect()
    throws IOException
    {
      super.connect();

    }

    protected synchronized void login(String user, String password)
    throws FtpReplyException
    {
        setMessage(null);
        String reply = sendFtpCommand("USER " + user);
        if (getReplyCode(reply).equals("331")) {
            setMessage(null);
            reply = sendFtpCommand("PASS " + password);
            if (getReplyCode(reply).equals("230")) {
                fireReady();
            }
            else {
                fireMessageChanged();
                throw new FtpReplyException(reply);
            }
        }
        else {
            fireMessageChanged();
            throw new FtpReplyException(reply);
        }
    }


}
