/*
 * Loads client options once per process from clientSDKOptions.xml into static fields: a server
 * list, request recording options and a request timeout. readClientSDKOptions loads the XML
 * through an XMLObjectSerializer, and the instance callbacks createMember and readElement write
 * what they receive straight into the statics, so all instances and callers share one
 * configuration. getNextServerInfo walks the server list round-robin, and findServerInfo looks a
 * server up by name. saveContents writes the same statics back out.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLObjectSerializer;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xml.sax.Attributes;

public final class ClientSDKOptions implements IXMLSerializable
{

    public static ServerInfos m_ServerInfos = null;
    public static boolean m_Initialized = false;
    /**
     * Index of the server last handed out; -1 means the next call starts at the first entry.
     */
    public static int m_ServerIndex = -1;

    public static RequestRecordingOptions m_RequestRecordingOptions = null;
    /**
     * The leading slash makes this a root-relative classpath resource name, and it also serves as
     * the separator when appended to the ras.config directory.
     */
    private static String configPath = "/clientSDKOptions.xml";
    /**
     * Kept as the default unless the loaded options contain a CORBARequestTimeout element.
     */
    public static int m_CORBARequestTimeout = 600000;

    public Object createMember(String name, Attributes attribs, XMLSerializationContext context,
            Map links, boolean[] inplace)
    {
        Object rv = ClassFactory.createObject(attribs, context, inplace);

        if (name.equals("ServerInfos") && rv != null)
        {
            m_ServerInfos = (ServerInfos) rv;
        }

        if (name.equals("RequestRecordingOptions") && rv != null)
        {
            m_RequestRecordingOptions = (RequestRecordingOptions) rv;
        }

        return rv;
    }

    public void endElement(String fullName, Map links)
    {
    }

    public static final ServerInfo findServerInfo(String serverName)
    {
        if (m_ServerInfos != null)
        {
            int size = m_ServerInfos.size();
            for (int i = 0; i < size; i++)
            {
                ServerInfo serverInfo = m_ServerInfos.getServerInfo(i);

                // The match ignores case and the first matching entry wins; this lookup does not
                // take the class lock.
                if (serverInfo.m_ServerName.equalsIgnoreCase(serverName))
                {
                    return serverInfo;
                }
            }
        }
        return null;
    }

    public static final synchronized ServerInfo getNextServerInfo()
    {
        ServerInfo rv = null;

        if (m_ServerInfos != null && m_ServerInfos.size() != 0)
        {
            // Trace with three servers: index -1 gives 0, then 1, then 2; at 2 the size 3 is not
            // above 3, so the index resets to -1 and the recursive call returns entry 0. The
            // non-empty check above keeps the recursion to one level.
            if (m_ServerInfos.size() > m_ServerIndex + 1)
            {
                m_ServerIndex++;
                rv = m_ServerInfos.getServerInfo(m_ServerIndex);
            }
            else
            {
                m_ServerIndex = -1;
                rv = getNextServerInfo();
            }
        }
        
        return rv;
    }

    public static void readClientSDKOptions()
    {
        try {
      
        // Locks the class's own Class object, the same monitor that static synchronized methods
        // such as getNextServerInfo use, so loading and the round-robin do not interleave.
        synchronized (Class.forName("com.jalrolor.proxy.remoteagent.ClientSDKOptions"))
        {
            if (m_Initialized == false)
            {
                XMLObjectSerializer xos = new XMLObjectSerializer();
                InputStream ois = null;

                String filePath = System.getProperty("ras.config");
                // A file under the ras.config directory takes precedence; any failure there is
                // dropped silently and the classpath resource is tried next.
                if (filePath != null)
                {
                    try
                    {
                        ois = new FileInputStream(filePath + configPath);
                        xos.load(ois);
                        xos.reset();
                        // Only a successful load sets the flag, so later calls do nothing; the
                        // return still runs the finally block, which closes the stream.
                        m_Initialized = true;
                        return;
                    }
                    catch (Exception e)
                    {
                        if (ois != null)
                        {
                            ois.close();
                            // Nulled after closing so the finally block does not close it a second
                            // time.
                            ois = null;
                        }
                    }
                    finally
                    {
                        if (ois != null)
                        {
                            ois.close();
                            ois = null;
                        }
                    }
                }

                try
                {
                    // getResourceAsStream returns null when the resource is absent; load then
                    // fails, and initialisation stays false, so a later call retries. Only a
                    // resource that is present but fails to load is printed.
                    ois = ClientSDKOptions.class.getResourceAsStream(configPath);
                    xos.load(ois);
                    m_Initialized = true;
                }
                catch (Exception e)
                {
                    if (ois != null)
                    {
                        e.printStackTrace();
                    }
                }
                finally
                {
                    if (ois != null)
                    {
                        ois.close();
                    }
                }
            }
        }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void readElement(String name, String data, Attributes attribs, Map links)
    {
        if (name.equals("CORBARequestTimeout"))
            m_CORBARequestTimeout = XMLConverter.getInt(data);
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement(
                "PriteRio.ClientSDKOptions",
                XMLSerializationHelper
                        .getHeaderAttributes(XMLConverter
                                .getXMLFromClassName(getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ClientSDKOptions");
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeObjectElement(m_ServerInfos, "ServerInfos", context);
        writer.writeObjectElement(m_RequestRecordingOptions, "RequestRecordingOptions", context);
        writer.writeIntElement("CORBARequestTimeout", m_CORBARequestTimeout, null);
    }

    public void startElement(String fullName, Map links, Attributes attribs)
    {
    }
}
