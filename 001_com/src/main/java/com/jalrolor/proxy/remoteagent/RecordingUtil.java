/*
 * Records request and result traffic as text, and replays a recorded file against a communication
 * channel. writeRequest and writeResult append hand-built Request and Result elements, with
 * serialized bodies, to a text writer. acquire and release reference-count the shared serializer
 * that those bodies need. replay reads a file back and wraps it in a Requests root when it lacks
 * one. It then loads the file through PlaybackSAXParserHandler and resends each request in order,
 * rewriting agent ids so that later requests reach the agents created during playback.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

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

public class RecordingUtil {
    /**
     * Next instance id; writeRequest reads it, and writeResult advances it through nextId.
     */
    private static int counter = 0;

    /**
     * Shared serializer used by writeSerializable; it is non-null only between the first acquire
     * and the matching last release.
     */
    private static XMLObjectSerializer serializer = null;

    private static int refCount = 0;

    static final String REQUEST_ELEMENT = "Request";

    static final String INSTANCE_ID_ATTR = "InstanceID";

    static final String AGENT_ID_ATTR = "AgentID";

    static final String REQUEST_ID_ATTR = "RequestID";

    static final String OPTIONS_ATTR = "Options";

    static final String PRIORITY_ATTR = "Priority";

    static final String SECURITY_CONTEXT_ELEMENT = "SecurityContext";

    static final String DETAIL_ELEMENT = "Detail";

    static final String RESULT_ELEMENT = "Result";

    static final String NEWLINE = "\n\r";

    static final String RESULT_CODE_ATTR = "ResultCode";

    static final String TIME_ATTR = "Time";

    /**
     * Synchronized so that concurrent writeResult calls each get a distinct id; it returns the
     * value before incrementing, so ids start at 0.
     */
    private static synchronized int nextId() {
        return counter++;
    }

    /**
     * A null channel or file name is rejected with NullPointerException; a missing file, an I/O
     * failure or an XML parse failure is reported as ReportSDKServerException.
     */
    public static void replay(CommunicationChannel channel, String fileName, String logFileName, ISecurityContext securityContext) throws ReportSDKException {
        // logFileName is not used
        if (channel == null || fileName == null) {
            throw new NullPointerException();
        }

        // Maps recorded agent ids to the ids the server returns during this replay; it lives only
        // for this call.
        Hashtable documentIdMap = new Hashtable();

        try {
            // Reads the first nine characters to tell a full document from a bare sequence of
            // elements. Example: a file starting "<?xml ver" or "<Requests" is parsed directly,
            // while one starting "<Request " (as writeRequest output does) is copied into a
            // wrapped temp file.
            FileReader reader = new FileReader(fileName);
            char[] buffer = new char[9];
            reader.read(buffer, 0, 9);
            reader.close();

            String prolog = new String(buffer, 0, 9);

            FileInputStream fis = new FileInputStream(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis);

            File tempFile = null;
            byte buffer2[] = new byte[1024];
            // Output from writeRequest and writeResult has no single root element, so it is
            // enclosed in Requests tags to form one document.
            if (!prolog.equals("<?xml ver") && !prolog.equals("<Requests")) {
                try {
                    tempFile = File.createTempFile("playback", null);
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        fos.write("<Requests>".getBytes());

                        while (bis.available() > 0) {
                            int rbytes = bis.read(buffer2);
                            fos.write(buffer2, 0, rbytes);
                        }

                        fos.write("</Requests>".getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    // A failed copy leaves no temp file behind.
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    throw e;
                } finally {
                    // The original streams are closed on both the success and failure paths before
                    // they are replaced by streams over the temp file.
                    bis.close();
                    fis.close();
                }

                fis = new FileInputStream(tempFile);
                bis = new BufferedInputStream(fis);
            }

            // Loading uses its own serializer, separate from the shared one that acquire manages.
            XMLObjectSerializer serializer = new XMLObjectSerializer();
            // The custom handler adds the xsi:type attributes that map Requests, Request and
            // Result to the playback classes.
            serializer.setHandler(new PlaybackSAXParserHandler());
            PlaybackRequests playRequests;
            try {
                playRequests = (PlaybackRequests)serializer.load(bis);
            } finally {
                bis.close();
                fis.close();
                // The temp file is deleted whether or not the load succeeded.
                if (tempFile != null) {
                    tempFile.delete();
                }
            }

            int count = playRequests.getRequestCount();

            for (int i = 0; i < count; i++) {
                PlaybackRequest playRequest = playRequests.getRequest(i);

                ResultInfo resultInfo = null;

                // A non-null securityContext overrides the context recorded with every request;
                // when it is null, each request uses its own recorded context.
                ISecurityContext context = null;
                if (securityContext == null) {
                    context = playRequest.getSecurityContext();
                } else {
                    context = securityContext;
                }
                RequestBase request = playRequest.getRequest();
                RequestPriority pri = playRequest.getPriority();
                // Example: the recording shows request 3 returning agent A, and the replay returns
                // B, so the map holds A to B. A later request addressed to A is sent to B, and a
                // request 4 addressed to A removes the entry.
                String newDocId = playRequest.getAgentID();

                // map the recorded agent id to the one returned during playback

                if (documentIdMap.containsKey(newDocId))
                    newDocId = (String)documentIdMap.get(newDocId);

                int requestId = playRequest.getRequestID();

                // Requests are sent one by one in file order, and each ResultInfo comes back from
                // this call before the next request is built.
                resultInfo = channel.sendRequest(context, newDocId, requestId, playRequest.getOptions(), request, pri);

                // request 3 returns a new agent, request 4 ends its mapping
                if (requestId == 3) {
                    // The recorded agent is read from result i, which relies on each request being
                    // followed by its own result in the file. A mapping is added only when the two
                    // ids differ, and not when the recorded result has no body.
                    ServerAgentInfo newAgentInfo = (ServerAgentInfo)resultInfo.getResultObj();
                    if (newAgentInfo != null) {
                        ResultInfo oldResult = playRequests.getResult(i).getResultInfo();
                        ServerAgentInfo oldAgentInfo = (oldResult == null) ? null : (ServerAgentInfo)oldResult.getResultObj();
                        String oldId = (oldAgentInfo == null) ? null : oldAgentInfo.getAgentId();
                        String newId = newAgentInfo.getAgentId();
                        if (oldId != null && !oldId.equals(newId)) {
                            documentIdMap.put(oldId, newId);
                        }
                    }
                } else if (requestId == 4) {
                    // Removal uses the recorded id, the same key under which request 3 stored the
                    // mapping.
                    documentIdMap.remove(playRequest.getAgentID());
                }
            }
        } catch (FileNotFoundException e) {
            // All three failures use the same error code and differ only in the localized message
            // key and the wrapped cause.
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_PlayBackFileNotFound", channel.getLocale()), e);
        } catch (IOException e) {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_PlayBackInvalidFile", channel.getLocale()), e);
        } catch (SAXException saxe) {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_PlayBackXMLParseFailed", channel.getLocale()), saxe);
        }
    }

    /**
     * The instance id is read from counter without advancing it. The next writeResult gets the
     * same value from nextId and then advances it, so a request and its result share one
     * InstanceID. Example: with counter at 5, both carry 5, and counter becomes 6.
     */
    public static void writeRequest(ITextWriter writer, RequestEntry entry) throws IOException {
        if (writer == null) {
            throw new NullPointerException();
        }

        int instanceId = counter;
        entry.setState(instanceId);

        // The element is built as text, using the attribute names that
        // PlaybackRequests.createMember reads back.
        writeString(writer, "<" + REQUEST_ELEMENT + " " + INSTANCE_ID_ATTR + "=\"");
        writeInt(writer, instanceId);
        writeString(writer, "\"" + " " + AGENT_ID_ATTR + "=\"");
        // writeString skips null, so a null document id produces an empty AgentID attribute.
        writeString(writer, entry.getDocumentId());
        writeString(writer, "\"" + " " + REQUEST_ID_ATTR + "=\"");
        writeInt(writer, entry.getRequestId());
        writeString(writer, "\"" + " " + OPTIONS_ATTR + "=\"");
        writeInt(writer, entry.getRequestOptions());
        writeString(writer, "\"" + " " + PRIORITY_ATTR + "=\"");
        writeInt(writer, entry.getPriority().getValue());
        writeString(writer, "\"" + " " + TIME_ATTR + "=\"");
        writeString(writer, XMLConverter.getDateString(Calendar.getInstance().getTime()));
        writeString(writer, "\">" + NEWLINE);
        writeString(writer, "\t" + "<" + SECURITY_CONTEXT_ELEMENT + ">" + NEWLINE);
        // The SecurityContext and Detail wrappers are always written, and are left empty when the
        // entry has no value.
        if (entry.getSecurityContext() != null) {
            writeString(writer, "\t\t");
            writeSerializable(writer, (IXMLSerializable)entry.getSecurityContext());
        }
        writeString(writer, "\t" + "</" + SECURITY_CONTEXT_ELEMENT + ">" + NEWLINE);
        writeString(writer, "\t" + "<" + DETAIL_ELEMENT + ">" + NEWLINE);
        if (entry.getRequest() != null) {
            writeString(writer, "\t\t");
            // writeSerializable writes nothing unless acquire is active, in which case Detail
            // stays empty.
            writeSerializable(writer, entry.getRequest());
        }
        writeString(writer, "\t" + "</" + DETAIL_ELEMENT + ">" + NEWLINE);
        writeString(writer, "</" + REQUEST_ELEMENT + ">" + NEWLINE);
        writer.newLine();
    }

    /**
     * A null resultInfo is written as an S_OK result with no body; the body is included only when
     * isDetailOn is true.
     */
    public static void writeResult(ITextWriter writer, ResultInfo resultInfo, boolean isDetailOn) throws IOException {
        int instanceId = nextId();
        int resultCode = 0;

        if (resultInfo != null) {
            resultCode = resultInfo.getResultCode();
        }

        writeString(writer, "<" + RESULT_ELEMENT + " " + INSTANCE_ID_ATTR + "=\"");
        writeInt(writer, instanceId);
        writeString(writer, "\"" + " " + RESULT_CODE_ATTR + "=\"");
        // Zero is written as S_OK, which PlaybackRequests.createMember turns back into 0 when
        // parseInt fails on it.
        writeString(writer, resultCode == 0 ? "S_OK" : String.valueOf(resultCode));

        writeString(writer, "\"" + " " + TIME_ATTR + "=\"");
        writeString(writer, XMLConverter.getDateString(Calendar.getInstance().getTime()));
        writeString(writer, "\">" + NEWLINE);
        if (resultInfo != null && isDetailOn) {
            writeString(writer, "\t");
            writeSerializable(writer, resultInfo);
        }
        writeString(writer, "</" + RESULT_ELEMENT + ">" + NEWLINE);
        writer.newLine();
    }

    /**
     * Only the first acquire creates the serializer; each acquire needs a matching release.
     */
    public static synchronized void acquire() {
        refCount++;
        if (refCount == 1) {
            serializer = new XMLObjectSerializer();
        }
    }

    public static synchronized void release() {
        refCount--;
        // Example: two acquires and then one release leave refCount at 1 with the serializer in
        // place; the second release sets it to null.
        if (refCount == 0 && serializer != null) {
            serializer = null;
        }
    }

    protected static void writeInt(ITextWriter writer, int value) throws IOException {
        writeString(writer, (new Integer(value)).toString());
    }

    /**
     * Serializes into memory first, then passes the bytes to the writer; returns silently when the
     * object is null or no acquire is active.
     */
    public static void writeSerializable(ITextWriter writer, IXMLSerializable serializable) throws IOException {
        if (serializable == null) {
            return;
        }
        if (serializer == null) {
            return;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        serializer.save(serializable, bos);

        writer.writeBytes(bos.toByteArray());
    }

    /**
     * Null values are skipped rather than written.
     */
    protected static void writeString(ITextWriter writer, String value) throws IOException {
        if (value == null) {
            return;
        }
        writer.writeText(value);
    }
}
