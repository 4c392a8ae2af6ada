package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;

import org.xml.sax.SAXException;

/**
 * A static helper that writes request and result entries to a recording, and replays a recording
 * by sending each request through a channel.
 */
public class RecordingUtil
{
    // idCounter is incremented whenever a result is recorded.
    // A request and its following result share the same instance ID.
    private static int idCounter = 0;

    // XML serializer is used to turn objects (SecurityContext, ResultInfo, etc)
    // into XML layout
    private static XMLObjectSerializer serializer = null;
    
    // use count is a counter used to indicate the number of times that
    // the serializer is being used. If serializer is not in use any more,
    // we can safely release it to save memory. 
    private static int useCount = 0;

    // Tag element for request object.    
    final static String REQUEST_ELEMENT = "Request";
    
    // Attribute for ID of the request.    
    final static String INSTANCE_ID_ATTR = "InstanceID";
    
    // Attribute for ID of report document
    final static String AGENT_ID_ATTR = "AgentID";
    
    // Attribute for ID of request type 
    final static String REQUEST_ID_ATTR = "RequestID";

    // Attribute for the processing options for the request.
    final static String OPTIONS_ATTR = "Options";
    
    // Attribute for the priority of the request.
    final static String PRIORITY_ATTR = "Priority";
    
    // Tag element for security context
    final static String SECURITY_CONTEXT_ELEMENT = "SecurityContext";
    
    // Tag element for the detailed structure of the request
    final static String DETAIL_ELEMENT = "Detail";
    
    // Tag element for the result as of playback
    final static String RESULT_ELEMENT = "Result";
    
    // End of line string
    final static String NEWLINE = "\n\r";

    // Attributes for a result object
    final static String RESULT_CODE_ATTR = "ResultCode";
    final static String TIME_ATTR = "Time";
    
    /**
     * The counter is read and incremented together under the class lock; writeRequest reads it
     * without the lock.
     */
    private static synchronized int nextId()
    {
        return idCounter++;
    }
    
