/*
 * Holds a window manager's fixed-scale flag, optional push mode and optional data window, and
 * moves them between XML and objects. processAttribute fills the two attribute fields from the
 * current start tag. unmarshall then walks events until the WindowManager end tag, passing the
 * reader to a new data window when one starts. marshall writes the attributes and the window back,
 * dump prints them, and equals compares all three fields.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLWindowManager
{
	/**
	 * Stays false unless a fixedScale attribute is read; marshall always writes it, even when
	 * false.
	 */
	public boolean m_a_fixedScale = false;
	/**
	 * Null until a dataPushMode attribute appears; while it is null, marshall omits the attribute
	 * and dump prints an empty value.
	 */
	public XMLDataPushMode m_a_dataPushMode = null;
	public XMLDataWindow m_dataWindow = null;

	public void unmarshall(XmlReaderVersion readerVersion) throws com.torvevia.visualization.util.xml.XmlException
	{
		processAttribute(readerVersion);
		// Only the WindowManager end tag or end of document stops the loop, so end tags of any
		// other name are passed over as ordinary events.
		while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT &&
				(readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("WindowManager"))
			)
		{
			String sNode = readerVersion.getXmlReader().getName();
			Migrationdataexchangedata.instance().manageNode(this, readerVersion, sNode);
			// The null check skips events that carry no name. A second dataWindow start tag
			// replaces the first, so only the last one read is kept.
			if (sNode != null && sNode.equals("dataWindow"))
			{
				m_dataWindow = new XMLDataWindow();
				m_dataWindow.unmarshall(readerVersion);
			}
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws com.torvevia.visualization.util.xml.XmlException
	{
		for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++)
		{
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = "" + (prefixName != null ? prefixName : "") + (prefixName != null && attName != null ? ":" : "") + (attName != null ? attName : "");
			Migrationdataexchangedata.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			// Boolean(String) yields true only for "true" in any letter case: "TRUE" gives true,
			// while "yes" or "1" gives false.
			if (finalName.equals("fixedScale"))
				m_a_fixedScale = new Boolean(readerVersion.getXmlReader().getAttributeValue(i)).booleanValue();
			else if (finalName.equals("dataPushMode"))
			{
				m_a_dataPushMode = new XMLDataPushMode();
				m_a_dataPushMode.set(readerVersion.getXmlReader().getAttributeValue(i));
			}
		}
	}

	public void dump()
	{
		Helper.indent++;
		Helper.print("XMLWindowManager");
		Helper.print("fixedScale", m_a_fixedScale);
		Helper.print("dataPushMode", (m_a_dataPushMode!=null? m_a_dataPushMode.toString():""));
		if (m_dataWindow != null)
		{
			m_dataWindow.dump();
		}
		Helper.println("XMLWindowManager ");
		Helper.indent--;
	}

	public void marshall(XmlWriter xw) throws com.torvevia.visualization.util.xml.XmlException
	{
		// Attributes are written before the dataWindow child so they land on the start tag the
		// caller opened.
		xw.attribute(null, "fixedScale", m_a_fixedScale);
		if (m_a_dataPushMode != null)
		{
			xw.attribute(null, "dataPushMode", m_a_dataPushMode.toString());
		}
		if (m_dataWindow != null)
		{
			xw.startElement("dataWindow");
			m_dataWindow.marshall(xw);
			xw.endElement("dataWindow");
		}
	}

	public boolean equals(Object o)
	{
		XMLWindowManager obj = (XMLWindowManager)o;
		if (m_a_fixedScale != obj.m_a_fixedScale)
			return false;
		// Passes when both references are the same or both are null; a null here with a non-null
		// other fails, and otherwise equals decides.
		if ((m_a_dataPushMode != obj.m_a_dataPushMode) && (m_a_dataPushMode == null || !m_a_dataPushMode.equals(obj.m_a_dataPushMode)))
			return false;
		// Two null dataWindows count as equal, one null as unequal. Otherwise equals decides the match.
		if ((m_dataWindow != obj.m_dataWindow) && (m_dataWindow == null || obj.m_dataWindow == null || !m_dataWindow.equals(obj.m_dataWindow)))
			return false;
		return true;
	}

}
