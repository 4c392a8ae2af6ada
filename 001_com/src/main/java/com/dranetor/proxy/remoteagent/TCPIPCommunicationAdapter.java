/*
 * Sends serialized request objects to a remote server over plain TCP sockets and turns the replies
 * into ResultInfo objects. connect must run first: it parses the host and port, resolves the
 * address, builds the XML serializer that request and parseResponse share, and makes one probe
 * connection. Each request then opens a new socket through openSocket, writes a length-prefixed
 * frame, reads one length-prefixed reply, decodes it in parseResponse and closes the socket. Host
 * and port can also be saved to and loaded from XML through the IXMLSerializable methods.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class TCPIPCommunicationAdapter implements ICommunicationAdapter, IXMLSerializable
{
    // -----------------------------------------------------------------------
    // Private data members
    //------------------------------------------------------------------------

    private Locale locale = Locale.getDefault();
    /**
     * Null means the serializer keeps its own default zone. connect and setTimeZone push a
     * non-null value into its save options.
     */
    private TimeZone timeZone = null;
    private String host = null;
    /**
     * -1 means no port has been chosen yet. resolvePort replaces it with DEFAULT_PORT on first
     * use, unless connect or readElement has set it first.
     */
    private int port = -1;
    /**
     * Resolved once by connect and reused by every request, so a changed host only takes effect
     * after connect runs again.
     */
    private InetAddress address = null;
    /**
     * Created by connect and shared by request and parseResponse, which reset it before each save
     * or load. request is synchronized so that two callers cannot interleave those resets and
     * saves.
     */
    private XMLObjectSerializer serializer = null;

    /**
     * The total number of times to attempt to connect to the server.
     */
    private static final int MAX_CONNECT_ATTEMPTS = 20;

    /**
     * If attempting to connect to the server fails, this amount of
     * time (approximate) in milliseconds to wait before attempting
     * again.
     */
    private static final int RETRY_DELAY_MS = 1000;

    /**
     * Default port to use to communicate with the server.
     */
	private static final int DEFAULT_PORT = 1566;

    /**
     * This adapter's name, as serialized
     */
    private static final String ADAPTER_NAME = "PriteRio.TCPIPCommAdapter";

    /**
     * Host and port element tags, as serialized
     */
	private static final String HOST_ELEMENT   = "Host";
	private static final String PORT_ELEMENT  = "Port";


    /**
     * TCPIPCommunicationAdapter constructor.
     */
    public TCPIPCommunicationAdapter()
    {
    }

    /**
     * Connect to the remote server.
     * Calling this function is required.
     * @param sRemoteServer_ in the syntax [host name]:[port] or [host name] (default port)
     */
    @Override
    public void connect(String sRemoteServer_) throws ReportSDKException
    {
    	if (sRemoteServer_ == null)
    		throw new NullPointerException();
    	
    	// Stays -1 to mark an invalid port, which the check below turns into an
    	// invalid-server-name error.
    	int remPort = -1;
    	
    	// Only a colon after at least one character splits host and port. "alpha:8080" gives host
    	// alpha and port 8080. ":8080" has its colon at index 0, so the whole string is used as
    	// the host name with the default port.
    	int iTemp = sRemoteServer_.indexOf(":");
    	if (iTemp > 0)
    	{
    		host = sRemoteServer_.substring(0, iTemp);
    		String sPort = sRemoteServer_.substring(iTemp + 1);
			try
			{
				remPort = Integer.parseInt(sPort);
				// Accepted ports run from 1 to 65534. "alpha:0", "alpha:65535" and "alpha:x" all
				// leave remPort at -1 and leave the port field unchanged.
				if (remPort > 0 && remPort < 65535)
					port = remPort;
				else
					remPort = -1;
			}
			catch(NumberFormatException e)
			{
				// remPort stays -1 and is reported below
			}
    	}
    	else
    	{
    		host = sRemoteServer_;
    		// Without a port in the string, an earlier stored port is reused, otherwise
    		// DEFAULT_PORT 1566, and that value is also stored in port.
    		remPort = resolvePort();
    	}
    	
		if (remPort == -1)
		{
			ReportSDKServerException.throwReportSDKServerException(-2147217387,
				SDKResourceManager.getString("Error_InvalidServerName", locale));
		}
    	
    	try
    	{
			// check if the current machine is the same as the host name
			String strTemp = InetAddress.getLocalHost().getHostName();
			// Only the part of the local host name before its first dot is compared, ignoring
			// case. A local name alpha.example therefore matches host ALPHA. A match, or the name
			// localhost, uses getLocalHost instead of a name lookup.
			int nIdx = strTemp.indexOf(".");
			if (nIdx > 0)
				strTemp = strTemp.substring(0, nIdx);
			if (host.equalsIgnoreCase("localhost") || strTemp.equalsIgnoreCase(host))
				address = InetAddress.getLocalHost();
			else
				address = InetAddress.getByName(host);
		    // Rebuilt on every connect, with null objects excluded and identical-object skipping
		    // turned on for every later save in request.
		    serializer = new XMLObjectSerializer();
		    SaveOption saveOption = serializer.getSaveOption();
		    saveOption.setExcludeNullObjects(true);
		    saveOption.setSkipWritingIdenticalObject(true);
		    // A time zone set before connect is applied here; one set afterwards is applied by
		    // setTimeZone.
		    if (timeZone != null)
		        saveOption.setTimeZone(timeZone);

			try
			{
				// try to connect to host
			    Socket socket = openSocket(address, remPort);
                if (socket == null)
				{
					Object[] args = { host };
    				ReportSDKServerException.throwReportSDKServerException(-2147217387,
    					SDKResourceManager.getStringWithParams("Error_ConnectServerFailed", locale, args));
                }
                socket.close();
			}
			catch(IOException e)
			{
				Object[] args = { host };
				// The I/O message, when present, is appended after " --- " so that its cause text
				// reaches the caller, and the exception itself is kept as the cause.
				strTemp = SDKResourceManager.getStringWithParams("Error_ConnectServerFailed", locale, args);
				String err = e.getMessage();
				if (err != null && err.length() > 0)
					strTemp += " --- " + err;
				ReportSDKServerException.throwReportSDKServerException(-2147217387, strTemp, e);
			}
    	}
    	catch(UnknownHostException e)
    	{
			// Raised by getLocalHost or getByName when the name cannot be resolved; the original
			// exception is kept as the cause.
			Object[] args = { host };
			ReportSDKServerException.throwReportSDKServerException(-2147217387,
				SDKResourceManager.getStringWithParams("Error_ConnectServerFailed", locale, args), e);
    	}
    }


    /**
     * Open a socket to a given inet address on a given port.
     *
     * @param address_ The given inet address.
     * @param port_ The given port.
     * @returns The socket.
     */
    private Socket openSocket(InetAddress address_, int port_)
        throws IOException
    {
        Socket socket = null;
        int nConnectAttempts = 0;
        // Makes at most MAX_CONNECT_ATTEMPTS tries, sleeping RETRY_DELAY_MS between tries but not
        // after the last one. That gives 20 tries and 19 one-second waits. Only the last
        // IOException is thrown, and the method never returns null. An interrupt during a sleep
        // restores the interrupt flag and ends the retries with an InterruptedIOException.
        while (true)
        {
            IOException caughtException = null;
            try
            {
                socket = new Socket(address_, port_);
                break;
            }
            catch (IOException ex)
            {
                // If this is the last attempt, remember it and bail to an exception.
                if (nConnectAttempts == MAX_CONNECT_ATTEMPTS-1)
                {
                    caughtException = ex;
                }
            }

            // Wait a while after failing to connect a socket.
            if (caughtException == null)
            {
                try
                {
                    Thread.currentThread().sleep(RETRY_DELAY_MS);
                }
                catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            else
            {
                throw caughtException;
            }
            // Counted after each failed try, so the last-attempt check above sees 0 on the first
            // try and 19 on the twentieth.
            nConnectAttempts++;
        }
        return socket;
    }


    /**
     * Free the communication channel.
     * Do not forget to call this function, for there is no finalize method.
     */
    @Override
    public void free()
    {
        // Clears the address and serializer that request depends on, so connect must be called
        // again before another request. locale is null until setLocale sets it again, while port
        // and timeZone keep their values.
        locale = null;
        host = null;
        address = null;
        serializer = null;
    }


    /**
     * Returns the locale used for messages.
     */
    @Override
    public Locale getLocale()
    {
        return locale;
    }


    /**
     * Returns timezone to be used for formatting operations.
     */
    @Override
    public TimeZone getTimeZone()
    {
        return timeZone;
    }


    /**
     * Reads exactly length_ bytes, looping because a socket read can return fewer bytes than
     * asked. The buffer is capped at 8192, so a 20000-byte reply takes at least three reads, of at
     * most 8192, 8192 and 3616 bytes. A stream that ends early throws EOFException instead of
     * returning a short array.
     */
    private static byte[] readContent(DataInputStream dis_, int length_)
        throws IOException
    {
        ByteArrayOutputStream contentOs = new ByteArrayOutputStream();
        byte[] buffer = new byte[Math.min(length_, 8192)];
        int remaining = length_;
        while (remaining > 0)
        {
            int nRead = dis_.read(buffer, 0, Math.min(buffer.length, remaining));
            if (nRead < 0)
            {
                throw new EOFException();
            }
            contentOs.write(buffer, 0, nRead);
            remaining -= nRead;
        }
        return contentOs.toByteArray();
    }


    /**
     * Writes the default into the field the first time, so later saves and requests see 1566
     * rather than -1.
     */
    private int resolvePort()
    {
        if (port == -1)
        {
            port = DEFAULT_PORT;
        }
        return port;
    }


    /**
     * Decodes one reply body: a protocol version int, a mime length int, the mime text, then
     * content whose form depends on the mime. A version mismatch, a bad mime length or an unknown
     * mime each report a server error from inside the try.
     */
    private IXMLSerializable parseResponse(
        byte[] bArray_)
        throws ReportSDKException
    {
        IXMLSerializable serialObj = null;
        try
        {
            ByteArrayInputStream byteIs = new ByteArrayInputStream(bArray_);
            DataInputStream dis = new DataInputStream(byteIs);

            // -------------get protocol version -----------------
            if (dis.readInt() == RemoteAgentConstants.PROTOCOL_VERSION)
            {

                //--------------get mime type and content ---------------
                int mimeLength = dis.readInt();
                // A length that is negative, or longer than the bytes left after the two ints,
                // means the frame is malformed. Checking it first keeps the allocation below
                // bounded by the size of the reply.
                if (mimeLength < 0 || mimeLength > byteIs.available())
                {
                    ReportSDKServerException.throwReportSDKServerException(
                        -2147467259,
                        SDKResourceManager.getString("Error_InvalidMimeType", this.locale));
                }
                byte[] mime = new byte[mimeLength];
                dis.read(mime);
                StringBuffer mimeBuffer = new StringBuffer();
                for (int i=0; i<mimeLength; i++)
                {
                    // Each byte maps to the char with the same value from 0 to 255, so the mime
                    // name is compared as single-byte text; byte 0x74, for example, becomes 't'.
                    mimeBuffer.append((char) (0xff & mime[i]));
                }
                // -----------------Strongly dependent on mime type
                if (mimeBuffer.toString().equals(RemoteAgentConstants.MIME_XML))
                {
                    // Reset before each load, as before each save in request. load consumes the
                    // rest of the stream after the mime text.
                    serializer.reset();
                    serialObj = (IXMLSerializable) serializer.load(byteIs);
                }
                else if (mimeBuffer.toString().equals(RemoteAgentConstants.MIME_BINARY))
                {
                    // A binary reply needs at least 2 content bytes. All the remaining bytes,
                    // however many, become the ByteArray result.
                    if (byteIs.available() <= 1)
                    {
                        ReportSDKServerException.throwReportSDKServerException(
                            -2147467259,
                            SDKResourceManager.getString("Error_Failed", this.locale));
                    }
                    byte[] bData = new byte[byteIs.available()];
                    byteIs.read(bData);
                    serialObj = new ByteArray(bData);
                }
                else
                {
                    ReportSDKServerException.throwReportSDKServerException(
                        -2147467259,
                        SDKResourceManager.getString("Error_InvalidMimeType", this.locale));
                }
            }
            else
            {
                ReportSDKServerException.throwReportSDKServerException(
                    -2147467259,
                    SDKResourceManager.getString("Error_InvalidCommunicationAdapterVersion", this.locale));
            }
        }
        catch (Exception ex_)
        {
            // A ReportSDKException keeps its code and message. Any other exception, such as an
            // EOFException from a header shorter than its two ints, becomes a connect-failed
            // server exception with its own message appended after " --- ".
            if (ex_ instanceof ReportSDKException)
            {
                throw (ReportSDKException)ex_;
            }
            else
            {
                String strError = SDKResourceManager.getString("Error_ConnectServerFailed", this.locale);
                String strExceptionError = ex_.getMessage();
                if (strExceptionError != null && strExceptionError.length() > 0)
                {
                    strError += " --- " + strExceptionError;
                }
                ReportSDKServerException.throwReportSDKServerException(-2147467259, strError, ex_);
            }
        }
        return serialObj;
    }


    /**
     * Return true if the channel is in same process as SDK Object Service.
     */
    @Override
    public boolean isInSameProcess()
    {
        // Always false: replies come over a socket, not in-process.
        return false;
    }


    /**
     * Return true if the channel is a Web (HTTP tunneling) channel
     */
    @Override
    public boolean isOverTheWeb()
    {
        return false;
    }


    /**
     * Request a request/function call.
     */
    @Override
    public synchronized ResultInfo request(
        int requestType_,
        int dwOption_,
        String sZone_,
        ISecurityContext securityContext_,
        IXMLSerializable object_)
        throws ReportSDKException
    {
        // Opens a new socket per call and closes it in the finally block, so no connection
        // survives between requests. Failures are collected in exception and thrown only after
        // that cleanup.
        IXMLSerializable serialObj = null;
        Socket socket = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        Exception exception = null;

        try
        {
            // Uses the address from connect and the stored or default port. openSocket makes up to
            // 20 attempts before its IOException lands in the Exception catch below.
            socket = openSocket(address, resolvePort());
            if (socket == null)
            {
                Object[] messageArgs = { address };
                ReportSDKServerException.throwReportSDKServerException(
                    -2147217387,
                    SDKResourceManager.getStringWithParams(
                        "Error_ConnectServerFailed", locale, messageArgs));
            }

            dos = new DataOutputStream(socket.getOutputStream());
            dis = new DataInputStream(socket.getInputStream());

            //------------------- Send data -----------------------------------
            //0. Serialize data to send
            if (sZone_ == null)
            {
                // A null zone is sent as an empty one, which is written as a zero length with no
                // bytes.
                sZone_ = "";
            }
            // getBytes uses the platform default charset, so the zone bytes depend on the JVM's
            // settings.
            byte[] zone = sZone_.getBytes();

            //a. SecurityContext object
            int securityLength = 0;
            byte[] security = null;
            if (securityContext_ != null)
            {
                ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
                serializer.reset();
                // The security context must also implement IXMLSerializable. Otherwise the cast
                // throws ClassCastException, which the Exception catch turns into a connect-failed
                // error.
                serializer.save((IXMLSerializable)securityContext_, byteOs);
                security = byteOs.toByteArray();
                securityLength = security.length;
            }
            //b. IXMLSerializable
            int serializableLength = 0;
            byte[] serializable = null;
            if (object_ != null)
            {
                ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
				serializer.reset();
                serializer.save( object_, byteOs);
                serializable = byteOs.toByteArray();
                serializableLength = serializable.length;
            }

            //1. write out total length
            int totalLength = 8*4 + zone.length + 4 + securityLength + 4 + serializableLength;
            dos.writeInt(totalLength);

            //2. write out header
            //a. protocol version number
            dos.writeInt(totalLength);
            dos.writeInt(4);
            dos.writeInt(RemoteAgentConstants.PROTOCOL_VERSION);
            //b. request type
            dos.writeInt(4);
            dos.writeInt(requestType_);
			// c. option bitmask
			dos.writeInt(4);
			dos.writeInt(dwOption_);
            //3. zone length and zone
            dos.writeInt(zone.length);
            dos.write(zone);

            //4. security length and security
            dos.writeInt(securityLength);
            // A zero length is written with no data bytes, so an absent security context costs
            // only its 4-byte length.
            if (securityLength > 0)
            {
                dos.write(security);
            }

            //5. serializable length and serializable
            dos.writeInt(serializableLength);
            if (serializableLength > 0)
            {
                dos.write(serializable);
            }

            //6. write data out the wire
            dos.flush();

            //7. parse results
            int contentLength = dis.readInt();

            int mimeLength = 0;
            // A reply length of 0, 1 or any negative value skips decoding. serialObj then stays
            // null, so the result below carries the failure code instead of an object.
            if (contentLength > 1)
            {
                // Blocks until the full reply has arrived, or throws EOFException if the server
                // closes early.
                byte[] content = readContent(dis, contentLength);
                serialObj = parseResponse(content);
            }
        }
        catch (ReportSDKException e)
        {
            exception = e;
        }
        catch (Exception e)
        {
            exception = e;
        }
        catch (Throwable t)
        {
            String strError = null;
            int nError;
            // Errors are caught too, so the socket is still closed and the caller gets a
            // ReportSDKException. OutOfMemoryError gets its own code and message; any other
            // Throwable gets the unknown-error pair.
            if (t instanceof OutOfMemoryError)
            {
                strError = SDKResourceManager.getString("Error_OutOfMemoryError", locale);
                nError = -2147215361;
            }
            else
            {
                strError = SDKResourceManager.getString("Error_UnknownError", locale);
                nError = -2147215362;
            }
            String xlatedMsg = t.getMessage();
            if (xlatedMsg != null && xlatedMsg.length() > 0)
            {
                strError += " --- " + xlatedMsg;
            }
            exception = new ReportSDKException(nError, strError);
        }
        finally
        {
            try
            {
                // The streams are closed before the socket. An IOException from a close is
                // swallowed, so it cannot replace the error already held in exception.
                if (dis != null)
                {
                    dis.close();
                    dis = null;
                }
                if (dos != null)
                {
                    dos.close();
                    dos = null;
                }
                if (socket != null)
                {
                    socket.close();
                    socket = null;
                }
            }
            catch (IOException e) {
            }
        }

        if (exception != null)
        {
            // A ReportSDKException, such as one from parseResponse, is rethrown unchanged. Other
            // exceptions, including socket failures, get a connect-failed message with their own
            // message after " --- " and are kept as the cause.
            if (exception instanceof ReportSDKException)
            {
                throw (ReportSDKException) exception;
            }
            else
            {
                String strError = SDKResourceManager.getString("Error_ConnectServerFailed", locale);
                String xlatedMsg = exception.getMessage();
                if (xlatedMsg != null && xlatedMsg.length() > 0)
                {
                    strError += " --- " + xlatedMsg;
                }
                ReportSDKServerException.throwReportSDKServerException(-2147217387, strError, exception);
            }
        }

        ResultInfo obj = null;
        // A missing reply object yields a ResultInfo with only a failure code set. A ByteArray or
        // any other non-ResultInfo reply is wrapped with result code 0, and a ResultInfo reply is
        // returned as sent.
        if (serialObj == null)
        {
            obj = new ResultInfo();
            obj.setResultCode(-2147467259);
        }
        else
        {
            if (!(serialObj instanceof ResultInfo))
            {
                obj = new ResultInfo();
                obj.setResultObj(serialObj);
                obj.setResultCode(0);
            }
            else
            {
                obj = (ResultInfo) serialObj;
            }
        }
        return obj;
    }

    // Set the locale used for messages
    @Override
    public void setLocale(Locale locale_)
    {
        // Used for every error message lookup here; it also restores a locale cleared by free.
        locale = locale_;
    }

    @Override
    public void setTimeZone(TimeZone timeZone_)
    {
        // Stored for a later connect and, when a serializer already exists, applied to it at once,
        // so the call works before or after connect.
        timeZone = timeZone_;
        if (serializer != null)
        {
            serializer.getSaveOption().setTimeZone(timeZone);
        }
    }

    // Begin, IXMLSerializable implementation
    @Override
    public Object createMember(String sName_, Attributes attrs_,
        XMLSerializationContext context_, Map members_,
        boolean[] rbSkipClearContents_)
    {
        return ClassFactory.createObject(attrs_, context_, rbSkipClearContents_);
    }


    @Override
    public void endElement(String sName_, Map members_)
    {
    }


    @Override
    public void readElement(String sName_, String sData_, Attributes attrs_, Map members_)
    {
        // Only Host and Port elements are read; other names are ignored. A loaded port is used by
        // a later connect whose server string has no port, while a loaded host is overwritten by
        // connect's argument.
        if (sName_.equals(HOST_ELEMENT))
        {
            host = sData_;
        }
        else if (sName_.equals(PORT_ELEMENT))
        {
            port = XMLConverter.getInt(sData_);
        }
    }


    @Override
    public void startElement(String sName_, Map members_, Attributes attrs_)
    {
    }


    @Override
    public void save(XMLWriter xmlWriter_, XMLSerializationContext context_) throws IOException
    {
        // The header attributes come from the class name, and the element is named by ADAPTER_NAME
        // rather than by the caller.
        String maxVersion = XMLConverter.getXMLFromClassName(getClass().getName());
        Properties header = XMLSerializationHelper.getHeaderAttributes( maxVersion);
        xmlWriter_.writeStartElement(ADAPTER_NAME, header);
        saveContents(xmlWriter_, context_);
        xmlWriter_.writeEndElement(ADAPTER_NAME);
    }


    @Override
    public void save(XMLWriter xmlWriter_, String sName_,
        XMLSerializationContext context_) throws IOException
    {
        // Unlike the other save, this one takes the element name from the caller and writes an
        // object element with a fixed "2" argument.
        xmlWriter_.writeStartObjectElement(sName_,
            "2", this, context_);
        saveContents(xmlWriter_, context_);
        xmlWriter_.writeEndElement(sName_);
    }


    @Override
    public void saveContents(XMLWriter xmlWriter_,
        XMLSerializationContext context_) throws IOException
    {
        xmlWriter_.writeTextElement(HOST_ELEMENT, host, null);
        // The port is written as stored, so -1 is saved when neither connect nor resolvePort has
        // set it.
        xmlWriter_.writeIntElement(PORT_ELEMENT, port, null);
    }
    // End, IXMLSerializable implementation
}
