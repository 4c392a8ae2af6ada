/*
 * Holds a report's summary metadata: title, subject, author, keywords, comments and a flag for
 * saving with a preview. It copies and compares this metadata and serializes it to and from XML.
 * Every setter wraps its assignment in an IChange handed to the ControllableMixin, so the mixin
 * decides when the field is actually assigned. readElement, by contrast, assigns fields directly
 * while XML is loaded. doControllerModification passes a replacement value through the mixin's
 * controller interface to the ReportClientDocument's modifySummaryInfo.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SummaryInfo
	implements
		ISummaryInfo,
		IXMLSerializable,
		IClone,
		IControllable
{
	
	public SummaryInfo()
	{
	}
	/**
	 * The source's copyTo calls this object's setters, so the copied values arrive through this
	 * instance's mixin rather than by direct assignment.
	 */
	public SummaryInfo(ISummaryInfo copyFromSummaryInfo)
	{
		copyFromSummaryInfo.copyTo(this, true);
	}
	
	/**
	 * The clone gets its own ControllableMixin from the field initializer; only the six values are
	 * carried over, through copyTo.
	 */
	public Object clone(boolean copyChildContent)
	{
		ISummaryInfo cloneObj = new SummaryInfo();
		copyTo(cloneObj, copyChildContent);
		return cloneObj;
	}
	
	/**
	 * Throws NullPointerException for null and ClassCastException for a target that is not an
	 * ISummaryInfo. Otherwise it copies the six values through the target's setters. When the
	 * target is a SummaryInfo, each value therefore goes through that target's makeChange;
	 * copyChildContent is never read.
	 */
	public void copyTo(Object objToCreate, boolean copyChildContent)
	{
		if (objToCreate == null)
		{
			throw new NullPointerException();
		}
		if (objToCreate instanceof ISummaryInfo == false)
		{
			throw new ClassCastException();
		}
		ISummaryInfo summaryInfoObj = (ISummaryInfo)objToCreate;
		summaryInfoObj.setIsSavingWithPreview(isSavingWithPreview);
		summaryInfoObj.setTitle(title);
		summaryInfoObj.setSubject(subject);
		summaryInfoObj.setAuthor(author);
		summaryInfoObj.setKeywords(keywords);
		summaryInfoObj.setComments(comments);
	}
	
	public String getAuthor()
	{
		return author;
	}
	
	public String getComments()
	{
		return comments;
	}
	
	public boolean getIsSavingWithPreview()
	{
		return isSavingWithPreview;
	}
	
	public String getKeywords()
	{
		return keywords;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * All five strings are compared ignoring case while the preview flag must match exactly:
	 * titles "Sales" and "SALES" count as equal, but true against false fails.
	 */
	public boolean hasContent(Object objToTestAgainst)
	{
		if (objToTestAgainst == null)
		{
			return false;
		}
		if (objToTestAgainst instanceof ISummaryInfo == false)
		{
			return false;
		}
		ISummaryInfo summaryInfoObj = (ISummaryInfo)objToTestAgainst;
		if (isSavingWithPreview != summaryInfoObj.getIsSavingWithPreview())
		{
			return false;
		}
		if (!CloneUtil.equalStringsIgnoreCase(title, summaryInfoObj.getTitle()))
		{
			return false;
		}
		if (!CloneUtil.equalStringsIgnoreCase(subject, summaryInfoObj.getSubject()))
		{
			return false;
		}
		if (!CloneUtil.equalStringsIgnoreCase(author, summaryInfoObj.getAuthor()))
		{
			return false;
		}
		if (!CloneUtil.equalStringsIgnoreCase(keywords, summaryInfoObj.getKeywords()))
		{
			return false;
		}
		if (!CloneUtil.equalStringsIgnoreCase(comments, summaryInfoObj.getComments()))
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns null because this type has no child objects to create; all values come through
	 * readElement.
	 */
	public Object createMember(
		String elementName,
		Attributes attribs,
		XMLSerializationContext context,
		Map constituents,
		boolean[] create)
	{
		return null;
	}
	/**
	 * Assigns fields directly instead of calling the setters, so loading from XML does not go
	 * through the ControllableMixin; unknown element names are ignored.
	 */
	public void readElement(
		String elementName,
		String elementData,
		Attributes attributes,
		Map constituents)
	{
		if (elementName.equals("Title"))
		{
			title = elementData;
		}
		else if (elementName.equals("Subject"))
		{
			subject = elementData;
		}
		else if (elementName.equals("Author"))
		{
			author = elementData;
		}
		else if (elementName.equals("Keywords"))
		{
			keywords = elementData;
		}
		else if (elementName.equals("Comments"))
		{
			comments = elementData;
		}
		else if (elementName.equals("IsSavingWithPreview"))
		{
			// The text form is parsed by XMLConverter.getBooleanValue, pairing with
			// writeBooleanElement in saveContents.
			isSavingWithPreview = XMLConverter.getBooleanValue(elementData);
		}
	}
	public void startElement(String elementName, Map constituents, Attributes attributes)
	{
	}
	public void endElement(String elementName, Map constituents)
	{
	}
	
	/**
	 * Writes a standalone root element whose header attributes come from a namespace derived from
	 * this class's name.
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		String namespace = XMLConverter.getXMLFromClassName(getClass().getName());
		
		writer.writeStartElement(
			"PriteRio.SummaryInfo",
			XMLSerializationHelper.getHeaderAttributes(namespace));
		
		saveContents(writer, context);
		
		writer.writeEndElement("PriteRio.SummaryInfo");
	}
	
	/**
	 * Used when this object is nested in another document; the caller chooses the element name.
	 */
	public void save(XMLWriter writer, String elementName, XMLSerializationContext serContext)
		throws IOException
	{
		writer.writeStartObjectElement(elementName, "2", this, serContext);
		saveContents(writer, serContext);
		writer.writeEndElement(elementName);
	}
	
	/**
	 * Writes the six values under the same element names readElement matches, so a saved object
	 * reads back with the same values.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext contest) throws IOException
	{
		writer.writeTextElement("Title", title, null);
		writer.writeTextElement("Subject", subject, null);
		writer.writeTextElement("Author", author, null);
		writer.writeTextElement("Keywords", keywords, null);
		writer.writeTextElement("Comments", comments, null);
		writer.writeBooleanElement("IsSavingWithPreview", isSavingWithPreview, null);
		
	}
	
	/**
	 * The assignment is deferred inside an IChange, so author changes only if and when the mixin
	 * runs it; the other setters follow this same pattern.
	 */
	public void setAuthor(final String author)
	{
		controllableMixin.makeChange(
			new IChange()
			{
				public void run()
				{
					
					// The qualified SummaryInfo.this is needed because the final parameter shadows
					// the field; without it the parameter would be assigned to itself.
					SummaryInfo.this.author = author;
				}
			});
	}
	
	public void setComments(final String comments)
	{
		controllableMixin.makeChange(
			new IChange()
			{
				public void run()
				{
					
					SummaryInfo.this.comments = comments;
				}
			});
	}
	
	public void setIsSavingWithPreview(final boolean isSavingWithPreview)
	{
		controllableMixin.makeChange(
			new IChange()
			{
				public void run()
				{
					
					SummaryInfo.this.isSavingWithPreview = isSavingWithPreview;
				}
			});
	}
	
	public void setKeywords(final String keywords)
	{
		controllableMixin.makeChange(
			new IChange()
			{
				public void run()
				{
					
					SummaryInfo.this.keywords = keywords;
				}
			});
	}
	
	public void setSubject(final String subject)
	{
		controllableMixin.makeChange(
			new IChange()
			{
				public void run()
				{
					
					SummaryInfo.this.subject = subject;
				}
			});
	}
	
	public void setTitle(final String title)
	{
		controllableMixin.makeChange(
			new IChange()
			{
				public void run()
				{
					
					SummaryInfo.this.title = title;
				}
			});
	}
	
	private String title = null;
	private String subject = null;
	private String author = null;
	private String keywords = null;
	private String comments = null;
	private boolean isSavingWithPreview = false;
	
	//IControllable implementation
	private final ControllableMixin controllableMixin = new ControllableMixin(this);
	
	/**
	 * Returns the same mixin for the whole life of the object, because the field is final.
	 */
	public ControllableMixin getControllableMixin()
	{
		return controllableMixin;
	}
	
	/**
	 * Casts newValue to ISummaryInfo, which throws ClassCastException for other types. It then
	 * reaches the document controller through the mixin's controller interface and asks that
	 * ReportClientDocument to apply the new summary. The assert is checked only when assertions
	 * are enabled, and isDirectlyControllable here always returns true.
	 */
	public void doControllerModification(Object newValue) throws ReportSDKException
	{
		//precondition: this object must be directly controllable.
		
		assert isDirectlyControllable();
		
		ISummaryInfo newSummaryInfo = (ISummaryInfo)newValue;
		IEROMControllerInterface controllerInterface =
			(IEROMControllerInterface)controllableMixin.getControllerInterface();
		ReportClientDocument document =
			(ReportClientDocument)controllerInterface.getReportDocumentController();
		document.modifySummaryInfo(newSummaryInfo);
	}
	
	public boolean isDirectlyControllable()
	{
		return true;
	}
	
	/**
	 * Has no child members, so the visitor is never called.
	 */
	public void enumerateMembers(IMemberVisitor visitor)
	{
		// no members for SummaryInfo.
	}

}
