/*
 * Holds the grid line options of a cross-tab as a list whose position is the key, read and written
 * through CrossTabGridLineType.value(). Copying is done entry by entry into the target's existing
 * list, so every copy path first makes sure the target already holds enough entries. When read
 * from XML, startElement empties the list and createMember appends each options element in
 * document order, so the saved order rebuilds the same index positions. saveContents writes the
 * entries back in list order inside an extra wrapper element.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Container for <code>CrossTabGridLineOptions</code>
 */
public class CrossTabGridLineFormattingInfo implements ICrossTabGridLineFormattingInfo, IXMLSerializable, IControllable
{
	private final ControllableMixin controllableMixin = new ControllableMixin(this);

	private static final String formattingInfoTag = "CrosstabGridLineFormattingInfo";
	private static final String optionsTag = "CrosstabGridLineOptions";

	/**
	 * The index of an entry is its grid line type, so entries must never be reordered or removed,
	 * or lookups by type return the wrong options.
	 */
	List<ICrossTabGridLineOptions> gridLineOptions = new ArrayList<ICrossTabGridLineOptions>();

	/**
	 * Creates a new instance of this class, and initializes it with default
	 * values.
	 */
	public CrossTabGridLineFormattingInfo()
	{
		// Pre-fills twenty default entries so that lookups and copyTo by index find an entry in
		// every slot of a new instance.
		for(int s = 0; s < 20; ++s)
		{
			CrossTabGridLineOptions newInfo = new CrossTabGridLineOptions();
			gridLineOptions.add(newInfo);
		}
	}

	/**
	 * Copy-constructor
	 * @param gridLineFormattingInfo information to copy
	 */
	public CrossTabGridLineFormattingInfo(CrossTabGridLineFormattingInfo gridLineFormattingInfo)
	{
		// A null source leaves the list empty rather than pre-filled.
		if (gridLineFormattingInfo == null)
		{
			return;
		}
		// Provide target entries for the copy.
		for(int s = 0; s < gridLineFormattingInfo.gridLineOptions.size(); ++s)
		{
			// copyTo overwrites existing target entries and never adds any, so one blank slot per
			// source entry must exist before it runs.
			gridLineOptions.add(new CrossTabGridLineOptions());
		}
		gridLineFormattingInfo.copyTo(this, true);
	}

	public ICrossTabGridLineOptions getGridLineOptionsByType(CrossTabGridLineType enumValue)
	{
		// A type whose value() is not below the list size makes List.get throw
		// IndexOutOfBoundsException.
		return gridLineOptions.get(enumValue.value());
	}

	public void setGridLineOptionsByType(CrossTabGridLineType enumValue, ICrossTabGridLineOptions newGLO)
	{
		// Stores the given object itself at the type's index, replacing the previous entry.
		gridLineOptions.set(enumValue.value(), newGLO);
	}

	public List<ICrossTabGridLineOptions> getGridLineOptionsList()
	{
		// Returns the live list, so changes made through it change this object.
		return gridLineOptions;
	}

	public Object clone(boolean isDeep)
	{
		// The new instance starts with twenty default entries, which copyTo then overwrites in
		// place.
		CrossTabGridLineFormattingInfo newInfo = new CrossTabGridLineFormattingInfo();
		copyTo(newInfo, isDeep);
		return newInfo;
	}

	public void copyTo(Object toObject, boolean isDeep)
	{
		if (toObject == null)
		{
			throw new NullPointerException();
		}
		else if(!(toObject instanceof ICrossTabGridLineFormattingInfo))
		{
			throw new ClassCastException();
		}
		List<ICrossTabGridLineOptions> togridLineOptions = ((ICrossTabGridLineFormattingInfo)toObject).
			getGridLineOptionsList();
		if (togridLineOptions == null)
		{
			throw new NullPointerException();
		}

		// Loops over this object's entry count and writes into the target entry at the same index,
		// so the target needs at least that many entries; any extra target entries keep their
		// values.
		int size = gridLineOptions.size();
		for (int index=0; index<size; ++index)
		{   // Do each copy.
			gridLineOptions.get(index).copyTo(togridLineOptions.get(index), isDeep);
		}

	}

	public boolean hasContent(Object withObject)
	{
		if (withObject == null)
		{
			return false;
		}

		if (withObject instanceof ICrossTabGridLineFormattingInfo == false)
		{
			return false;
		}

		List<ICrossTabGridLineOptions> withgridLineOptionsList = ((ICrossTabGridLineFormattingInfo)withObject).
			getGridLineOptionsList();

		if (withgridLineOptionsList == null)
		{
			return false;
		}
		else
		{
			int size = gridLineOptions.size();
			// Lists of different lengths do not match; otherwise every entry is compared.
			if (withgridLineOptionsList.size() != size)
			{
				return false;
			}
			for (int i=0; i<size; ++i)
			{   // Compare all array items.
				// Each pair is compared with the entry's own hasContent, so the result depends on
				// field values, not on entry identity.
				if (gridLineOptions.get(i).hasContent(withgridLineOptionsList.get(i)) == false)
				{
					return false;
				}
			}
		}

		return true;
	}

	public Object createMember(String id, Attributes attributes, XMLSerializationContext aContext,
		Map dtdVersions, boolean[] pbSDKVersion)
	{
		// Every child element is created, but only those tagged optionsTag are appended; other
		// results are returned without being stored.
		Object result = ClassFactory.createObject(attributes, aContext, pbSDKVersion);

		if (id.equals(optionsTag))
		{
			ICrossTabGridLineOptions newGLO = (ICrossTabGridLineOptions)result;
			gridLineOptions.add(newGLO);
		}

		return result;
	}

	public void startElement(String name, Map dtdVersions, Attributes attrs)
	{
		// Clearing here drops the twenty defaults from the constructor, so entries read afterwards
		// start at index zero.
		gridLineOptions.clear();
	}

	public void endElement(String id, Map dtdVersions)
	{
	}

	public void readElement(String readString, String value, Attributes attributes, Map dtdVersions)
	{
	}

	public void save(XMLWriter writer, XMLSerializationContext aContext) throws IOException
	{
		// Write out the object.
		String xmlClass = XMLConverter.getXMLFromClassName(getClass().getName());

		writer.writeStartElement(xmlClass, XMLSerializationHelper.getHeaderAttributes(xmlClass));

		saveContents(writer, aContext);

		writer.writeEndElement(xmlClass);
	}

	public void save(XMLWriter writer, String element, XMLSerializationContext aContext) throws IOException
	{
		writer.writeStartObjectElement(element, "2", this, aContext);
		saveContents(writer, aContext);
		writer.writeEndElement(element);
	}

	/**
	 * optionsTag used for each entry is the same tag createMember looks for when reading.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext aContext) throws IOException
	{
		// Write out the element name.
		writer.writeStartElement(formattingInfoTag, null);

		// Write out each of the individual options.
		int length = gridLineOptions.size();
		for(int s = 0; s < length; ++s)
		{
			writer.writeObjectElement((IXMLSerializable)gridLineOptions.get(s), optionsTag, aContext);
		}

		// Write out the element name close tag.
		writer.writeEndElement(formattingInfoTag);
	}

	public void doControllerModification(Object NewMember) throws ReportSDKException
	{
	}

	public ControllableMixin getControllableMixin()
	{
		return this.controllableMixin;
	}

	public boolean isDirectlyControllable()
	{
		// Reports false, and doControllerModification and enumerateMembers do nothing, so no entry
		// of the list is handed to a member visitor.
		return false;
	}

	public void enumerateMembers(IMemberVisitor actor)
	{
	}
}
