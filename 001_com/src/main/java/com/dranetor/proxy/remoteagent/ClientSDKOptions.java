/*
 * Holds process-wide client settings in static fields: the server list, request recording options,
 * a request timeout and a data source check flag. readClientSDKOptions finds a
 * clientSDKOptions.xml file and feeds it to an XMLObjectSerializer. The instance callbacks
 * createMember and readElement then write straight into the static fields, so whichever instance
 * is parsed sets the shared options. findServerInfo looks servers up by name, getNextServerInfo
 * hands them out in turn, and saveContents writes the same static values back.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public final class ClientSDKOptions implements IXMLSerializable
{

	public ClientSDKOptions()
	{
	}

	public Object createMember(String s,
		Attributes attributes,
		XMLSerializationContext xmlserializationcontext,
		Map map,
		boolean flags[])
	{
		Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
		// A ServerInfos or RequestRecordingOptions element replaces the static value only when
		// ClassFactory returns an object, and the casts require the matching types.
		if(s.equals("ServerInfos"))
		{
			if(obj != null)
			{
				m_ServerInfos = (ServerInfos)obj;
			}
		}
		if(s.equals("RequestRecordingOptions"))
		{
			if(obj != null)
			{
				m_RequestRecordingOptions = (RequestRecordingOptions)obj;
			}
		}
		return obj;
	}

	public void endElement(String s, Map map)
	{
	}

	public static final ServerInfo findServerInfo(String s)
	{
		// Returns the first server whose name matches, ignoring case, or null when none does or
		// nothing was loaded.
		if(m_ServerInfos != null)
		{
			int i = m_ServerInfos.size();
			for(int j = 0; j < i; j++)
			{
				ServerInfo serverinfo = m_ServerInfos.getServerInfo(j);
				if(serverinfo.m_ServerName.equalsIgnoreCase(s))
				{
					return serverinfo;
				}
			}

		}
		return null;
	}

	public static final synchronized ServerInfo getNextServerInfo()
	{
		if(m_ServerInfos == null || m_ServerInfos.size() == 0)
		{
			return null;
		}
		// Round robin: with three servers, successive calls return entries 0, 1, 2 and then 0
		// again. At the end the index resets to -1, and the recursive call, which cannot loop
		// because size is above 0, returns entry 0.
		if(m_ServerInfos.size() > m_ServerIndex + 1)
		{
			m_ServerIndex++;
			return m_ServerInfos.getServerInfo(m_ServerIndex);
		}
		m_ServerIndex = -1;
		return getNextServerInfo();
	}

	public static void readClientSDKOptions()
	{
		try
		{
			// Locking on the class object makes concurrent first calls wait, and loaded, which is
			// set only after a successful load, makes later calls return at once.
			synchronized(Class.forName("com.dranetor.proxy.remoteagent.ClientSDKOptions"))
			{
				if(!loaded)
				{
					XMLObjectSerializer xmlobjectserializer = new XMLObjectSerializer();
					InputStream inputstream = null;
					String configDir = System.getProperty("ras.config");
					// First choice is the file under the directory named by ras.config. Any
					// failure there is ignored and the search goes on, and the return still runs
					// the finally block that closes the stream.
					if(configDir != null)
					{
						try
						{
							inputstream = new FileInputStream(configDir + configResourcePath);
							xmlobjectserializer.load(inputstream);
							xmlobjectserializer.reset();
							loaded = true;
							return;
						}
						catch(Exception e) { }
						finally
						{
							if(inputstream != null)
							{
								inputstream.close();
								inputstream = null;
							}
						}
					}
					try
					{
						// Otherwise the file is looked up as a class path resource, then in the
						// working directory, then beside each class path entry.
						inputstream = com.dranetor.proxy.remoteagent.ClientSDKOptions.class.getResourceAsStream(configResourcePath);
						if(inputstream == null)
						{
							String userDir = System.getProperty("user.dir");
							File file = new File(userDir + configResourcePath);
							if(!file.exists())
							{
								// search the class path for a configuration file
								String pathSeparator = System.getProperty("path.separator");
								StringBuffer stringbuffer = new StringBuffer();
								stringbuffer.append(System.getProperty("java.class.path"));
								String classPath = stringbuffer.toString();
								StringTokenizer stringtokenizer = new StringTokenizer(classPath, pathSeparator);
								do
								{
									if(!stringtokenizer.hasMoreTokens())
									{
										break;
									}
									String entry = stringtokenizer.nextToken();
									File entryFile = new File(entry);
									if(entryFile.isFile() && entryFile.getName().equalsIgnoreCase(bootstrapJarName))
									{
										// For an entry such as /opt/app/bin/bootstrap.jar,
										// removing 5 characters for /bin/ and 13 for the jar name
										// leaves /opt/app, so the file is sought in /opt/app/conf;
										// other entries are treated as directories.
										String installDir = entry.substring(0, entry.length() - "/bin/".length() - entryFile.getName().length());
										entry = installDir + confDirectory;
									}
									File configFile = new File(entry + configResourcePath);
									if(!configFile.exists())
									{
										continue;
									}
									inputstream = new FileInputStream(configFile);
									break;
								} while(true);
							}
							else
							{
								inputstream = new FileInputStream(file);
							}
						}
						// When no file is found, loaded stays false, so a later call searches
						// again.
						if(inputstream != null)
						{
							xmlobjectserializer.load(inputstream);
							loaded = true;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if(inputstream != null)
						{
							inputstream.close();
							inputstream = null;
						}
					}
				} else
				{
					return;
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public void readElement(String s,
		String data,
		Attributes attributes,
		Map map)
	{
		if(s.equals("CORBARequestTimeout"))
		{
			m_CORBARequestTimeout = XMLConverter.getInt(data);
		} else
		if(s.equals("VerifyDatabaseOnSetDataSource"))
		{
			m_VerifyDatabaseOnSetDataSource = XMLConverter.getBooleanValue(data);
		}
	}

	public void save(XMLWriter xmlwriter,
		XMLSerializationContext xmlserializationcontext)
		throws IOException
	{
		xmlwriter.writeStartElement("PriteRio.ClientSDKOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement("PriteRio.ClientSDKOptions");
	}

	public void save(XMLWriter xmlwriter,
		String s,
		XMLSerializationContext xmlserializationcontext)
		throws IOException
	{
		xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement(s);
	}

	public void saveContents(XMLWriter xmlwriter,
		XMLSerializationContext xmlserializationcontext)
		throws IOException
	{
		// Static values are written, so every instance saves the same process-wide settings.
		xmlwriter.writeObjectElement(m_ServerInfos, "ServerInfos", xmlserializationcontext);
		xmlwriter.writeObjectElement(m_RequestRecordingOptions, "RequestRecordingOptions", xmlserializationcontext);
		xmlwriter.writeIntElement("CORBARequestTimeout", m_CORBARequestTimeout, null);
		xmlwriter.writeBooleanElement("VerifyDatabaseOnSetDataSource", m_VerifyDatabaseOnSetDataSource, null);
	}

	public void startElement(String s, Map map, Attributes attributes)
	{
	}

	public static ServerInfos m_ServerInfos = null;
	private static boolean loaded = false;
	public static int m_ServerIndex = -1;
	public static RequestRecordingOptions m_RequestRecordingOptions = null;
	private static String configResourcePath = "/clientSDKOptions.xml";
	private static String bootstrapJarName = "bootstrap.jar";
	private static String confDirectory = "/conf";
	public static int m_CORBARequestTimeout = 0x927c0;
	public static boolean m_VerifyDatabaseOnSetDataSource = true;

}
