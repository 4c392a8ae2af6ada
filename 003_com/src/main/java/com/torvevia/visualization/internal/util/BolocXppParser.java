/*
 * Builds a map from grp id to text out of an XML stream, keeping only text for the requested
 * Locale. parse first finds the datatype element and checks its lcs attribute, a ';'-separated
 * list of locale codes; if none matches, it returns null. It then walks elements until the end of
 * file, and for each grp stores the text of each child p whose lc attribute matches. Null
 * arguments, a missing datatype element, no matching locale or an XmlException all give null; an
 * IOException propagates.
 */
package com.torvevia.visualization.internal.util;

import com.torvevia.visualization.util.xml.IXmlNameTable;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlReaderState;
import com.torvevia.visualization.util.xml.XmlUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

class BolocXppParser
{
	public Map parse(Locale aLocale, InputStream aFile) throws IOException
	{
		if(aLocale == null || aFile == null) return null;
		try
		{
			HashMap returned = new HashMap();
			XmlReader reader = new XmlReader(aFile);
			IXmlNameTable nameTable = reader.getNameTable();
			// The tag names are added to the reader's name table because the loop below compares
			// element names with == and !=, which relies on reader.getName() returning these same
			// strings.
			String datatype = nameTable.add("datatype");
			String file = nameTable.add("file");
			String grp = nameTable.add("grp");
			String p = nameTable.add("p");
			String name = null;
			XmlEventType eventType = null;
			if(reader.readToEvent(XmlEventType.START_ELEMENT, null, datatype, 0))
			{
				String lcs = reader.getAttributeValue("lcs");
				String[] locales = parseLocales(lcs);
				if(locales.length > 0 && this.matchLocale(locales, aLocale))
				{
					//here we start parsing
					eventType = reader.getEventType();
					while(eventType != XmlEventType.END_ELEMENT || file != reader.getName()) //end file
					{
						if(eventType == XmlEventType.START_ELEMENT)
						{
							name = reader.getName();
							if(grp == name)//tag grp - we parse it
							{
								String id = XmlUtilities.getRequiredAttribute(reader,null,"id");
								XmlReaderState state = new XmlReaderState(reader);
								while(state.next())
								{
									if(reader.getEventType() == XmlEventType.START_ELEMENT)
									{
										name = reader.getName();
										if(Cmp.equalsByReference(name, p))//we parse only tag p
										{
											String lc = XmlUtilities.getRequiredAttribute(reader, null, "lc");
	            							// When several p elements of one grp match, for
	            							// example lc="fr" and lc="fr_FR" for Locale fr_FR, put
	            							// keeps the last one.
	            							if(this.matchLocale(lc, aLocale))
	            							{
												reader.readStartElement(null, p);
												String text = reader.getText();
												returned.put(id, text);
	            							}
	            						}
	            					}
								}
							}
            			}
						reader.next(); //go to the next tag
						eventType = reader.getEventType();
            		}
            	}
            	else return null;
            }
			else return null;
			return returned;
        }
		catch(XmlException xe){return null;}
    }
	private String[] parseLocales(String aLcs)
	{
		// An empty or missing lcs gives an empty array, so parse returns null.
		if(aLcs == null || aLcs.length() <= 0) return new String[0];
		// StringTokenizer skips empty tokens, so "en;;fr" yields ["en", "fr"].
		StringTokenizer st = new StringTokenizer(aLcs, ";");
		ArrayList list = new ArrayList();
		while(st.hasMoreElements())
		{
			list.add(st.nextToken());
        }
		return (String[])list.toArray(new String[0]);
    }
	private boolean matchLocale(String[] aLocales, Locale aLoc)
	{
		for(int i = 0; i < aLocales.length; i++)
		{
			if(matchLocale(aLocales[i], aLoc)) return true;
        }	
		return false;
    }
	private boolean matchLocale(String aLc, Locale aLoc)
	{
		if(aLc == null || aLoc == null) return false;
        String baLocaleLang = getLanguage(aLc);
        String baLocaleCountry = getCountry(aLc);
        // Example: "fr" matches any French locale because it has no country part; "fr_CA" fails
        // for Locale fr_FR because "CA" differs from "FR".
        if(baLocaleLang != null && aLoc.getLanguage().equals(baLocaleLang))
        {
        	if(baLocaleCountry != null)
        	{
        		String aLocCountry = aLoc.getCountry();
        		return (aLocCountry == null || baLocaleCountry.equals(aLocCountry));
        	}
        	else return true;
        }
        else
        {
        	return false;
        }
    }
	private String getLanguage(String aLocale)
	{
		//part before '_', or the whole string if it has no upper case char
		if(aLocale == null || aLocale.length() <= 0) return null;
		int ind = aLocale.indexOf('_');
		// ind must be above 0, so "_US" falls through to the check below, which sees the
		// upper-case letters and returns null.
		if(ind > 0) return aLocale.substring(0,ind);
		else
		{
			// A code with no '_' that contains an upper-case letter, such as "EN", gives null, so
			// it never matches.
			for(int i = 0; i < aLocale.length(); i++)
				if(Character.isUpperCase(aLocale.charAt(i))) return null;
		}
		return aLocale;
    }
	private String getCountry(String aLocale)
	{
		//part after '_'
		if(aLocale == null || aLocale.length() <= 0) return null;
		int ind = aLocale.indexOf('_');
		// "en_US" yields "US", and "en_" yields an empty country, which matches only a Locale with
		// an empty country.
		if(ind > 0) return aLocale.substring(ind + 1);
		else return null;
    }
}
