/*
 * Identifies a totaller node by a group name, a group name path and an IGroupPath, and supports
 * copying, content comparison and XML persistence of those three fields. The copy constructor and
 * clone both route through copyTo. When loading, the serializer passes child objects to
 * createMember and text elements to readElement. When saving, either save overload wraps
 * saveContents in a start and end element.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class TotallerNodeID implements ITotallerNodeID, IClone, IXMLSerializable
{
	private IGroupPath groupPath = null;
	private String groupName = null;
	private String groupNamePath = null;
	private final static String elementName = "PriteRio.TotallerNodeID";
	private final static String groupPathElement = "GroupPath";
	private final static String groupNameElement = "GroupName";
	private final static String groupNamePathElement = "GroupNamePath";

	/**
	 * Deep-copies value, which must also implement IClone or the cast throws ClassCastException.
	 */
	public TotallerNodeID(ITotallerNodeID value)
	{
		((IClone)value).copyTo (this, true);
	}

	public TotallerNodeID()
	{

	}

	public Object clone(boolean deep)
	{
		TotallerNodeID totallerNodeID = new TotallerNodeID ();
		this.copyTo (totallerNodeID, deep);

		return totallerNodeID;
	}

	/**
	 * Strings are shared by reference. groupPath is cloned only for a deep copy of a non-null
	 * path; otherwise both objects share one path instance.
	 */
	public void copyTo(Object to, boolean deep)
	{
		if (to == null)
		{
			throw new NullPointerException ();
		}
		if (!(to instanceof ITotallerNodeID))
		{
			throw new ClassCastException ();
		}

		ITotallerNodeID cloneTo = (ITotallerNodeID)to;

		cloneTo.setGroupName (groupName);
		cloneTo.setGroupNamePath (groupNamePath);

		if (groupPath != null && deep)
			cloneTo.setGroupPath((IGroupPath)groupPath.clone(deep));
		else 
			cloneTo.setGroupPath(groupPath);
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getGroupNamePath()
	{
		return groupNamePath;
	}

	public IGroupPath getGroupPath()
	{
		return groupPath;
	}

	/**
	 * Returns false rather than throwing for null or a foreign type. Otherwise all three fields
	 * must match: the names by CloneUtil.equalStrings and the paths by CloneUtil.hasContent.
	 */
	public boolean hasContent(Object with)
	{
		if (with == null)
		{
			return false;
		}
		if (!(with instanceof ITotallerNodeID))
		{
			return false;
		}

		ITotallerNodeID hasContentWith = (ITotallerNodeID)with;

		if (!CloneUtil.equalStrings(groupName, hasContentWith.getGroupName()))
		{
			return false;
		}
		if (!CloneUtil.equalStrings(groupNamePath, hasContentWith.getGroupNamePath()))
		{
			return false;
		}
		if (!CloneUtil.hasContent((IClone)groupPath, (IClone)hasContentWith.getGroupPath()))
		{
			return false;
		}

		return true;
	}

	public void setGroupName(String value)
	{
		groupName = value;
	}

	public void setGroupNamePath(String value)
	{
		groupNamePath = value;
	}

	public void setGroupPath(IGroupPath value)
	{
		groupPath = value;
	}

	public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context, Map unknownElements, boolean[] isRefID)
	{
		// A factory object is created for every child element, but only one named GroupPath is
		// stored; others are returned without being kept.
		Object member = ClassFactory.createObject(attrs, context, isRefID);
		if (elementName.equals(groupPathElement))
			groupPath = (IGroupPath)member;

		return member;
	}

	public void readElement(String elementName, String elementValue, Attributes attrs, Map unknownElements)
	{
		if (elementName.equals (groupNameElement))
			groupName = elementValue;
		else if (elementName.equals (groupNamePathElement))
			groupNamePath = elementValue;
	}

	public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
	{
		// Header attributes come from the runtime class name, so a subclass reports its own class
		// while keeping this element name.
		xmlWriter.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(xmlWriter, context);
		xmlWriter.writeEndElement(elementName);
	}

	public void save(XMLWriter xmlWriter, String overrideElementName, XMLSerializationContext context) throws IOException
	{
		xmlWriter.writeStartObjectElement(overrideElementName, "2", (IXMLSerializable)this, context);
		saveContents(xmlWriter, context);
		xmlWriter.writeEndElement(overrideElementName);
	}

	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
	{
		// Writes GroupNamePath, then GroupName, then the GroupPath object, under the same names
		// that createMember and readElement match on.
		xmlWriter.writeTextElement(groupNamePathElement, groupNamePath, null);
		xmlWriter.writeTextElement(groupNameElement, groupName, null);
		xmlWriter.writeObjectElement((IXMLSerializable)groupPath, groupPathElement, context);
	}


	/**
	 * Nothing is done at element boundaries; every field is set in createMember or readElement.
	 */
	public void startElement(String name, Map t, Attributes attr)
	{

	}

	public void endElement(String elementName, Map unknownMap)
	{

	}



}
