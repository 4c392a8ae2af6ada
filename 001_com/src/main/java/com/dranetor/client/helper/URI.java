package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p>
 * URI
 * </p>
 * URI &#162; [ schema : ] protocal :// server [ ? arg-value-pair ] # fragment <br>
 * <p>
 * The URI can be decomposed into 3 prefix segments of 4 possible URI formats:
 *		<br>[(1) [ schema : ] protocal :][(2) // server [(3) # fragment ]] <br>
 * An arg-value-pair is a list of & delimited name equal-sign value pairs (name=value) <br>
 * <p>
 * <a href="file://This_for_now;">This_for_now</a>
 * <br><a href="file://Future;">Future</a>
 * <br><a href="files://with+*.c;">files://with+*.c</a>
 * <br><a href="files://file%20with%20spaces;">files://file%20with%20spaces</a>
 * <br><a href="crystalReport:report?sClient=BOWL&sUser=User&sPass=Password&sServer=ServerName;">crystalReport:report?sClient=BOWL&sUser=User&sPass=Password&sServer=ServerName</a>
 */
public class URI
{
	/**
	 * Fields start as empty strings, so buildString and getServer see "" rather than null for a
	 * default URI.
	 */
	private String schema = "";
	private String protocal = "";
	private String server = "";
	private String fragment = "";
	/**
	 * the ArgValueList where each of the individual arg=value pairs are saved
	 */
	private PropertyBag avList = new PropertyBag();

	/** placeholder for common parent of different URI types; Do nothing in this case */
	public URI()
	{
		super();
	}

	public URI(String uriAsString)
	{
		super();
		parse(uriAsString);
	}

	/**
	 * @return Returns the avList.
	 */
	public PropertyBag getAVList()
	{
		return avList;
	}

	/**
	 * @return Returns the fragment.
	 */
	public String getFragment()
	{
		return fragment;
	}

	/**
	 * @return Returns the protocal.
	 */
	public String getProtocal()
	{
		return protocal;
	}

	/**
	 * @return Returns the schema.
	 */
	public String getSchema()
	{
		return schema;
	}

	/**
	 * return the entire server address string representation
	 * @return Returns the server.
	 */
	public String getServer()
	{
		return getServer(-1);
	}

	/**
	 * If idx is negative then return the server string which may be composed of a string of '/' seperater
	 * fields. If idx is positive then parse out server string and return that indexed field where the leftmost
	 * field is zero based.
	 * @return Returns the server (indexed) value.
	 */
	public String getServer(int idx)
	{
		if (idx<0)
			return server;

		// StringTokenizer drops empty tokens, so for "a//b/c" index 1 is "b". An index past the
		// end yields "".
		StringTokenizer st = new StringTokenizer(server, "/");
		String fd;
		while (st.hasMoreTokens()) {
            fd = st.nextToken();
            if (idx==0) {
                return fd;
            }
            idx--;
        }
		return "";
	}

	/**
	 * return the string representation of the URI without the arg-value pairs
	 * @return Returns the URI stem.
	 */
	public String getStem()
	{
		return buildString(false, true);
	}

	/**
	 * Joins the arg-value pairs as name=value items delimited by '&amp;'.
	 * @param quote whether each value is enclosed in double quotes
	 * @return Returns the concatenated String
	 */
	public String getURC(boolean quote) {
		if (avList == null) {
            return "";
        }

		StringBuffer sb = new StringBuffer();
		// Keys and values are appended as given, without escaping, so a value containing '&' or
		// '=' does not parse back the same way.
		for (Iterator iter = avList.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key.toString());
            sb.append("=");
            Object obj = avList.get(key);
            if (quote) {
                sb.append("\"");
            }
            sb.append(obj.toString());
            if (quote) {
                sb.append("\"");
            }
        }
		return sb.toString();
	}

	/**
	 * return the value associated with the arg=value pair.
	 * @param arg
	 * @return value of arg
	 */
	public String getValue(String arg)
	{
		return (String)avList.get(arg);
	}

	/**
	 * @return Returns the URI in string form.
	 */
	String buildString(boolean query, boolean quote)
	{
		StringBuffer sb = new StringBuffer();
		if (schema != null && schema.length()>0) {
            sb.append(schema);
            sb.append(':');
        }
		if (protocal != null && protocal.length()>0) {
            sb.append(protocal);
        }
		StringBuffer sbs = new StringBuffer();
		if (server != null && server.length()>0) {
            sbs.append(server);
        }
		if (fragment != null && fragment.length()>0) {
            sbs.append('#');
			sbs.append(fragment);
		}
		if (query) {
			String s=getURC(quote);
			if (s != null && s.length()>0) {
                sbs.append('?');
				sbs.append(s);
			}
		}
		if (sb.length()>0 && sbs.length()>0) {
            sb.append("://");
			sb.append(sbs.toString());
		}
		else
			if (sb.length()==0)
				sb=sbs;
		return sb.toString();
	}

	/**
	 * @param uriAsString
	 */
	void parse(String uriAsString)
	{
		String first=null;
		String second=null;

		// Without "://" the schema and protocal stay empty: "crystalReport:report?sClient=BOWL"
		// gives server "crystalReport:report" and one pair.
		int idx = uriAsString.indexOf("://");
		if (idx>=0) {
            first=uriAsString.substring(0, idx);
			second=uriAsString.substring(idx + 3);
			// Only the first ':' before "://" separates schema from protocal.
			idx=first.indexOf(":");
			if (idx>=0) {
                schema=first.substring(0, idx);
				protocal=first.substring(idx + 1);
			}
			else {
                protocal=first;
			}
		}
		else {
            second=uriAsString;
		}
		idx=second.indexOf('?');
		// The local server holds the text after '?'; this.server receives the part before '?' and
		// before any '#'.
		String server, domain;
		if (idx>=0){
			domain=second.substring(0, idx);
			server=second.substring(idx + 1);
		}
		else {
            domain=second;
			server="";
		}
		if (domain.length()>0) {
            // '#' is looked for only before '?', so a '#' inside the pairs stays part of a value.
            idx = domain.indexOf('#');
			if (idx>=0) {
                this.server=domain.substring(0, idx);
				fragment=domain.substring(idx + 1);
			}
			else {
                this.server=domain;
			}
		}
		if (server.length()>0) {
            // StringTokenizer skips empty tokens, so "a=1&&b=2" yields two pairs.
            StringTokenizer st = new StringTokenizer(server.toString(), "&");
			while (st.hasMoreTokens()) {
                String argvalpair;
                // The split is at the first '=', so "k=a=b" stores key "k" with value "a=b".
                if ( ((idx = (argvalpair = (st.nextToken())).indexOf('=') ) >= 0 )) {
					String ptr1 = argvalpair.substring(0, idx);
					String ptr2 = argvalpair.substring(idx+1);
					// One pair of surrounding double quotes is removed, matching what getURC(true)
					// writes.
					if (ptr2.startsWith("\"") && ptr2.endsWith("\"")) {
                        ptr2 = ptr2.substring(1, ptr2.length() - 1);
                    }
					putValue(avList, ptr1, ptr2);
				}
				else {
                    // A token without '=' is stored with an empty value.
                    putValue(avList, argvalpair, "");
                }
			}
		}
	}

	/**
	 * @param av
	 * @param key
	 * @param val
	 */
	protected void putValue(PropertyBag av, String key, String val)
	{
		av.put(key, val);
	}

	public void removeValue(String arg) {
        avList.remove(arg);
    }

	/**
	 * @param vars
	 */
	public void setAVList(PropertyBag vars)
	{
		this.avList = vars;
	}

	/**
	 * @param newVal
	 */
	public void setFragment(String newVal)
	{
		fragment = newVal;
	}

	/**
	 * @param newVal
	 */
	public void setProtocal(String newVal)
	{
		protocal = newVal;
	}

	/**
	 * @param newVal
	 */
	public void setSchema(String newVal)
	{
		schema = newVal;
	}

	/**
	 * @param newVal
	 */
	public void setServer(String newVal)
	{
		server = newVal;
	}

	/**
	 * Store a variable list in av format. Strings are stored as is
	 * @param val
	 */
	public void setValue(String arg, String val)
	{
		avList.put(arg, val);
	}

	/**
	 * @return Returns the URI in string form.
	 */
	public String toString(boolean quote)
	{
		return buildString(true, quote);
	}

}
