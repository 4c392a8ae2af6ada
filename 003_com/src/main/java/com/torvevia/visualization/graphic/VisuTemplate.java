/*
 * Holds a template made of an id, a name, a template type, a version and a parsed graphic tree of
 * regions and properties. unmarshall reads a VisuTemplate element from an XmlReader, taking its
 * attributes first and then parsing each Graphic child through a version-aware reader, and
 * marshall writes the same structure back. isInTemplate searches the region tree, nested regions
 * included, for a region and optionally one of its properties by id. copy deep-copies the region
 * tree, and merge adds the regions and properties of another template that this one lacks, working
 * on a copy of them.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.internal.VisuVersion;
import com.torvevia.visualization.common.internal.VisuVersionManager;
import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLProperty;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLRegion;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;

public class VisuTemplate implements Cloneable
{
	private static final String VISU_TEMPLATE_ELT = "VisuTemplate";
	private static final String GRAPHIC_ELT = "Graphic";
	private static final String ID_ATT = "Id";
	private static final String NAME_ATT = "Name";
	private static final String TYPE_ATT = "Type";
	private static final String VERSION_ATTR = "Version";


	private XMLGraphic xmlGraphic_;
	private VisuTemplateType type_;
	private String id_;
	private String name_;

	/**
	 * Filled from the Version attribute, or defaulted by processAttribute, before any Graphic
	 * child is parsed, because that parse hands it to the version-aware reader.
	 */
	private VisuVersion version_;

	VisuTemplate()
	{

	}

	VisuTemplate(String id, String name, VisuVersion version, VisuTemplateType type, XMLGraphic xg)
	{
		this.xmlGraphic_ = xg;
		type_ = type;
		id_ = id;
		name_ = name;
		version_ = version;
	}

	public String getId()
	{
		return id_;
	}

	public String getName()
	{
		return name_;
	}

	public VisuTemplateType getType()
	{
		return type_;
	}

	/**
	 * Returns false without reading further if the first event is not the start of a VisuTemplate
	 * element; any XmlException is rethrown as an internal exception.
	 */
	public boolean unmarshall(XmlReader reader)
	{
		boolean result = true;
		try
		{
				reader.next();
				if (reader.getEventType() == XmlEventType.START_ELEMENT && reader.getName() != null
						&& reader.getName().equals(VISU_TEMPLATE_ELT))
				{
					processAttribute(reader);
				}
				else
				{
					result = false;
				}
			// Reads until the end of the document or the closing VisuTemplate tag; if several
			// Graphic elements appear, each one parsed replaces the graphic kept from the one
			// before.
			while (result)
			{
				if (reader.next() == XmlEventType.END_DOCUMENT)
					break;
				if (reader.getEventType() == XmlEventType.END_ELEMENT && reader.getName() != null
						&& reader.getName().equals(VISU_TEMPLATE_ELT))
					break;
				String sNode = reader.getName();
				if (sNode != null && sNode.equals(GRAPHIC_ELT))
				{
					VisuVersionManager vvm = new VisuVersionManager("0.0");
					// The wrapping reader is given both the manager's current version and this
					// template's version, which processAttribute has already set.
					XmlReaderVersion xrv = new XmlReaderVersion(reader, vvm.getCurrentVersion(), version_);
					this.xmlGraphic_ = new XMLGraphic();
					xmlGraphic_.unmarshall(xrv);
				}
			}
		}
		catch (XmlException e)
		{
			throw new VisualizationInternalException(e);
		}

		return result;
	}
	private void processAttribute(XmlReader reader) throws XmlException
	{
		for (int i=0; i<reader.getAttributeCount(); i++)
		{
			String prefixName = reader.getAttributePrefix(i);
			String attName = reader.getAttributeName(i);

			// Builds prefix:name, so only unprefixed attributes match the names below: prefix null
			// with name Id gives "Id", but prefix v gives "v:Id", which is skipped like any
			// unknown attribute.
			String finalName = ((prefixName != null) ? prefixName : "")
				+ (((prefixName != null && attName != null) ? ":" : "")) + ((attName != null) ? attName : "");
			if (finalName.equals(ID_ATT))
			{
				id_ = reader.getAttributeValue(i);
			}
			else if (finalName.equals(NAME_ATT))
			{
				name_ = reader.getAttributeValue(i);
			}
			else if (finalName.equals(TYPE_ATT))
			{
				// An unknown type label makes fromString throw, which ends the whole unmarshall.
				type_ = VisuTemplateType.fromString(reader.getAttributeValue(i));
			}
			else if (finalName.equals(VERSION_ATTR))
			{
				version_ = new VisuVersion(reader.getAttributeValue(i));
			}
		}
		if (version_ == null)
		{
		    // Template without version attribute: version will be 1.0
			version_ = new VisuVersion("1.0.0.0");
		}
	}

	/**
	 * Writes each attribute only when it is set and the Graphic element only when a graphic
	 * exists, the same structure unmarshall reads back.
	 */
	public void marshall(XmlWriter xw)
	{
		try
		{
			xw.startElement(VISU_TEMPLATE_ELT);
			if (id_ != null)
			    xw.attribute(null, ID_ATT, id_);
			if (name_ != null)
			    xw.attribute(null, NAME_ATT, name_);
			if (type_ != null)
			    xw.attribute(null, TYPE_ATT, type_.toString());
			if (version_ != null)
			    xw.attribute(null, VERSION_ATTR, version_.getXmlVersion());
			if (xmlGraphic_ != null)
			{
				xw.startElement(GRAPHIC_ELT);
				xmlGraphic_.marshall(xw);
				xw.endElement(GRAPHIC_ELT);
			}

			xw.endElement(VISU_TEMPLATE_ELT);
		}
		catch (XmlException e)
		{
			throw new VisualizationInternalException(e);
		}
	}

	XMLGraphic getXmlGraphic()
	{
		return this.xmlGraphic_;
	}

	public boolean isInTemplate(String regionId, String propertyId)
	{
		boolean result = false;
		// Returns true only if a region with this id exists anywhere in the tree and has a
		// property with this id among its properties or their nested properties.
		if (regionId == null || propertyId == null)
		{
			return false;
		}
		else
		{
			XMLRegion xr = getRegion(regionId, xmlGraphic_.m_list_Region);
            if (xr != null)
            {
                XMLProperty xp = getProperty(propertyId, xr.m_list_Property);
                if (xp != null)
                {
                    result = true;
                }
            }
			return result;
		}
	}

    public boolean isInTemplate(String regionId)
    {
        boolean result = false;
        if (regionId == null)
        {
            return false;
        }
        else
        {
        	// At least the region is present in the template, then we consider that there is
        	// at least one property according to the template has been set
            XMLRegion xr = getRegion(regionId, xmlGraphic_.m_list_Region);
            // A region found in the tree still counts only when its visibility is not -1; a match
            // with -1 gives false.
            if (xr != null && xr.m_a_Visibility != -1)
            {
                result = true;
            }
            return result;
        }
    }


	/**
	 * Depth-first search: each region is checked, then its nested regions, and the loop stops at
	 * the first match, so with duplicate ids the first one met in that order wins.
	 */
	private XMLRegion getRegion(String regionId, ArrayList list)
	{
		if (list == null)
			return null;
		XMLRegion result = null;
		Iterator iter = list.iterator();
		while (result == null && iter.hasNext())
		{
			XMLRegion xr = (XMLRegion)iter.next();
			if (xr.m_a_Id.equals(regionId))
			{
				result = xr;
			}
			else
			{
				result = getRegion(regionId, xr.m_list_Region);
			}
		}
		return result;
	}

	/**
	 * Same depth-first search as getRegion, applied to properties and their nested property lists.
	 */
	private XMLProperty getProperty(String propertyId, ArrayList list)
	{
		if (list == null)
			return null;
		XMLProperty result = null;
		Iterator iter = list.iterator();
		while (result == null && iter.hasNext())
		{
			XMLProperty xp = (XMLProperty)iter.next();
			if (xp.m_a_Id.equals(propertyId))
			{
				result = xp;
			}
			else
			{
				result = getProperty(propertyId, xp.m_list_Property);
			}
		}
		return result;
	}

	// Bring the vt visuTemplate into "this"
	// vt becomes part of this
	public void merge(VisuTemplate vt)
	{
		// Work on a copy of vt
		XMLGraphic xg = vt.copy("", "").getXmlGraphic();
		// Each top-level region of the copy is merged by id into this template's top-level list
		// only; for a region already present only its direct properties are merged, not its nested
		// regions. Since the regions come from a copy, vt is left unchanged and shares no region
		// objects with this template.
		for (int i = 0; i < xg.m_list_Region.size(); i++)
		{
			XMLRegion xr = (XMLRegion)xg.m_list_Region.get(i);
			mergeRegion(xmlGraphic_.m_list_Region, xr);
		}
	}

	private void mergeRegion(ArrayList regions, XMLRegion xr)
	{
		boolean find = false;
		// A region with a matching id receives the incoming properties; if none matches, the whole
		// incoming region is appended.
		for (int i = 0; i < regions.size() && !find; i++)
		{
			XMLRegion xrMaster = (XMLRegion)regions.get(i);
			if (xrMaster.m_a_Id.equals(xr.m_a_Id))
			{
				find = true;
				mergeProperties(xrMaster, xr);
			}
		}
		if (!find)
		{
			copyRegion(regions, xr);
		}
	}

	private void copyRegion(ArrayList regions, XMLRegion xr)
	{
		regions.add(xr);
	}

	private void mergeProperties(XMLRegion xrMaster, XMLRegion xr)
	{
		boolean find = false;
		for (int i = 0; i < xr.m_list_Property.size() && !find; i++)
		{
			XMLProperty xp = (XMLProperty)xr.m_list_Property.get(i);
			mergeProperties(xrMaster.m_list_Property, xp);
		}
	}

	/**
	 * Adds the property only if no property with the same id is already in the list, so on a clash
	 * this template's property is kept and the incoming one is dropped.
	 */
	private void mergeProperties(ArrayList properties, XMLProperty xp)
	{
		boolean find = false;
		for (int i = 0; i < properties.size() && !find; i++)
		{
			XMLProperty xptmp = (XMLProperty)properties.get(i);
			if (xptmp.m_a_Id.equals(xp.m_a_Id))
			{
				find = true;
			}
		}
		if (!find)
		{
			properties.add(xp);
		}
	}
	// Makes a copy of this VisuTemplate with the given id and name
	public VisuTemplate copy(String id, String name)
	{
		// Copies only id and global value of the graphic plus its regions; the version and
		// type objects are shared with the new template.
		XMLGraphic xg = new XMLGraphic();
		// Only the id and global value of the graphic are carried over, then each region is copied
		// recursively, so edits to the copy's regions do not reach this template.
		xg.m_a_Id = xmlGraphic_.m_a_Id;
		xg.m_GlobalValue = xmlGraphic_.m_GlobalValue;
		for (int i = 0; i < xmlGraphic_.m_list_Region.size(); i++)
		{
			XMLRegion xr = (XMLRegion)xmlGraphic_.m_list_Region.get(i);
			xg.m_list_Region.add(copyRegion(xr));
		}
		return new VisuTemplate(id, name, version_, type_, xg);
	}

	// Return a copy of a XMLRegion including its properties
	private XMLRegion copyRegion(XMLRegion xr)
	{
		// Only the listed fields, direct properties and nested regions are copied.
		XMLRegion result = new XMLRegion();
		result.m_a_Id = xr.m_a_Id;
		result.m_a_Index = xr.m_a_Index;
		result.m_a_Type = xr.m_a_Type;
		result.m_a_Visibility = xr.m_a_Visibility;
		for (int i = 0; i < xr.m_list_Property.size(); i++)
		{
			XMLProperty xp = (XMLProperty)xr.m_list_Property.get(i);
			result.m_list_Property.add(copyProperty(xp));
		}
		for (int i = 0; i < xr.m_list_Region.size(); i++)
		{
			XMLRegion sub = (XMLRegion)xr.m_list_Region.get(i);
			result.m_list_Region.add(copyRegion(sub));
		}
		return result;
	}
	private XMLProperty copyProperty(XMLProperty xp)
	{
		// Carries over only the id, type and value of the property.
		XMLProperty result = new XMLProperty();
		result.m_a_Id = xp.m_a_Id;
		result.m_a_Type = xp.m_a_Type;
		result.m_Value = xp.m_Value;
		return result;
	}

	public VisuVersion getVersion()
	{
		return version_;
	}
}
