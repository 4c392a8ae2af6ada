/*
 * Reads a ScoringRules element from the shared XML reader into public fields and a list of
 * XMLCategoryScoringRules, and writes the same data back through an XmlWriter. unmarshall first
 * takes the attributes of the current start tag through processAttribute. It then pulls events
 * until the matching end tag, handing each event's name to the MigrationScoringRulesDefinition
 * hook and giving each CategoryScoringRules element to a new child object. The reader is shared
 * state: each child moves it past its own end tag before control comes back here. marshall emits
 * only attributes and child elements, so the caller opens and closes the ScoringRules element
 * itself.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.scoring.MigrationScoringRulesDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * Holds the attributes of a ScoringRules element and its CategoryScoringRules children, read by
 * unmarshall and written back by marshall.
 */
public class XMLScoringRules
{
	/**
	 * Stays null when the version attribute is absent, and marshall then leaves it out.
	 */
	public String				m_a_version				= null;
	/**
	 * Both scores keep 0 when their attribute is absent, and marshall still writes them, so a
	 * missing score comes back as an explicit 0.
	 */
	public double				m_a_DefaultFeedValueScore = 0;
	public double				m_a_DefaultIncompleteFeedValueScore = 0;

	/**
	 * Raw list holding only XMLCategoryScoringRules objects in document order; dump and marshall
	 * cast each entry to that type.
	 */
	public ArrayList			m_list_CategoryScoringRules = new ArrayList();

	/**
	 * Must be called while the reader sits on the ScoringRules start tag, because processAttribute
	 * reads that tag's attributes before the loop advances.
	 */
	public void unmarshall(XmlReaderVersion xmlReaderVersion) throws XmlException
	{
		processAttribute(xmlReaderVersion);
		// Reaching END_DOCUMENT also ends the loop, so truncated input returns with whatever was
		// read so far.
		while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
		{
			if (xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
				&& xmlReaderVersion.getXmlReader().getName() != null
					&& xmlReaderVersion.getXmlReader().getName().equals("ScoringRules")) {
				return;
			}

			String sNode = xmlReaderVersion.getXmlReader().getName();

			// The hook is called for every event, not only for start tags, and it runs before the
			// child check.
			MigrationScoringRulesDefinition.instance().manageNode(this, xmlReaderVersion, sNode);

			if (sNode.equals("CategoryScoringRules"))
			{
				// The child is added to the list first, then parses its own attributes and events
				// up to its closing tag, which leaves the reader past that tag for the next
				// iteration.
				XMLCategoryScoringRules obj = new XMLCategoryScoringRules();
				m_list_CategoryScoringRules.add(obj);
				obj.unmarshall(xmlReaderVersion);
			}
		}
	}

	public void processAttribute(XmlReaderVersion xmlReaderVersion) throws XmlException
	{
		for (int i = 0; i<xmlReaderVersion.getXmlReader().getAttributeCount(); i++)
		{
			String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
			String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
			// Joins prefix and name with a colon: prefix "x" and name "version" give "x:version",
			// which matches none of the branches below, while with no prefix the bare name is
			// used.
			String finalName = new StringBuffer().append(
				((prefixName!=null)?prefixName:"")).append(
					((prefixName!=null&&attName!=null)?":":"")).append(
						((attName!=null)?attName:"")).toString();

			MigrationScoringRulesDefinition.instance().manageAttribute(this, xmlReaderVersion, finalName,
				xmlReaderVersion.getXmlReader().getAttributeValue(i));

			if (finalName.equals("version"))
			{
				m_a_version = xmlReaderVersion.getXmlReader().getAttributeValue(i);
			}
			else
			if (finalName.equals("DefaultFeedValueScore"))
			{
				// The literal "INF" becomes positive infinity; any other text goes through Double,
				// so "2.5" gives 2.5 and non-numeric text throws NumberFormatException.
				m_a_DefaultFeedValueScore =
						xmlReaderVersion.getXmlReader().getAttributeValue(i).equals("INF") ? Double.POSITIVE_INFINITY :
						new Double(xmlReaderVersion.getXmlReader().getAttributeValue(i)).doubleValue();
			}
			else
			if (finalName.equals("DefaultIncompleteFeedValueScore"))
			{
				m_a_DefaultIncompleteFeedValueScore =
						xmlReaderVersion.getXmlReader().getAttributeValue(i).equals("INF") ? Double.POSITIVE_INFINITY :
						new Double(xmlReaderVersion.getXmlReader().getAttributeValue(i)).doubleValue();
			}
		}
	}

	public void dump()
	{
		// The shared indent is raised here and lowered at the end, so the child dumps in between
		// print one level deeper.
		Helper.indent++;
		Helper.print("XMLScoringRules");
		Helper.print("version",m_a_version);
		Helper.print("DefaultFeedValueScore",m_a_DefaultFeedValueScore);
		Helper.print("DefaultIncompleteFeedValueScore",m_a_DefaultIncompleteFeedValueScore);
		for (int i = 0; i < m_list_CategoryScoringRules.size(); i++)
		{
			((XMLCategoryScoringRules)m_list_CategoryScoringRules.get(i)).dump();
		}
		Helper.println("XMLScoringRules ");
		Helper.indent--;
	}

	public void marshall(XmlWriter xw) throws XmlException
	{
		if (m_a_version!=null)
		{
			xw.attribute(null,"version",m_a_version);
		}
		// Attributes are written before any child element is started.
		xw.attribute(null,"DefaultFeedValueScore",m_a_DefaultFeedValueScore);
		xw.attribute(null,"DefaultIncompleteFeedValueScore",m_a_DefaultIncompleteFeedValueScore);
		for (int i = 0; i < m_list_CategoryScoringRules.size(); i++)
		{
			xw.startElement("CategoryScoringRules");
			((XMLCategoryScoringRules)m_list_CategoryScoringRules.get(i)).marshall(xw);
			xw.endElement("CategoryScoringRules");
		}
	}

	public boolean equals(Object o)
	{
		XMLScoringRules obj = (XMLScoringRules)o;
		// Passes when both fields hold the same reference or are both null; otherwise the text
		// must match.
		if (m_a_version != obj.m_a_version && ((m_a_version == null)
				||!m_a_version.equals(obj.m_a_version))) {
			return false;
		}
		if (m_a_DefaultFeedValueScore != obj.m_a_DefaultFeedValueScore) {
			return false;
		}
		if (m_a_DefaultIncompleteFeedValueScore != obj.m_a_DefaultIncompleteFeedValueScore) {
			return false;
		}
		// Lists of different lengths compare unequal; otherwise the elements are compared in
		// order.
		if (m_list_CategoryScoringRules.size() != obj.m_list_CategoryScoringRules.size()) {
			return false;
		}
		// Order matters, so the same children in a different order compare unequal.
		for (int i = 0; i < m_list_CategoryScoringRules.size(); i++) {
			if (!m_list_CategoryScoringRules.get(i).equals(obj.m_list_CategoryScoringRules.get(i))){
				return false;
			}
		}
		return true;
	}
}
