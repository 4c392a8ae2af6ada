/*
 * Reads, writes, prints and compares a subdataset, which adds a list of integer label values to
 * the lists it inherits from XMLDatasetAdapter and can contain further subdatasets. unmarshall
 * walks the reader's events and parses each dependentLabelValues text as an Integer. For each
 * analysis-axis, measure-values-group or nested subdataset start tag, it passes the reader on to a
 * new child adapter. marshall writes a type marker and then the four kinds of children in a fixed
 * order. equals checks the label values by index after the superclass check.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLSubDatasetAdapter extends XMLDatasetAdapter
{
	/**
	 * Holds Integer objects parsed from dependentLabelValues text, in document order; marshall
	 * writes them back with toString.
	 */
	public ArrayList m_list_dependentLabelValues = new ArrayList();

	public void unmarshall(XmlReaderVersion readerVersion) throws com.torvevia.visualization.util.xml.XmlException
	{
		processAttribute(readerVersion);
		// Stops at end of document or at the end tag of any of the four names.
		// subDatasetListAdapter is the name this class dispatches on when creating a nested
		// subdataset, so a nested reader returns control at its own closing tag.
		while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT &&
				(readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("SubDatasetAdapter"))
			&&
				(readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("subDatasetListAdapter"))
			&&
				(readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("DatasetAdapter"))
			&&
				(readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("datasetAdapter"))
			)
		{
			String sNode = readerVersion.getXmlReader().getName();
			Migrationdataexchangedata.instance().manageNode(this, readerVersion, sNode);
			// Only start tags are dispatched below, after the hook has seen the event; end and
			// text events are reported and then skipped.
			if (readerVersion.getXmlReader().getEventType() != XmlEventType.START_ELEMENT)
				continue;
			if (sNode.equals("dependentLabelValues"))
			{
				// Steps into the element's content by hand. For dependentLabelValues holding the
				// text 7, this reaches TEXT "7" and stores Integer 7. An empty element yields its
				// end tag instead and adds nothing. The loop's next call then reaches the closing
				// tag, which is reported and skipped.
				readerVersion.getXmlReader().next();
				if (readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT)
				{
					// Non-numeric text such as "abc" makes the Integer constructor throw
					// NumberFormatException, which propagates out of unmarshall.
					Integer obj = new Integer(readerVersion.getXmlReader().getText());
					m_list_dependentLabelValues.add(obj);
				}
			}
			else if (sNode.equals("analysisAxisListAdapter"))
			{
				XMLAnalysisAxisAdapter obj = new XMLAnalysisAxisAdapter();
				m_list_analysisAxisListAdapter.add(obj);
				obj.unmarshall(readerVersion);
			}
			else if (sNode.equals("measureValuesGroupListAdapter"))
			{
				XMLMeasureValuesGroupAdapter obj = new XMLMeasureValuesGroupAdapter();
				m_list_measureValuesGroupListAdapter.add(obj);
				obj.unmarshall(readerVersion);
			}
			else if (sNode.equals("subDatasetListAdapter"))
			{
				XMLSubDatasetAdapter obj = new XMLSubDatasetAdapter();
				m_list_subDatasetListAdapter.add(obj);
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
			String finalName = "" + (prefixName != null ? prefixName : "") + (prefixName != null && attName != null ? ":" : "") + (attName != null ? attName : "");
			Migrationdataexchangedata.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
		}
	}

	public void dump()
	{
		// Prints only the label values, not the inherited lists, between the indented header and
		// the closing line.
		Helper.indent++;
		Helper.print("XMLSubDatasetAdapter");
		for (int i = 0; i < m_list_dependentLabelValues.size(); i++)
		{
			// This prints each entry once, so a list of 2 prints "1" and then "2".
			Helper.print("dependentLabelValues", m_list_dependentLabelValues.get(i).toString());
		}
		Helper.println("XMLSubDatasetAdapter ");
		Helper.indent--;
	}

	public void marshall(XmlWriter xw) throws com.torvevia.visualization.util.xml.XmlException
	{
		// The xsi:type marker is written before any child element, so it attaches to the element
		// the caller has opened and names it a SubDatasetAdapter.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "SubDatasetAdapter");
		// Children are written in a fixed order: label values, axes, measure-value groups, then
		// nested subdatasets. unmarshall accepts them in any order and keeps order only within
		// each list, which is what equals compares.
		for (int i = 0; i < m_list_dependentLabelValues.size(); i++)
		{
			xw.startElement("dependentLabelValues");
			xw.text(m_list_dependentLabelValues.get(i).toString());
			xw.endElement("dependentLabelValues");
		}
		for (int i = 0; i < m_list_analysisAxisListAdapter.size(); i++)
		{
			xw.startElement("analysisAxisListAdapter");
			((XMLAnalysisAxisAdapter)m_list_analysisAxisListAdapter.get(i)).marshall(xw);
			xw.endElement("analysisAxisListAdapter");
		}
		for (int i = 0; i < m_list_measureValuesGroupListAdapter.size(); i++)
		{
			xw.startElement("measureValuesGroupListAdapter");
			((XMLMeasureValuesGroupAdapter)m_list_measureValuesGroupListAdapter.get(i)).marshall(xw);
			xw.endElement("measureValuesGroupListAdapter");
		}
		for (int i = 0; i < m_list_subDatasetListAdapter.size(); i++)
		{
			xw.startElement("subDatasetListAdapter");
			((XMLSubDatasetAdapter)m_list_subDatasetListAdapter.get(i)).marshall(xw);
			xw.endElement("subDatasetListAdapter");
		}
	}

	/**
	 * Compares dependentLabelValues and the inherited lists. Lists of different lengths are
	 * unequal.
	 */
	public boolean equals(Object o)
	{
		XMLSubDatasetAdapter obj = (XMLSubDatasetAdapter)o;
		// The size test runs before super.equals, which receives the original o. o must be a
		// non-null XMLSubDatasetAdapter, or the cast or the field access throws.
		if (m_list_dependentLabelValues.size() != obj.m_list_dependentLabelValues.size() || !super.equals(o))
			return false;
		for (int i = 0; i < m_list_dependentLabelValues.size(); i++)
		{
			// Integer.equals compares values, so a 5 parsed from one document matches a 5 parsed
			// from another.
			if (!m_list_dependentLabelValues.get(i).equals(obj.m_list_dependentLabelValues.get(i)))
				return false;
		}
		return true;
	}

}
