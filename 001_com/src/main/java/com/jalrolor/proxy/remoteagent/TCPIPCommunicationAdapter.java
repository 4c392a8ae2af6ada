/*
 * Sends requests to a report server over plain TCP sockets and turns the replies into result
 * objects. connect must run first: it parses "host[:port]", resolves the address, builds the XML
 * serializer and opens and closes a socket to prove the server is reachable. Each request then
 * opens a fresh socket through the same retrying openSocket, writes one length-prefixed binary
 * frame, reads one length-prefixed reply and hands it to parseResponse. parseResponse decodes the
 * reply into either an XML-loaded object or raw bytes. The host and port can also be restored from
 * XML or written to it through the IXMLSerializable methods.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SaveOption;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLObjectSerializer;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class TCPIPCommunicationAdapter implements ICommunicationAdapter,
    IXMLSerializable {
   /**
    * Used for every localized error message; free sets it to null.
    */
   private Locale locale = Locale.getDefault();
   /**
    * Held here until connect builds the serializer, which then receives it in its save options.
    */
   private TimeZone timeZone = null;
   private String host = null;
   /**
    * -1 means not yet known. It is filled by connect with a valid explicit port, by readElement,
    * or by getDefaultPort, and request always uses this field.
    */
   private int port = -1;
   private static final int MAX_CONNECT_ATTEMPTS = 20;
   private static final int RETRY_DELAY_MS = 1000;
   private static final String ELEMENT_NAME = "PriteRio.TCPIPCommAdapter";
   private static final String HOST_ELEMENT = "Host";
   private static final String PORT_ELEMENT = "Port";
   /**
    * Resolved once by connect and reused by every request, so no lookup happens per request.
    */
   private InetAddress address = null;
   /**
    * Shared by request for saving and by parseResponse for loading; request is synchronized, so
    * two threads never use it at once.
    */
   private XMLObjectSerializer serializer = null;

   public TCPIPCommunicationAdapter() {
   }

   @Override
   public void connect(String serverName) throws ReportSDKException {
      // A null name fails at once with NullPointerException rather than a server exception.
      if (serverName == null) {
         throw new NullPointerException();
      } else {
         int port = -1;
         // Example: "srv:6400" gives host "srv" and port 6400, and "srv" alone takes the default
         // port. ":6400" has pos 0, so the whole string becomes the host and the default port is
         // used.
         int pos = serverName.indexOf(":");
         if (pos > 0) {
            this.host = serverName.substring(0, pos);
            String portStr = serverName.substring(pos + 1);

            try {
               // A non-numeric port such as "srv:abc" throws NumberFormatException, which is
               // swallowed, so port stays -1 and the invalid-server-name error below is raised.
               port = Integer.parseInt(portStr);
               // Only 1 through 65534 are accepted; an out-of-range value resets the local port to
               // -1 and leaves the field untouched.
               if (port > 0 && port < 65535) {
                  this.port = port;
               } else {
                  port = -1;
               }
            } catch (NumberFormatException ignored) {
            }
         } else {
            this.host = serverName;
            // A port stored earlier, by connect or readElement, takes priority over the resource
            // value.
            port = this.getDefaultPort();
         }

         // Covers both an unparsable port and an out-of-range port.
         if (port == -1) {
            ReportSDKServerException.throwReportSDKServerException(-2147217387,
                SDKResourceManager.getString("Error_InvalidServerName",
                    this.locale));
         }

         try {
            // compare against the short local host name (without domain part)
            String localName = InetAddress.getLocalHost().getHostName();
            pos = localName.indexOf(".");
            if (pos > 0) {
               localName = localName.substring(0, pos);
            }

            // The literal "localhost" and the part of the machine's own name before the first dot
            // both map to getLocalHost instead of a name lookup.
            if (!this.host.equalsIgnoreCase("localhost")
                && !localName.equalsIgnoreCase(this.host)) {
               this.address = InetAddress.getByName(this.host);
            } else {
               this.address = InetAddress.getLocalHost();
            }

            // The serializer is created only here, so request needs connect to have run first. A
            // time zone set before this point is copied onto the new serializer.
            this.serializer = new XMLObjectSerializer();
            SaveOption option = this.serializer.getSaveOption();
            option.setExcludeNullObjects(true);
            option.setSkipWritingIdenticalObject(true);
            if (this.timeZone != null)
               option.setTimeZone(this.timeZone);

            try {
               // The probe uses the local port parsed above, not the field, and may wait through
               // every retry before failing. The socket is closed at once because only
               // reachability is being checked.
               Socket socket = this.openSocket(this.address, port);
               if (socket == null) {
                  Object[] errorParams = new Object[]{this.host};
                  ReportSDKServerException.throwReportSDKServerException(
                      -2147217387,
                      SDKResourceManager.getStringWithParams("Error_ConnectServerFailed",
                          this.locale, errorParams));
               }

               socket.close();
            } catch (IOException e) {
               Object[] errorParams = new Object[]{this.host};
               String msg = SDKResourceManager.getStringWithParams("Error_ConnectServerFailed",
                   this.locale, errorParams);
               // localName is reused here to hold the exception message, which is appended after "
               // --- " when it is non-empty.
               localName = e.getMessage();
               if (localName != null && localName.length() > 0) {
                  msg = msg + " --- " + localName;
               }

               ReportSDKServerException.throwReportSDKServerException(-2147217387,
                   msg, e);
            }

         } catch (UnknownHostException e) {
            Object[] errorParams = new Object[]{this.host};
            ReportSDKServerException.throwReportSDKServerException(-2147217387,
                SDKResourceManager.getStringWithParams("Error_ConnectServerFailed",
                    this.locale, errorParams),
                e);
         }
      }
   }

   // tries up to 20 times, one second apart, before giving up
   private Socket openSocket(InetAddress address, int port) throws IOException {
      Socket socket = null;
      int cnt = 0;

      // With 19 one-second sleeps between attempts, a server that never answers costs at least 19
      // seconds plus the time of each connect attempt.
      while (cnt < 20) {
         try {
            socket = new Socket(address, port);
            break;
         } catch (IOException e) {
            // The twentieth failure (cnt 19) is rethrown, so this method never returns null. An
            // interrupted sleep restores the interrupt flag and rethrows the last failure.
            if (cnt == 19) {
               throw e;
            }

            try {
               Thread.sleep(1000L);
            } catch (InterruptedException ie) {
               Thread.currentThread().interrupt();
               throw e;
            }

            ++cnt;
         }
      }

      return socket;
   }

   @Override
   public void free() {
      // Port and time zone survive. connect rebuilds address and serializer, but locale stays null
      // until setLocale is called.
      this.locale = null;
      this.host = null;
      this.address = null;
      this.serializer = null;
   }

   @Override
   public Locale getLocale() {
      return this.locale;
   }

   @Override
   public TimeZone getTimeZone() {
      return this.timeZone;
   }

   private int getDefaultPort() {
      // Reads the port from the resource string only once and caches it; a non-numeric resource
      // value throws NumberFormatException.
      if (this.port == -1) {
         this.port = Integer.parseInt(
             SDKResourceManager.getString("str_TCPIPPortNumber", this.locale));
      }

      return this.port;
   }

   private IXMLSerializable parseResponse(byte[] buffer)
       throws ReportSDKException {
      IXMLSerializable obj = null;

      try {
         ByteArrayInputStream input = new ByteArrayInputStream(buffer);
         DataInputStream dataInput = new DataInputStream(input);
         // Response layout: an int version that must be 1, an int MIME length, that many MIME
         // bytes, then the body. Example: 1, then 8, then the 8 bytes of "text/xml", then an XML
         // document.
         int version = dataInput.readInt();
         if (version == 1) {
            int MIMEStrLen = dataInput.readInt();
            // Rejects a negative length, or one longer than the bytes remaining, before any array
            // is allocated from it.
            if (MIMEStrLen < 0 || MIMEStrLen > input.available()) {
               ReportSDKServerException.throwReportSDKServerException(
                   -2147467259, SDKResourceManager.getString(
                       "Error_InvalidMimeType", this.locale));
            }
            byte[] MIMEStrBuffer = new byte[MIMEStrLen];
            dataInput.read(MIMEStrBuffer);
            StringBuilder MIMEStr = new StringBuilder();

            // Each byte is widened to a char from 0 to 255, which decodes one byte per character.
            for (int cnt = 0; cnt < MIMEStrLen; ++cnt) {
               MIMEStr.append((char) (0xff & MIMEStrBuffer[cnt]));
            }

            if (MIMEStr.toString().equals("text/xml")) {
               this.serializer.reset();
               // The XML body is read from the rest of the stream. If it is not an
               // IXMLSerializable, the cast fails and the error is wrapped below.
               obj = (IXMLSerializable) this.serializer.load(input);
            } else if (MIMEStr.toString()
                .equals("application/octect-stream")) {
               // A binary body needs at least 2 bytes; all remaining bytes become the ByteArray.
               if (input.available() <= 1) {
                  ReportSDKServerException.throwReportSDKServerException(
                      -2147467259,
                      SDKResourceManager.getString("Error_Failed", this.locale));
               }

               byte[] objBuffer = new byte[input.available()];
               input.read(objBuffer);
               obj = new ByteArray(objBuffer);
            } else {
               ReportSDKServerException.throwReportSDKServerException(
                   -2147467259, SDKResourceManager.getString(
                       "Error_InvalidMimeType", this.locale));
            }
         } else {
            ReportSDKServerException.throwReportSDKServerException(-2147467259,
                SDKResourceManager.getString(
                    "Error_InvalidCommunicationAdapterVersion", this.locale));
         }
      } catch (Exception e) {
         // SDK exceptions from the checks above pass through unchanged. Anything else, such as an
         // IOException or ClassCastException, becomes a server exception with the connect-failed
         // text plus the cause's message.
         if (e instanceof ReportSDKException) {
            throw (ReportSDKException) e;
         }

         String errorMessage = SDKResourceManager.getString(
             "Error_ConnectServerFailed", this.locale);
         String message = e.getMessage();
         if (message != null && message.length() > 0) {
            errorMessage = errorMessage + " --- " + message;
         }

         ReportSDKServerException.throwReportSDKServerException(-2147467259,
             errorMessage, e);
      }

      return obj;
   }

   @Override
   public boolean isInSameProcess() {
      return false;
   }

   @Override
   public boolean isOverTheWeb() {
      return false;
   }

   /**
    * Opens a new socket for each call, sends one frame and reads one reply; being synchronized,
    * concurrent calls never share the serializer or interleave frames.
    */
   @Override
   public synchronized ResultInfo request(int command, int requestType, String req, ISecurityContext context,
                                          IXMLSerializable payload) throws ReportSDKException {
      ResultInfo resultInfo = null;
      IXMLSerializable obj = null;
      Socket socket = null;
      DataOutputStream stream = null;
      DataInputStream dataInput = null;
      Exception exception = null;

      try {
         // Uses the field port, so the resource default is loaded here if nothing set the port
         // earlier.
         socket = this.openSocket(this.address, this.getDefaultPort());
         if (socket == null) {
            Object[] errorParams = new Object[]{this.address};
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getStringWithParams("Error_ConnectServerFailed", this.locale, errorParams));
         }

         stream = new DataOutputStream(socket.getOutputStream());
         dataInput = new DataInputStream(socket.getInputStream());
         if (req == null) {
            // A null request string is sent as an empty one, giving a zero length field.
            req = "";
         }

         // getBytes uses the platform default charset, and the byte length, not the character
         // count, goes into the frame.
         byte[] initBuffer = req.getBytes();
         byte[] secContextBuffer = null;
         int secContextLen = 0;
         // A null context or payload is sent as a length of 0 with no bytes after it.
         if (context != null) {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            this.serializer.reset();
            this.serializer.save((IXMLSerializable)context, bStream);
            secContextBuffer = bStream.toByteArray();
            secContextLen = secContextBuffer.length;
         }

         byte[] objBuffer = null;
         int objBufferLen = 0;
         if (payload != null) {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            this.serializer.reset();
            this.serializer.save(payload, bStream);
            objBuffer = bStream.toByteArray();
            objBufferLen = objBuffer.length;
         }

         // header: total length twice, then length-prefixed version, command and request type,
         // followed by length-prefixed request string, security context and payload
         int totalBufferLength = 32 + initBuffer.length + 4 + secContextLen + 4 + objBufferLen;
         // The total counts every byte written after this first int: 28 header bytes plus three
         // 4-byte length fields make the 32 + 4 + 4 of the formula. Example: an empty request with
         // no context and no payload gives 40, so 44 bytes go out.
         stream.writeInt(totalBufferLength);
         stream.writeInt(totalBufferLength);
         stream.writeInt(4);
         stream.writeInt(1);
         stream.writeInt(4);
         stream.writeInt(command);
         stream.writeInt(4);
         stream.writeInt(requestType);
         stream.writeInt(initBuffer.length);
         stream.write(initBuffer);
         stream.writeInt(secContextLen);
         if (secContextLen > 0) {
            stream.write(secContextBuffer);
         }

         stream.writeInt(objBufferLen);
         if (objBufferLen > 0) {
            stream.write(objBuffer);
         }

         stream.flush();
         initBuffer = null;
         // A reply length of 0 or 1 skips reading and parsing, leaving obj null, which maps to a
         // failure ResultInfo below.
         int responseBufferLen = dataInput.readInt();
         if (responseBufferLen > 1) {
            // Reads exactly the declared length, so a truncated reply raises EOFException instead
            // of parsing partial data.
            byte[] responseBuffer = readBytes(dataInput, responseBufferLen);
            obj = this.parseResponse(responseBuffer);
         }
      } catch (ReportSDKException e) {
         exception = e;
      } catch (Exception e) {
         exception = e;
      } catch (Throwable t) {
         // Errors such as OutOfMemoryError become a ReportSDKException with their own codes
         // instead of propagating as an Error.
         String errorMessage;
         int exceptionCode;
         if (t instanceof OutOfMemoryError) {
            errorMessage = SDKResourceManager.getString("Error_OutOfMemoryError", this.locale);
            exceptionCode = -2147215361;
         } else {
            errorMessage = SDKResourceManager.getString("Error_UnknownError", this.locale);
            exceptionCode = -2147215362;
         }

         String message = t.getMessage();
         if (message != null && message.length() > 0) {
            errorMessage = errorMessage + " --- " + message;
         }

         exception = new ReportSDKException(exceptionCode, errorMessage);
      } finally {
         // Close failures are ignored, so they never replace the original exception or the result.
         try {
            if (dataInput != null) {
               dataInput.close();
               dataInput = null;
            }

            if (stream != null) {
               stream.close();
               stream = null;
            }

            if (socket != null) {
               socket.close();
               socket = null;
            }
         } catch (IOException ignored) {
         }

      }

      if (exception != null) {
         // An SDK exception is rethrown as it is; any other exception is wrapped with the
         // connect-failed text plus its message.
         if (exception instanceof ReportSDKException) {
            throw (ReportSDKException)exception;
         }

         String errorMessage = SDKResourceManager.getString("Error_ConnectServerFailed", this.locale);
         String message = exception.getMessage();
         if (message != null && message.length() > 0) {
            errorMessage = errorMessage + " --- " + message;
         }

         ReportSDKServerException.throwReportSDKServerException(-2147217387, errorMessage, exception);
      }

      // There are three outcomes. No reply object gives a ResultInfo with a failure code. An
      // object that is not a ResultInfo, such as a ByteArray, is wrapped with code 0. A ResultInfo
      // from the server is returned unchanged.
      if (obj == null) {
         resultInfo = new ResultInfo();
         resultInfo.setResultCode(-2147467259);
      } else if (!(obj instanceof ResultInfo)) {
         resultInfo = new ResultInfo();
         resultInfo.setResultObj(obj);
         resultInfo.setResultCode(0);
      } else {
         resultInfo = (ResultInfo)obj;
      }

      return resultInfo;
   }

   // reads exactly length bytes, growing the buffer only as data arrives
   private static byte[] readBytes(DataInputStream in, int length) throws IOException {
      // Example: a length of 20000 is read at most 8192, 8192 and 3616 bytes per call; a stream
      // that ends first throws EOFException.
      byte[] chunk = new byte[8192];
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
      int remaining = length;
      while (remaining > 0) {
         int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
         if (n < 0) {
            throw new EOFException();
         }
         out.write(chunk, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }

   @Override
   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   @Override
   public void setTimeZone(TimeZone aTimeZone) {
      this.timeZone = aTimeZone;
      // If there is no serializer yet, the zone is only stored, and connect applies it later.
      if (this.serializer != null) {
         this.serializer.getSaveOption().setTimeZone(this.timeZone);
      }

   }

   @Override
   public Object createMember(String name, Attributes attrs, XMLSerializationContext context,
                              Map bindings, boolean[] rebindInfo) {
      return ClassFactory.createObject(attrs, context, rebindInfo);
   }

   @Override
   public void endElement(String uri, Map bindings) {
   }

   @Override
   public void readElement(String name, String chars, Attributes attrs, Map bindings) {
      // Restores the Host and Port elements written by saveContents and ignores other element
      // names; a Port read here is the value getDefaultPort and request then use.
      if (name.equals("Host")) {
         this.host = chars;
      } else {
         if (name.equals("Port")) {
            this.port = XMLConverter.getInt(chars);
         }

      }
   }

   @Override
   public void startElement(String name, Map bindings, Attributes attributes) {
   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Writes a root element carrying header attributes built from this class's name, then the
      // contents, then closes the root.
      writer.writeStartElement("PriteRio.TCPIPCommAdapter",
          XMLSerializationHelper.getHeaderAttributes(
          XMLConverter.getXMLFromClassName(getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.TCPIPCommAdapter");
   }

   @Override
   public void save(XMLWriter writer, String name,
                    XMLSerializationContext context) throws IOException {
      // Nested form that uses the caller's element name instead of the fixed root name.
      writer.writeStartObjectElement(name, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(name);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // These element names match the ones readElement checks, so a saved adapter reloads its host
      // and port.
      writer.writeTextElement("Host", this.host, null);
      writer.writeIntElement("Port", this.port, null);
   }
}
