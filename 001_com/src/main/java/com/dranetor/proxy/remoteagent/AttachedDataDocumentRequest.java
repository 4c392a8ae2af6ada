/*
 * Holds what is needed to attach a data document, a UID property bag, the document bytes and
 * optional repository logon details, and moves them through XML. createMember routes each nested
 * element by name into one of the three fields. saveContents writes them back as UID, ObjectBytes
 * and RepositoryLogon after the base content. getUID and getByteStream create and store empty
 * values on first access, so a request filled through them also saves those values, while
 * getRepositoryLogon may return null.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class AttachedDataDocumentRequest extends RequestBase
{

	private PropertyBag uid = null;
	private IByteArray byteStream = null;
	private IRepositoryLogonInfo repositoryLogon = null;

	@Override
	public Object createMember(String elemName,
			Attributes attributes,
			XMLSerializationContext context,
			Map unknownObjectMap,
			boolean[] unknownObjectFlag)
	{
		Object object = ClassFactory.createObject(
			attributes, context, unknownObjectFlag);

		// Each cast requires ClassFactory to have built the matching type, or it throws
		// ClassCastException; a null result simply clears the field.
		if (elemName.equals("UID"))
		{
			this.uid = (PropertyBag) object;
		}
		else if (elemName.equals("ObjectBytes"))
		{
			this.byteStream = (IByteArray) object;
		}
		else if (elemName.equals("RepositoryLogon"))
		{
			this.repositoryLogon = (IRepositoryLogonInfo) object;
		}

		return object;
	}

	public IByteArray getByteStream()
	{
		if (this.byteStream == null)
		{
			// The empty array is stored, not just returned, so later calls and saveContents see
			// the same object.
			this.byteStream = new ByteArray(null);
		}
		return this.byteStream;
	}

	public IRepositoryLogonInfo getRepositoryLogon()
	{
		return this.repositoryLogon;
	}

	public PropertyBag getUID()
	{
		if (this.uid == null)
		{
			this.uid = new PropertyBag();
		}
		return this.uid;
	}

	@Override
	public void save(XMLWriter writer,
			XMLSerializationContext context) throws IOException
	{
		writer.writeStartElement("CrystalAnalysis.AttachedDataDocumentRequest",
			XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(
			this.getClass().getName())));
		this.saveContents(writer, context);
		writer.writeEndElement("CrystalAnalysis.AttachedDataDocumentRequest");
	}

	@Override
	public void save(XMLWriter writer,
			String elemName,
			XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement(elemName, "2",
			this, context);
		this.saveContents(writer, context);
		writer.writeEndElement(elemName);
	}

	@Override
	public void saveContents(XMLWriter writer,
			XMLSerializationContext context) throws IOException
	{
		super.saveContents(writer, context);
		// Fields are written as they stand rather than through the getters, so values never
		// created lazily are passed as null.
		writer.writeObjectElement(this.uid, "UID", context);
		writer.writeObjectElement(
			(IXMLSerializable)
			this.byteStream, "ObjectBytes", context);
		writer.writeObjectElement(
			(IXMLSerializable)
			this.repositoryLogon, "RepositoryLogon", context);
	}

	public void setByteStream(IByteArray byteStream)
	{
		this.byteStream = byteStream;
	}

	public void setRepositoryLogon(IRepositoryLogonInfo repositoryLogon)
	{
		this.repositoryLogon = repositoryLogon;
	}

	public void setUID(PropertyBag bag)
	{
		this.uid = bag;
	}
}