    /**
     * Playback the recording from the given file.
     * @param channel - CommunicationChannel that is used to issue the request.
     * @param logFile - File to read the recording from
     * @param destAgentName - Destination agent name
     * @param secContext - Security context to be used to restore the session.
     *                     If null, security context in the recording file is resued.
     * @throws ReportSDKException 
     */
    public static void playback(CommunicationChannel channel, 
                                String logFile, String destAgentName, 
                                ISecurityContext secContext)
        throws ReportSDKException
    {
        // A null destAgentName is not checked here; it is never used in this method.
        if (channel == null || logFile == null)
            throw new NullPointerException();

        Hashtable updatedAgentIDs = new Hashtable();
        try
        {
            // Open the input stream
            FileReader fr = new FileReader(logFile);
            // The first nine characters tell the formats apart: nine is the length of both "<?xml
            // ver" and "<Requests".
            char[] chars = new char[9];
            // A short file or a failed read leaves NUL characters in the buffer, so neither prefix
            // matches and the file is treated as the old format.
            fr.read(chars, 0, 9);
            fr.close();

            String strXMLHeader = new String(chars, 0, 9);

            // Now open an XML stream for re-parsing
            FileInputStream fis = new FileInputStream(logFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte[] byteBuffer = new byte[1024];

            
            File shadowFile = null;
            // Anything that starts with neither an XML declaration nor the Requests root is
            // assumed to be a series of bare Request and Result elements, and is wrapped.
            if (!strXMLHeader.equals("<?xml ver") && !strXMLHeader.equals("<Requests"))
            {
                // The old format is a collection of independent requests with no
                // top-level <Requests> root element.  The new format has all the
                // requests inside the Requests element.
                // Because we require the new format, we convert the old format
                // by creating a shadow file that contains the <Requests> element
                // wrapped around the contents of the original.
                try
                {
                    shadowFile = File.createTempFile("playback", null);
                    FileOutputStream fos = new FileOutputStream(shadowFile);
                    try
                    {
                        String header = "<Requests>";
                        // The tags use the platform's default charset, while the body is copied
                        // byte for byte.
                        fos.write(header.getBytes());

                        // Loop through the reading the entire contents of the log
                        // into the new file stream
                        int count = bis.available();
                        while (count > 0)
                        {
                            int bytes = bis.read(byteBuffer);
                            // read returns -1 at end of stream; this write assumes available()
                            // was positive, so a byte was ready.
                            fos.write(byteBuffer, 0, bytes);
                            count = bis.available();
                        }
                        // Append the </Requests> to the end and close the files
                        String footer = "</Requests>";
                        fos.write(footer.getBytes());
                    }
                    finally
                    {
                        fos.close();
                    }
                }
                catch (IOException e)
                {
                    // A failed copy leaves no shadow file behind.
                    if (shadowFile != null)
                        shadowFile.delete();
                    throw e;
                }
                finally
                {
                    bis.close();
                    fis.close();
                }

                // We can now proceed with the temp file we created.  The shadow file
                // is deleted once it has been read.
                fis = new FileInputStream(shadowFile);
                bis = new BufferedInputStream(fis);
            }
            
            // Create the serializer to deserialize the XML being read
            XMLObjectSerializer oSerializer = new XMLObjectSerializer();
            PlaybackSAXParserHandler handler = new PlaybackSAXParserHandler();
            oSerializer.setHandler(handler);
            // read the XML into the serializer for handling
            PlaybackRequests pbr;
            try
            {
                pbr = (PlaybackRequests) oSerializer.load(bis);
            }
            finally
            {
                bis.close();
                fis.close();
                // The temporary copy is removed whether or not loading succeeded.
                if (shadowFile != null)
                    shadowFile.delete();
            }
            
            // Any temporary copy has already been removed above.
            
            // Once the serialization is done starting with <Requests>, loop through each request
            // found in the XML and send it to the server via the channel argument
            int count = pbr.getRequestCount();
            for (int i = 0; i < count; ++i)
            {
                PlaybackRequest pbRequest = pbr.getRequest(i);

                ISecurityContext secContextToUse = null;
                // If secContext is specified, use it to overwrite
                // security context read from recording file.
                if (secContext == null)
                    secContextToUse = pbRequest.getSecurityContext();
                else
                    secContextToUse = secContext;

                RequestBase request = pbRequest.getRequest();
                RequestPriority priority = pbRequest.getPriority();

                String agentId = pbRequest.getAgentId();

                // if the agent ID in the request from the log file is
                // old, change it to the new ID. 
                if (updatedAgentIDs.containsKey(agentId))
                    agentId = (String) updatedAgentIDs.get(agentId);

                int requestId = pbRequest.getRequestId();
                ResultInfo result = channel.execute(secContextToUse, agentId, requestId, 
                                                        pbRequest.getOptions(),
                                                        request, priority);

                // Request ID 3 is the one whose result holds a ServerAgentInfo; it is compared
                // with the recorded result at the same index to learn the new agent ID.
                if (requestId == 3)
                {
                    ServerAgentInfo agentInfo = (ServerAgentInfo)result.getResultObj();
                    // If the agent ID is different from the one in the log file,
                    // move the new ID in the map for later calls.
                    if (agentInfo != null)
                    {
                        // The recorded result at index i may hold no ResultInfo or result
                        // object; in that case no mapping is recorded.
                        ResultInfo res = pbr.getResult(i).getResultInfo();
                        ServerAgentInfo si2 = (res == null) ? null : (ServerAgentInfo)(res.getResultObj());
                        String oldID = (si2 == null) ? null : si2.getAgentId();
                        String newID = agentInfo.getAgentId();
                        if (oldID != null && !oldID.equals(newID))
                        {
                            // Later requests that use the old ID are sent with the new one.
                            updatedAgentIDs.put(oldID, newID);
                        }
                    }
                } 
                else if (requestId == 4)
                {
                    // After request ID 4, the mapping for that agent is dropped; the key is the
                    // agent ID as recorded.
                    updatedAgentIDs.remove(pbRequest.getAgentId());
                }
            }
            
        }
        catch (FileNotFoundException fnfe)
        {
            // All three failure types are rethrown with the same code and differ only in their
            // message.
            ReportSDKServerException.throwReportSDKServerException(-2147217387,
                    SDKResourceManager.getString(
                        "Error_PlayBackFileNotFound",
                        channel.getLocale()),
                    fnfe);
        }
        catch (IOException ioe)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387,
                SDKResourceManager.getString(
                    "Error_PlayBackInvalidFile",
                    channel.getLocale()),
                    ioe);
        }
        catch (SAXException se)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387,
                    SDKResourceManager.getString(
                        "Error_PlayBackXMLParseFailed",
                        channel.getLocale()),
                        se);
        }
    }    
    
    /**
     * Write down the internal fields of the request entry into recording file.
     * @param writer - Writer object to write content down to recording file.
     * @param info - Request info kept in the RequestEntry object.
     * @throws IOException
     */
    public static void writeRequest(ITextWriter writer, RequestEntry info)
        throws IOException
    {
        if (writer == null)
            throw new NullPointerException();
        
        // The counter is only advanced by the matching result.
        int instID = idCounter;
        // The slot records the ID for the caller.
        info.setSlot(instID);

        writeString(writer, "<" + REQUEST_ELEMENT + " ");
        writeString(writer, INSTANCE_ID_ATTR + "=\"");
        writeInt(writer, instID);
        writeString(writer, "\" ");

        writeString(writer, AGENT_ID_ATTR + "=\"");
        // The document ID is written as the AgentID attribute, which playback reads back as a
        // string.
        writeString(writer, info.getDocId());
        writeString(writer, "\" ");

        writeString(writer, REQUEST_ID_ATTR + "=\"");
        writeInt(writer, info.getReqId());
        writeString(writer, "\" ");

        writeString(writer, OPTIONS_ATTR + "=\"");
        writeInt(writer, info.getReqOptions());
        writeString(writer, "\" ");

        writeString(writer, PRIORITY_ATTR + "=\"");
        // The priority is written as its numeric level; a null priority throws a
        // NullPointerException here.
        writeInt(writer, info.getPriority().getLevel());
        writeString(writer, "\" ");
        
        writeString(writer, TIME_ATTR + "=\"");            
        writeString(writer, XMLConverter.getDateString(Calendar.getInstance().getTime()));
        writeString(writer, "\">");
        writeString(writer, NEWLINE);

        writeString(writer, "\t<" + SECURITY_CONTEXT_ELEMENT + ">");
        writeString(writer, NEWLINE);
        if (info.getSecurityContext() != null)
        {
            writeString(writer, "\t\t");
            // Without a prior acquire() this writes nothing, and the SecurityContext element is
            // left empty.
            writeSerializable(writer, (IXMLSerializable)info.getSecurityContext());
        }
        writeString(writer, "\t</" + SECURITY_CONTEXT_ELEMENT + ">");
        writeString(writer, NEWLINE);
                                
        writeString(writer, "\t<" + DETAIL_ELEMENT + ">");
        writeString(writer, NEWLINE);
        if (info.getBody() != null)
        {
            writeString(writer, "\t\t");
            writeSerializable(writer, info.getBody());
        }
        writeString(writer, "\t</" + DETAIL_ELEMENT + ">");
        writeString(writer, NEWLINE);

        writeString(writer, "</" + REQUEST_ELEMENT + ">");
        writeString(writer, NEWLINE);

        // Every entry ends with the NEWLINE string and then the writer's own line break.
        writer.writeNewLine();
    }
        
    /**
     * Write down the internal fields of the result object into recording file.
     * @param writer - Writer object to write content down to recording file.
     * @param resultInfo     - Result info generated by SCR.
     */
    public static void writeResult(ITextWriter writer, ResultInfo resultInfo, boolean includeResults)
        throws IOException
   {
        // This advances the shared counter, closing the pair begun by the last writeRequest.
        int resId = nextId();

        int code = 0;
        if (resultInfo != null)
            code = resultInfo.getResultCode();
        
        writeString(writer, "<" + RESULT_ELEMENT + " ");

        writeString(writer, INSTANCE_ID_ATTR + "=\"");
        writeInt(writer, resId);
        writeString(writer, "\" ");

        writeString(writer, RESULT_CODE_ATTR + "=\"");
        // Zero, or a null resultInfo, is written as "S_OK".
        writeString(writer, code == 0 ? "S_OK" : String.valueOf(code));
        writeString(writer, "\" ");
        
        writeString(writer, TIME_ATTR + "=\"");            
        writeString(writer, XMLConverter.getDateString(Calendar.getInstance().getTime()));
        writeString(writer, "\">");
        writeString(writer, NEWLINE);
                                
        // When includeResults is false, only the attributes are kept; replaying a request ID of 3
        // then records no new agent ID for it.
        if (resultInfo != null && includeResults)
        {
            writeString(writer, "\t");
            RecordingUtil.writeSerializable(writer, resultInfo);
        }

        writeString(writer, "</" + RESULT_ELEMENT + ">");
        writeString(writer, NEWLINE);

        writer.writeNewLine();
    }

    // acquires serializers to write XML out to file
    public static synchronized void acquire()
    {
        // The serializer is created only on the first acquire; later calls share it until the
        // count returns to zero.
        useCount++;
        if (useCount == 1)
            serializer = new XMLObjectSerializer();
    }
    
    // releases serializers
    public static synchronized void release()
    {
        // The count is not guarded against going below zero; an unmatched release leaves it
        // negative, and the next acquire then does not create a serializer.
        useCount --;
        if (useCount == 0 && serializer != null)
            serializer = null;
    }
    
    protected static void writeInt(ITextWriter writer, int val)
        throws IOException
    {
        writeString(writer, new Integer(val).toString());
    }
    
    /**
     * Use the serializer to convert a serializable object to XML format
     * and then use writer to write down the XML context to recording file.
     */
    public static void writeSerializable(ITextWriter writer, IXMLSerializable serializable)
        throws IOException
    {
        if (serializable == null)
            return;

        // When no acquire() is active, serialization is silently skipped rather than failing.
        if (serializer == null)
            return;
        
        ByteArrayOutputStream mos = new ByteArrayOutputStream();
        // The serialized bytes are buffered in memory before they are written, so each object is
        // written as one block.
        serializer.save(serializable, mos);
        writer.writeBytes(mos.toByteArray());
    }
            
    protected static void writeString(ITextWriter writer, String str)
        throws IOException
    {
        if (str == null) return;
        writer.writeText(str);        
    }
}
