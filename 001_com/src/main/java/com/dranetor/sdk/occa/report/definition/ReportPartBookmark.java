/*
 * Holds a link to one report part: a report URI string plus an IReportPartID, with deep or shallow
 * copying, content comparison, XML reading and writing, and controlled updates. When XML is read,
 * readElement and createMember assign the fields directly, while the public setters pass each
 * assignment to the shared ControllableMixin as an IChange. getReportPartID creates the ID on
 * demand, so copy and comparison code never gets a null ID from either side, but saveContents and
 * enumerateMembers work on the raw field.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportPartBookmark implements IReportPartBookmark, IClone, IXMLSerializable, IControllable
{


	private String reportURI = null;
	private IReportPartID reportPartID = null;


	/* copy constructor */

	public ReportPartBookmark(IReportPartBookmark r)
	{
		// do an automatic deep clone
super();

		// Instance field initializers, including controllableMixin, run after super() and before
		// this line, so the setters that copyTo calls already have a mixin to work with.
		r.copyTo(this,true);



	}


	/* default constructor */
	public ReportPartBookmark()
	{


	}


		public Object clone (boolean deep)
		{
	ReportPartBookmark cloneObj= new ReportPartBookmark();


			copyTo(cloneObj, deep);
	return cloneObj;


		}


		public void copyTo(Object obj,boolean deep)
		{
	if (obj == null)
		throw new NullPointerException();
	if (!(obj instanceof IReportPartBookmark))
		throw new ClassCastException();

	IReportPartBookmark r = (IReportPartBookmark) obj;

			// The URI is a String, so deep and shallow copies both hand over the same reference.
			r.setReportURI(reportURI);

			if (deep)
			{
				// Both getReportPartID calls create an ID when none exists, so neither argument is
				// null here; the source ID's values go into the target's existing ID when
				// CloneUtil allows it, otherwise the target receives a clone.
				if (CloneUtil.canCopyTo(getReportPartID(), r.getReportPartID()))
				{
					getReportPartID().copyTo(r.getReportPartID(), deep);
				}
				else
				{
					r.setReportPartID((IReportPartID) getReportPartID().clone(deep));
				}
			}
			else
			{
				// A shallow copy makes both bookmarks hold one ID object, so a later change made
				// through either one is seen by both.
				r.setReportPartID(getReportPartID());
			}

		}

	public Object createMember(String name, Attributes attr, XMLSerializationContext xmlSerializationContext, Map objectTable
, boolean[] isCollectionRef)
	{
		// The object is returned even when it is not stored, so the caller still gets whatever
		// ClassFactory built for other element names.
		Object obj = ClassFactory.createObject(attr, xmlSerializationContext, isCollectionRef);
		if (name.equals("ReportPartID") && (obj != null))
		{
			reportPartID = (IReportPartID)obj;
		}
		return obj;
	}

		public void endElement(String name, Map objectTable)
		{
		}


		public IReportPartID getReportPartID()
		{
	if (reportPartID == null) {
	reportPartID = new ReportPartID();
	// The new ID is passed to propagateController before it is returned, and the field is assigned
	// directly rather than through setReportPartID and its IChange.
	controllableMixin.propagateController(reportPartID);

	}
	return reportPartID;


		}


		public String getReportURI()
		{
	return reportURI;

		}

	public boolean hasContent(Object objIn)
	{
		if (objIn == null)
			return false;
		if (!(objIn instanceof IReportPartBookmark))
			return false;
		// Strings are compared first; the ID check that follows calls getReportPartID on both
		// sides, which creates an empty ID on this object if it had none, so comparing can change
		// state.
		IReportPartBookmark obj = (IReportPartBookmark) objIn;

		// compare string values

	if (!CloneUtil.equalStrings(reportURI,obj.getReportURI()))
		return false;

		// compare object values

	if (!CloneUtil.hasContent(getReportPartID(), obj.getReportPartID()))
		return false;


		return true;
	}


	public void readElement(String name, String value, Attributes attr, Map objectTable)
	{
		if (name.equals("ReportURI"))
		{
			// Assigned directly rather than through setReportURI, so loading from XML produces no
			// IChange.
			this.reportURI = value;
		}
	}

		public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext)
			throws IOException
		{
	xmlWriter.writeStartElement("PriteRio.ReportPartBookmark", XMLSerializationHelper
			.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
	saveContents(xmlWriter, xmlSerializationContext);
	xmlWriter.writeEndElement("PriteRio.ReportPartBookmark");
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

	xmlWriter.writeTextElement("ReportURI",reportURI,null);

	// Writes the raw field, not getReportPartID(), so saving never creates an ID.
	xmlWriter.writeObjectElement((IXMLSerializable)reportPartID,"ReportPartID",xmlSerializationContext);

	}


	public void setReportPartID(IReportPartID reportPartID)
	{
	final IReportPartID l_reportPartID = reportPartID;
		// The field is assigned only inside this IChange's run(), which goes to makeChange, so
		// every public update of the ID passes through the mixin.
		controllableMixin.makeChange(new IChange(){
			public void run() {
		ReportPartBookmark.this.reportPartID = l_reportPartID;
			}
		});


			 
		}

		public void setReportURI(String reportURI)
	{
		final String l_reportURI = reportURI;
		controllableMixin.makeChange(new IChange(){
			public void run() {
		ReportPartBookmark.this.reportURI = l_reportURI;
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
	// isDirectlyControllable always returns false, so with assertions enabled any call to this
	// method throws AssertionError.
	assert isDirectlyControllable();
			// No actions


		}

		public boolean isDirectlyControllable()
		{
		return false;
		}

	//
	// member enumeration for an IMemberVisitor

	public void enumerateMembers(IMemberVisitor visitor)
	{
		// The visitor's return value replaces the field, so a visitor can swap the ID for another
		// object or clear it.
		reportPartID = visitor.visit(reportPartID,true);
	}



}
