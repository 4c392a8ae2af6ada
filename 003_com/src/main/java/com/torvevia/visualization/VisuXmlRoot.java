/*
 * Reads and writes the root element of a visualization XML document and holds its top-level
 * sections, one public field per section, each null until read or assigned. unmarshall walks the
 * reader event by event and picks up the Version attribute of the Root start tag to build a
 * version-aware reader wrapper. It hands each recognized child element to a new section object,
 * which parses itself from that wrapper. marshall writes Root with a Version attribute, then, in a
 * fixed order, each listed section field that is non-null, wrapped in its own element. dump prints
 * the tree through Helper's shared indent counter, and equals compares the listed section fields
 * pairwise.
 */
package com.torvevia.visualization;

import java.util.Objects;

import com.torvevia.visualization.common.internal.VisuVersion;
import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSessionDictionary;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinitionList;
import com.torvevia.visualization.feed.generated.XMLDataFeed;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigrations;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLScoringRules;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLSettings;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibraries;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlWriter;
import com.torvevia.visualization.xml.generated.XMLcvom;

/**
 * This is the mandatory root of every Visualization XML files.
 * This class encapsulates all the possible children elements of a given Visualization XML root element
 * Enables to initiate the unmarshall process from client code, with a valid XmlReader
 */
public class VisuXmlRoot
{
	
	/**
	 * Element name matched on read to find both the Root start tag, for its Version attribute, and
	 * the Root end tag that stops the read loop; it is also written as the outermost element.
	 */
	private static final String MAIN_ELEMENT = "Root";
	/**
	 * Matched only when the attribute has no prefix, because a prefixed name is joined as
	 * prefix:name before the comparison.
	 */
	private static final String VERSION_ATTR = "Version";
	
