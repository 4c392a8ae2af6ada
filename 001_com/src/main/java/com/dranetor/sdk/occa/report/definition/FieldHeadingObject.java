package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * In addition to the members of TextObject, FieldHeadingObject has a FieldObjectName
 * property that identifies the object of the field object that this field heading object represents.
 */
public class FieldHeadingObject extends TextObject implements IFieldHeadingObject, IClone
{
	/**
	 * Creates a copy of the given field heading object.
	 */
	public FieldHeadingObject(final IFieldHeadingObject fieldHeadingObj)
	{
		// This constructor does not call setKind; the kind comes only from the copied source.
		fieldHeadingObj.copyTo(this, true);
	}

	/**
	 * Creates an empty field heading object.
	 */
	public FieldHeadingObject()
	{
		setKind(ReportObjectKind.fieldHeading);
	}

	/**
	 * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	@Override
	public Object clone(final boolean deep)
	{
		FieldHeadingObject copy = new FieldHeadingObject();
		copyTo(copy, deep);
		return copy;
	}
	/**
	 * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object, boolean)
	 */
	@Override
	public void copyTo(final Object targetObj, final boolean deep)
	{
		// The superclass copy runs first and performs its own checks, so the type check here only
		// adds the field-heading requirement.
		super.copyTo(targetObj, deep);
		if (!(targetObj instanceof IFieldHeadingObject))
		{
			throw new ClassCastException();
		}

		IFieldHeadingObject theTargetObj = (IFieldHeadingObject)targetObj;

		// copy fields
		theTargetObj.setFieldObjectName(fieldObjectName);
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldHeadingObject#getFieldObjectName()
	 */
	@Override
	public String getFieldObjectName()
	{
		return this.fieldObjectName;
	}
	private String fieldObjectName = null;

	/**
	 * Returns whether otherObj has the same content as this object.
	 */
	@Override
	public boolean hasContent(final Object otherObj)
	{
		if (otherObj == null)
		{
			return false;
		}
		if (!(otherObj instanceof IFieldHeadingObject))
		{
			return false;
		}

		IFieldHeadingObject theOtherObj = (IFieldHeadingObject)otherObj;
		if (!super.hasContent(theOtherObj))
		{
			return false;
		}

		// compare fields
		if (!CloneUtil.equalStringsIgnoreCase(this.fieldObjectName, theOtherObj.getFieldObjectName()))
		{
			return false;
		}

		return true;
	}

	/**
	 * @see com.dranetor.xml.serialization.IXMLSerializable#readElement(String, String, Attributes, Map)
	 */
	@Override
	public void readElement(final String name, final String value, final Attributes attributes, final Map nsOverrides)
	{
		super.readElement(name, value, attributes, nsOverrides);
		// The superclass reads its own elements first; this only picks up FieldObjectName.
		if (name.equals("FieldObjectName"))
		{
			this.fieldObjectName = value;
		}
	}

	/**
	 * Save this object to the XML stream.
	 */
	@Override
	public void save(XMLWriter targetStream, XMLSerializationContext context) throws IOException
	{
		targetStream.writeStartElement("PriteRio.FieldHeadingObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

		// save the contents into the stream
		saveContents(targetStream, context);

		// end this XML node
		targetStream.writeEndElement("PriteRio.FieldHeadingObject");
	}

	/**
	 * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
	 */
	@Override
	public void saveContents(XMLWriter targetStream, XMLSerializationContext context) throws IOException
	{
		super.saveContents(targetStream, context);
		targetStream.writeTextElement("FieldObjectName", this.fieldObjectName, null);
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldHeadingObject#setFieldObjectName(String)
	 */
	@Override
	public void setFieldObjectName(final String fieldObjectName)
	{
		controllableMixin.makeChange(new IChange()
        {
			@Override
            public void run()
			{
				FieldHeadingObject.this.fieldObjectName = fieldObjectName;
			}
		});
	}
}
