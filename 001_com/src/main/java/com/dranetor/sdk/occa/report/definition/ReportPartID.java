/*
 * Identifies a report part by a name and a data context, both empty strings by default, with
 * copying, content comparison, XML reading and writing, and controlled updates. The public setters
 * wrap each assignment in an IChange handed to the ControllableMixin, while readElement and the
 * ReportPartID copy constructor assign the fields directly. Saving writes Name and then
 * DataContext as text elements, and readElement accepts the same two element names.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportPartID implements IReportPartID, IClone, IXMLSerializable, IControllable
{


	private String name = new String();
	private String dataContext = new String();


	/* copy constructor */

	public ReportPartID(IReportPartID r)
	{
		// do an automatic deep clone
super();

		// The setters that copyTo calls need controllableMixin, and field initialization has
		// already set it by this point.
		r.copyTo(this,true);



	}


	/* default constructor */
	public ReportPartID()
	{


	}

			/**
			 * When the argument's static type is ReportPartID, overload resolution picks this
			 * constructor over the IReportPartID one; it assigns the two strings straight to the
			 * fields without the mixin and throws NullPointerException for null.
			 */
			public ReportPartID(ReportPartID  rpid)
			{
super();

	if(rpid != null)
	{
		name = rpid.getName();
		dataContext = rpid.getDataContext();
	}
	else
		throw new NullPointerException();


			}

		public Object clone (boolean deep)
		{
	ReportPartID cloneObj= new ReportPartID();


			copyTo(cloneObj, deep);
	return cloneObj;


		}


		public void copyTo(Object obj,boolean deep)
		{
	if (obj == null)
		throw new NullPointerException();
	if (!(obj instanceof IReportPartID))
		throw new ClassCastException();

	IReportPartID r = (IReportPartID) obj;

			// Both fields are Strings, so deep has no effect and the copy always shares the same
			// string references.
			r.setName(name);

			r.setDataContext(dataContext);

		}

	public Object createMember(String name, Attributes attr, XMLSerializationContext xmlSerializationContext, Map objectTable
, boolean[] isCollectionRef)
	{
		// No child element holds an object, so nothing is created while XML is read.
		return null;
	}

		public void endElement(String name, Map objectTable)
		{
		}


		public String getDataContext()
		{
	return dataContext;

		}


		public String getName()
		{
	return name;

		}

	public boolean hasContent(Object objIn)
	{
		if (objIn == null)
			return false;
		if (!(objIn instanceof IReportPartID))
			return false;
		IReportPartID obj = (IReportPartID) objIn;

		// compare string values

	if (!CloneUtil.equalStrings(name,obj.getName()))
		return false;

	// Content matches only when both strings match under CloneUtil.equalStrings; for example, two
	// IDs named A with different data contexts give false.
	if (!CloneUtil.equalStrings(dataContext,obj.getDataContext()))
		return false;


		return true;
	}


	public void readElement(String name, String value, Attributes attr, Map objectTable)
	{
		// Any other element name is ignored, and the field keeps its current value.
		if (name.equals("Name"))
		{
			this.name = value;
		}
		else if (name.equals("DataContext"))
		{
			this.dataContext = value;
		}
	}

		public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext)
			throws IOException
		{
	xmlWriter.writeStartElement("PriteRio.ReportPartID", XMLSerializationHelper
			.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
	saveContents(xmlWriter, xmlSerializationContext);
	xmlWriter.writeEndElement("PriteRio.ReportPartID");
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

	xmlWriter.writeTextElement("Name",name,null);

	xmlWriter.writeTextElement("DataContext",dataContext,null);

	}


	public void setDataContext(String dataContext)
	{
	final String l_dataContext = dataContext;
		// The new value reaches the field only when the mixin runs this IChange, never by a direct
		// write from the setter.
		controllableMixin.makeChange(new IChange(){
			public void run() {
		ReportPartID.this.dataContext = l_dataContext;
			}
		});


			 
		}

		public void setName(String name)
	{
		final String l_name = name;
		controllableMixin.makeChange(new IChange(){
			public void run() {
		ReportPartID.this.name = l_name;
			}
		});


			 
		}



	public void startElement(String name, Map objectTable, Attributes attr)
	{
	}


		//
		// implementation of IControllable and doControllerModification



			private final ControllableMixin controllableMixin=
				new ControllableMixin(this);

				public ControllableMixin getControllableMixin()
				{
			return controllableMixin;
				}

		public void doControllerModification(Object changeObject)
		{
	// isDirectlyControllable returns false, so with assertions enabled any call here fails with
	// AssertionError.
	assert isDirectlyControllable();
			// No actions


		}

		public boolean isDirectlyControllable()
		{
		return false;
		}

	//
	// member enumeration for an IMemberVisitor (no members to visit)

	public void enumerateMembers(IMemberVisitor visitor)
	{
	}



}
