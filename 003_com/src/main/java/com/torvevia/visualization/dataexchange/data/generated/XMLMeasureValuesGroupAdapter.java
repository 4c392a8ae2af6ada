/*
 * Reads, writes, prints and compares a group holding two ordered lists of child adapters:
 * measure-values entries and calculation entries. unmarshall reports the current element's
 * attributes, then walks the reader's events. For each matching start tag it creates one child and
 * passes the reader on to that child to continue reading. marshall writes the children back as
 * elements in list order, all measure-values entries first. equals compares the lists index by
 * index, so the order within each list matters.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLMeasureValuesGroupAdapter
{
	/**
	 * Raw list holding only XMLMeasureValuesAdapter objects in document order; dump and marshall
	 * cast each entry to that type.
	 */
	public ArrayList m_list_measureValuesList = new ArrayList();
	/**
	 * Raw list holding only XMLCalculationAdapter objects in document order, cast back to that
	 * type by dump and marshall.
	 */
	public ArrayList m_list_calculationAdapter = new ArrayList();

	public void unmarshall(XmlReaderVersion readerVersion) throws com.torvevia.visualization.util.xml.XmlException
	{
		processAttribute(readerVersion);
		// Advances one event per pass and stops at end of document or at the end tag of
		// MeasureValuesGroupAdapter or measureValuesGroupListAdapter. The subdataset reader passes
		// the reader in when it sees measureValuesGroupListAdapter, so control returns to it at
		// the closing tag of that same element.
		while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT &&
				(readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("MeasureValuesGroupAdapter"))
			&&
				(readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("measureValuesGroupListAdapter"))
			)
		{
			String sNode = readerVersion.getXmlReader().getName();
			// Every event that enters the loop, whether start, end or text, is reported to the
			// migration hook with its name before any child is created.
			Migrationdataexchangedata.instance().manageNode(this, readerVersion, sNode);
			// Unlike the subdataset reader, this loop does not skip non-start events. A text event
			// with a null name matches neither child name and is passed over.
			if ("measureValuesList".equals(sNode))
			{
				XMLMeasureValuesAdapter obj = new XMLMeasureValuesAdapter();
				m_list_measureValuesList.add(obj);
				obj.unmarshall(readerVersion);
			}
			else if ("calculationAdapter".equals(sNode))
			{
				XMLCalculationAdapter obj = new XMLCalculationAdapter();
				m_list_calculationAdapter.add(obj);
				obj.unmarshall(readerVersion);
			}
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws com.torvevia.visualization.util.xml.XmlException
	{
		for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++)
		{
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			// Joins prefix and name with a colon only when both exist: prefix "xsi" and name
			// "type" give "xsi:type", while a null prefix with "fixedScale" gives just
			// "fixedScale".
			String finalName = "" + (prefixName != null ? prefixName : "") + (prefixName != null && attName != null ? ":" : "") + (attName != null ? attName : "");
			Migrationdataexchangedata.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
		}
	}

	public void dump()
	{
		// Raises the shared indent for the children printed below and lowers it again at the end,
		// so nested dumps print one level deeper; the two steps must stay paired.
		Helper.indent++;
		Helper.print("XMLMeasureValuesGroupAdapter");
		for (int i = 0; i < m_list_measureValuesList.size(); i++)
		{
			((XMLMeasureValuesAdapter)m_list_measureValuesList.get(i)).dump();
		}
		for (int i = 0; i < m_list_calculationAdapter.size(); i++)
		{
			((XMLCalculationAdapter)m_list_calculationAdapter.get(i)).dump();
		}
		Helper.println("XMLMeasureValuesGroupAdapter ");
		Helper.indent--;
	}

	public void marshall(XmlWriter xw) throws com.torvevia.visualization.util.xml.XmlException
	{
		// Writes only the child elements, since the caller opens and closes this object's own
		// element. Each entry is wrapped in the same element name unmarshall dispatches on, so the
		// output reads back into the same lists.
		for (int i = 0; i < m_list_measureValuesList.size(); i++)
		{
			xw.startElement("measureValuesList");
			((XMLMeasureValuesAdapter)m_list_measureValuesList.get(i)).marshall(xw);
			xw.endElement("measureValuesList");
		}
		for (int i = 0; i < m_list_calculationAdapter.size(); i++)
		{
			xw.startElement("calculationAdapter");
			((XMLCalculationAdapter)m_list_calculationAdapter.get(i)).marshall(xw);
			xw.endElement("calculationAdapter");
		}
	}

	/**
	 * Both lists must have the same length in each object, and their entries are compared by index.
	 */
	public boolean equals(Object o)
	{
		// Expects o to be a non-null XMLMeasureValuesGroupAdapter: another type fails the cast and
		// null fails on the first field access, and both throw rather than return false.
		XMLMeasureValuesGroupAdapter obj = (XMLMeasureValuesGroupAdapter)o;
		if (m_list_measureValuesList.size() != obj.m_list_measureValuesList.size()
				|| m_list_calculationAdapter.size() != obj.m_list_calculationAdapter.size())
			return false;
		for (int i = 0; i < m_list_measureValuesList.size(); i++)
		{
			if (!m_list_measureValuesList.get(i).equals(obj.m_list_measureValuesList.get(i)))
				return false;
		}
		for (int i = 0; i < m_list_calculationAdapter.size(); i++)
		{
			if (!m_list_calculationAdapter.get(i).equals(obj.m_list_calculationAdapter.get(i)))
				return false;
		}
		return true;
	}

}
