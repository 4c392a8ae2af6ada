package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p/>
 * This class represents a URI :
 * <p/>
 * <pre><code>
 *        [Endpoint]
 *        [Endpoint://] [Server]][#xxxxxx][[?|&]name1=value1[&name2=value2]]*&lt;/code&gt;
 * </code></pre>
 * <p/>
 */

public class URI {

	/**
	 * All parts start as "" so build skips any that were never set.
	 */
	private String schema = "";

	private String protocol = "";

	private String server = "";

	private String fragment = "";

	private PropertyBag avList = new PropertyBag();

	public URI() 
    {
	}

	public URI(String uri) 
    {
		parse(uri);
	}

	public PropertyBag getAVList() 
    {
		return avList;
	}

	public String getFragment() 
    {
		return fragment;
	}

	public String getProtocal() 
    {
		return protocol;
	}

	public String getSchema() 
    {
		return schema;
	}

	public String getServer()
    {
		return getServer(-1);
	}

	/**
	 * Returns the name of the nth trunk of the server component of an URI, where
	 * the components are separated by a slash ("/"). For example, if you invoke
	 * getServer(1) and the server component of the URI is "Application/User.aspx",
	 * then the return value is "User.aspx".
	 * @param nth
	 * @return
	 */

	public String getServer(int nth) 
    {
		// A negative nth returns the whole server string. Segments are split on "/", and the
		// tokenizer skips empty segments. For "Application/User.aspx", 0 gives "Application", 1
		// gives "User.aspx", and 2 gives "".
		if (nth < 0)
			return server;

		StringTokenizer st = new StringTokenizer(server, "/");

		String aServer = "";

		while (st.hasMoreTokens()) 
        {
			aServer = st.nextToken();
			if (nth == 0)
				return aServer;
			nth--;
		}

		return "";
	}

	/**
	 * e.g. If uri is http://host.example/Cms.aspx?logon=yes, then stem is
	 * http://host.example/Cms.aspx
	 * @return
	 */
	public String getStem() 
    {
		return build(false, true);
	}

	/**
	 * Joins the entries as name=value with "&", in the key set's iteration order. With quoted,
	 * each value is wrapped in double quotes, which parse strips again.
	 */
	public String getURC(boolean quoted) 
    {
		if (avList == null)
			return "";
		StringBuilder sb = new StringBuilder();
		Iterator it = avList.keySet().iterator();
		while (it.hasNext()) 
        {
			if (sb.length() > 0)
				sb.append("&");
			Object k = it.next();
			sb.append(k.toString());
			sb.append("=");
			Object attribData = avList.get(k);
			if (quoted)
				sb.append("\"");
			sb.append(attribData.toString());
			if (quoted)
				sb.append("\"");
		}
		return sb.toString();
	}

	public String getValue(String name) 
    {
		return (String) avList.get(name);
	}

	/**
	 * The method composes the URI string from all URI comonents
	 *
	 * @param includeURC
	 * @return
	 */
	String build(boolean includeURC, boolean quoted) 
    {
		StringBuilder result = new StringBuilder();

		if (schema != null && schema.length() > 0) 
        {
			result.append(schema);
			result.append(':');
		}
		if (protocol != null && protocol.length() > 0)
			result.append(protocol);
		StringBuilder temp = new StringBuilder();
		if (server != null && server.length() > 0)
			temp.append(server);
		if (fragment != null && fragment.length() > 0) 
        {
			temp.append('#');
			temp.append(fragment);
		}
		if (includeURC) 
        {
			String urc = getURC(quoted);
			if (urc != null && urc.length() > 0) 
            {
				temp.append('?');
				temp.append(urc);
			}
		}
		if (result.length() > 0 && temp.length() > 0) 
        {
			result.append("://");
			result.append(temp.toString());
		} 
        else if (result.length() == 0)
			result = temp;
		return result.toString();
	}

	/**
	 * Helper method to parse the given URI
	 * @param uri
	 */
	void parse(String uri) 
    {

		String workingCopy;
		String mainURI = "";
		String query = "";

		int pos = uri.indexOf("://");
		if (pos >= 0) 
        {
			String temp = uri.substring(0, pos);
			int pos2 = temp.indexOf(":");
			if (pos2 >= 0) 
            {
				schema = temp.substring(0, pos2);
				protocol = temp.substring(pos2 + 1);
			} 
            else
				protocol = temp;
			workingCopy = uri.substring(pos + 3);
		} 
        else
			workingCopy = uri;

		// Two things are separated by question mark :
		// 1. mainURI
		// 2. URC
		int posQ = workingCopy.indexOf("?");
		// Only the first '?' splits; later '?' characters stay in the query. '#' is looked for
		// only before it.
		if (posQ >= 0) 
        {
			mainURI = workingCopy.substring(0, posQ);
			query = workingCopy.substring(posQ + 1);
		} 
        else
			mainURI = workingCopy;
		int pos3;
		if (mainURI.length() > 0) 
        {
			if ((pos3 = mainURI.indexOf('#')) >= 0) 
            {
				server = mainURI.substring(0, pos3);
				fragment = mainURI.substring(pos3 + 1);
			} 
            else 
            {
				server = mainURI;
			}
		}

		if (query.length() > 0) 
        {
			StringTokenizer st = new StringTokenizer(query, "&");
			while (st.hasMoreTokens()) 
            {
				String temp = st.nextToken();
				// Each pair is split at its first '='. A token with no '=' is stored with "" as
				// its value. Empty tokens such as those in "a&&b" are skipped.
				if ((pos3 = temp.indexOf('=')) >= 0) 
                {
					String name = temp.substring(0, pos3);
					String value = temp.substring(pos3 + 1);
					if (value.startsWith("\"") && value.endsWith("\""))
						value = value.substring(1, value.length() - 1);
					putEntry(avList, name, value);
				} 
                else
					putEntry(avList, temp, "");
			}
		}
	}

	/**
	 * Stores a name-value pair in the given map.<br>
	 * Override this method to implement specific mapping of names and/or values.
	 * @param name
	 * @param value
	 */
	protected void putEntry(PropertyBag map, String name, String value) 
    {
        map.put(name, value);
	}

	public void removeValue(String name) 
    {
		avList.remove(name);
	}

	public void setAVList(PropertyBag avp) 
    {
		avList = avp;
	}

	public void setFragment(String frag) 
    {
		fragment = frag;
	}

	public void setProtocal(String protocal) 
    {
		this.protocol = protocal;
	}

	public void setSchema(String schema) 
    {
		this.schema = schema;
	}

	public void setServer(String string) 
    {
		server = string;
	}

	public void setValue(String name, String value) 
    {
		avList.put(name, value);
	}

	public String toString(boolean quoted) 
    {
		return build(true, quoted);
	}
}