	/* Sections of the XML file */
	public XMLVisualizationLibraries m_MyVisualizationLibraries = null;
	/**
	 * As with the other section fields, null means the section was not present when read, and
	 * marshall skips a null section; unmarshall replaces a field with a fresh object each time its
	 * element is met, so a repeated element keeps only the last one.
	 */
	public XMLSettings m_Settings = null;
	public XMLDataFeed m_DataFeed = null;
	public XMLDataFeedDefinitionList m_DataFeedDefinitionList = null;
	public XMLDataDescriptor m_DataDescriptor = null;
	public XMLSessionDictionary m_SessionDictionary = null;
	public XMLDataAdapter m_DataAdapter = null;
	public XMLScoringRules m_ScoringRules = null;
	public XMLMigrations m_Migrations = null;
	public XMLcvom m_cvom = null;

	
	/**
	 * Leaves every section null; fill them by unmarshall or by direct assignment before calling
	 * marshall.
	 */
	public VisuXmlRoot()
	{
	}
	
/**
 * Unmarshall a XMLRoot object
 * @param xr a reader built over the root element of the file
 * @param p_CurrentVersion definition version (the one matching the current XML related code) 
 * @exception XmlException if the reader has some problem
 * 
 * The while internally reads the XML until the end of current element
 */
public void unmarshall(XmlReader xr, VisuVersion p_CurrentVersion) 
	throws XmlException
{
	// Starts with no serialized version, so a section read before a Version attribute is found, or
	// when Root has none, sees only the current version.
	XmlReaderVersion xmlReaderVersion = new XmlReaderVersion(xr, p_CurrentVersion, null);

	// Each pass advances the reader first, and the loop stops at the end of the document or at the
	// END_ELEMENT named Root. The null check on getName keeps unnamed events, such as text, from
	// ending the loop.
	while (xr.next() != XmlEventType.END_DOCUMENT && (xr.getEventType() != XmlEventType.END_ELEMENT || xr.getName() == null || !xr.getName().equals(MAIN_ELEMENT)) )
	{
		// get node name
		String sNode = xr.getName();

		// Version attribute - is in fact the read Version
		if (sNode != null && sNode.equals(MAIN_ELEMENT) && xr.getEventType() == XmlEventType.START_ELEMENT)
		{
			for (int i = 0; i < xr.getAttributeCount(); i++)
			{
				String prefixName = xr.getAttributePrefix(i);
				String attName = xr.getAttributeName(i);
				// Joins prefix and name with a colon only when both exist: a null prefix with name
				// Version gives Version, which matches, while prefix xsi with name type gives
				// xsi:type, which does not.
				String finalName = (prefixName != null ? prefixName : "") + (prefixName != null && attName != null ? ":" : "") + (attName != null ? attName : "");

				if (finalName.equals(VERSION_ATTR))
				{
					// Replaces the provisional wrapper; because the Root start tag comes before
					// its children, every section parsed afterwards gets both the serialized and
					// the current version.
					VisuVersion serializedVersion = new VisuVersion(xr.getAttributeValue(i));
					// We now can create the definitive version object
					xmlReaderVersion = new XmlReaderVersion(xr, p_CurrentVersion, serializedVersion);
				}
			}
		}

		/* Choose object regarding node name */
		if (sNode != null && sNode.equals("MyVisualizationLibraries"))
		{
			// allocate TMyVisualizationLibraries
			m_MyVisualizationLibraries = new XMLVisualizationLibraries();
			// The section reads through the wrapper, which was built over the same reader xr, so
			// the loop's next xr.next call continues from wherever the section stopped.
			m_MyVisualizationLibraries.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("Settings"))
		{
			// allocate TSettings
			m_Settings = new XMLSettings();
			m_Settings.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("DataFeed"))
		{
			// allocate TDataFeed
			m_DataFeed = new XMLDataFeed();
			m_DataFeed.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("DataFeedDefinitionList"))
		{
			// allocate TDataFeedDefinitionList
			m_DataFeedDefinitionList = new XMLDataFeedDefinitionList();
			m_DataFeedDefinitionList.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("DataDescriptor"))
		{
			// allocate TDataDescriptor
			m_DataDescriptor = new XMLDataDescriptor();
			m_DataDescriptor.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("SessionDictionary"))
		{
			// allocate TSessionDictionary
			m_SessionDictionary = new XMLSessionDictionary();
			m_SessionDictionary.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("DataAdapter"))
		{
			// allocate TDataAdapter
			m_DataAdapter = new XMLDataAdapter();
			m_DataAdapter.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("ScoringRules"))
		{
			// allocate TScoringRules
			m_ScoringRules = new XMLScoringRules();
			m_ScoringRules.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("Migrations"))
		{
			// allocate TMigrations
			m_Migrations = new XMLMigrations();
			m_Migrations.unmarshall(xmlReaderVersion);
		}
		else if (sNode != null && sNode.equals("cvom"))
		{
			// allocate Tcvom
			m_cvom = new XMLcvom();
			m_cvom.unmarshall(xmlReaderVersion);
		}
			
		// read next node
	}
}
	
public void dump()
{
	// Raising the shared indent before printing makes nested dumps print one level deeper; the
	// decrement at the end must stay paired with it, or later output stays shifted.
	Helper.indent ++;
	Helper.print("XMLRoot");
	
	if (m_MyVisualizationLibraries != null)
		m_MyVisualizationLibraries.dump();
	if (m_Settings != null)
		m_Settings.dump();
	if (m_DataFeed != null)
		m_DataFeed.dump();
	if (m_DataFeedDefinitionList != null)
		m_DataFeedDefinitionList.dump();
	if (m_DataDescriptor != null)
		m_DataDescriptor.dump();
	if (m_SessionDictionary != null)
		m_SessionDictionary.dump();
	if (m_DataAdapter != null)
		m_DataAdapter.dump();
	if (m_ScoringRules != null)
		m_ScoringRules.dump();
	if (m_cvom != null)
		m_cvom.dump();

	Helper.println("XMLRoot ");
	Helper.indent--;
}

//----------------------------------------------------------------------------------------------------------
// 						XML GENERATION
//----------------------------------------------------------------------------------------------------------

public void marshall(XmlWriter xw, VisuVersion p_CurrentVersion)
	throws XmlException
{
	xw.startDocument();

	// namespaces
	xw.declareNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

	// begin tag
	xw.startElement(MAIN_ELEMENT);

	// version attribute
	xw.attribute(null, VERSION_ATTR, p_CurrentVersion!=null?p_CurrentVersion.getXmlVersion():"1.0.0.0");

	// sections of XML file
		if (m_MyVisualizationLibraries != null)
		{
			// Each section writes only its content; the element name written around it must match
			// the name unmarshall dispatches on, or the section is ignored on read.
			xw.startElement("MyVisualizationLibraries");
			m_MyVisualizationLibraries.marshall(xw);
			xw.endElement("MyVisualizationLibraries");
		}
		if (m_Settings != null)
		{
			xw.startElement("Settings");
			m_Settings.marshall(xw);
			xw.endElement("Settings");
		}
		if (m_DataFeed != null)
		{
			xw.startElement("DataFeed");
			m_DataFeed.marshall(xw);
			xw.endElement("DataFeed");
		}
		if (m_DataFeedDefinitionList != null)
		{
			xw.startElement("DataFeedDefinitionList");
			m_DataFeedDefinitionList.marshall(xw);
			xw.endElement("DataFeedDefinitionList");
		}
		if (m_DataDescriptor != null)
		{
			xw.startElement("DataDescriptor");
			m_DataDescriptor.marshall(xw);
			xw.endElement("DataDescriptor");
		}
		if (m_SessionDictionary != null)
		{
			xw.startElement("SessionDictionary");
			m_SessionDictionary.marshall(xw);
			xw.endElement("SessionDictionary");
		}
		if (m_DataAdapter != null)
		{
			xw.startElement("DataAdapter");
			m_DataAdapter.marshall(xw);
			xw.endElement("DataAdapter");
		}
		if (m_ScoringRules != null)
		{
			xw.startElement("ScoringRules");
			m_ScoringRules.marshall(xw);
			xw.endElement("ScoringRules");
		}
		if (m_cvom != null)
		{
			xw.startElement("cvom");
			m_cvom.marshall(xw);
			xw.endElement("cvom");
		}

	// end tag
	xw.endElement(MAIN_ELEMENT);

	// Closes the document after the Root end tag written just above.
	xw.endDocument();
}

public boolean equals(Object p_Object) {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if(!(p_Object instanceof VisuXmlRoot)) {
        return false;
    }
    VisuXmlRoot obj = (VisuXmlRoot) p_Object;

    // Objects.equals treats two null sections as equal and otherwise calls the section's own
    // equals, so the result depends on how each section class defines equals.
    if(!Objects.equals(m_MyVisualizationLibraries, obj.m_MyVisualizationLibraries)) {
        return false;
    }
    
    if(!Objects.equals(m_Settings, obj.m_Settings)) {
        return false;
    }
    
    if(!Objects.equals(m_DataFeed, obj.m_DataFeed)) {
        return false;
    }
    
    if(!Objects.equals(m_DataFeedDefinitionList, obj.m_DataFeedDefinitionList)) {
        return false;
    }
    
    if(!Objects.equals(m_DataDescriptor, obj.m_DataDescriptor)) {
        return false;
    }
    
    if(!Objects.equals(m_SessionDictionary, obj.m_SessionDictionary)) {
        return false;
    }
    
    if(!Objects.equals(m_DataAdapter, obj.m_DataAdapter)) {
        return false;
    }
    
    if(!Objects.equals(m_ScoringRules, obj.m_ScoringRules)) {
        return false;
    }

    if(!Objects.equals(m_cvom, obj.m_cvom)) {
        return false;
    }

    // Reached only when every compared section pair matched.
    return true;
}

}
