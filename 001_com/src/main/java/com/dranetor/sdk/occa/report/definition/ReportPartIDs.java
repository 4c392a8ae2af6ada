/*
 * Ordered list of IReportPartID items that can be read from and written to XML, looked up by
 * position or by name, and given one shared data context. On load, ClassFactory builds each
 * ReportPartID element and the result is appended in document order. On save, each item is written
 * back under that same element name, so the order survives a round trip.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportPartIDs extends ReportSDKVector<IReportPartID> implements IClone, IXMLSerializable
{


	/* copy constructor */

	public ReportPartIDs(ReportPartIDs r)
	{
		// do an automatic deep clone
super();

		// Uses the copyTo inherited from ReportSDKVector, with deep set to true.
		r.copyTo(this,true);



	}


	/* default constructor */
	public ReportPartIDs()
	{


	}


public void completeDataContext(String dataContext)
{
	// Every item gets the same value through its own setDataContext, so for ReportPartID items
	// each change goes through that item's mixin.
	for(int i=0; i<size(); i++)
	{
	  get(i).setDataContext(dataContext);
	}

}


	public Object createMember(String name, Attributes attr, XMLSerializationContext xmlSerializationContext, Map objectTable
, boolean[] isCollectionRef)
	{
		Object obj = ClassFactory.createObject(attr, xmlSerializationContext, isCollectionRef);
		if (name.equals("ReportPartID") && (obj != null))
		{
			this.add((IReportPartID)obj);
		}
		return obj;
	}

		public void endElement(String name, Map objectTable)
		{
		}






		public IReportPartID getReportPartID(int index)
		{
	return this.get(index);


		}




		public IReportPartID getReportPartID(String name)
		{
	return getReportPartID(name,null);

		}


		// matches on the name only; the data context is not compared
		public IReportPartID getReportPartID(String name, String dataContext)
		{
	// A null name is treated as empty, so it matches an item whose name is the empty string.
	if(name == null)
		 name = "";
	if(dataContext == null)
		 dataContext = "";

	int count = size();

	for(int i=0; i<count; i++)
	{
	  IReportPartID colItem = this.getReportPartID(i);
	  
	  // A linear scan returns the first match; for example, with items named A, B, B, a search for
	  // B returns the item at index 1.
	  if(name.compareTo(colItem.getName()) == 0)
	  {
	  	 return colItem;
	  }
	}

	// A failed lookup throws instead of returning null, so callers must catch the exception or
	// know the name exists.
	throw new IndexOutOfBoundsException(); // NO MATCHING ITEM FOUND


		}


	/**
	 * The list has no text elements of its own, and items arrive only through createMember.
	 */
	public void readElement(String name, String value, Attributes attr, Map objectTable)
	{
	}

		public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext)
			throws IOException
		{
	xmlWriter.writeStartElement("PriteRio.ReportPartIDs", XMLSerializationHelper
			.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
	saveContents(xmlWriter, xmlSerializationContext);
	xmlWriter.writeEndElement("PriteRio.ReportPartIDs");
		}


		public void save(XMLWriter xmlWriter, String name, XMLSerializationContext xmlSerializationContext)
			throws IOException
		{
	xmlWriter.writeStartObjectElement(name,"2",this,xmlSerializationContext);
					saveContents(xmlWriter, xmlSerializationContext);
	xmlWriter.writeEndElement(name);
		}


		public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext)
			throws IOException
	{

			// Each item is cast to IXMLSerializable, and an item that does not implement it throws
			// ClassCastException.
			for (int index = 0; index < this.size(); index++)
			{
				((IXMLSerializable) this.get(index)).save(xmlWriter, "ReportPartID", xmlSerializationContext);
			}
	}


	public void startElement(String name, Map objectTable, Attributes attr)
	{
	}


}
