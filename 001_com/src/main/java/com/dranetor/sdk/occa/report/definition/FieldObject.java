/*
 * Describes a report field object: on top of the ReportObject base it holds a data source name, a
 * field value type, a font color, a field format and an embedded content type. Copying, content
 * comparison, XML reading and writing, and visitor enumeration each call the base class first and
 * then handle these members. Setters submit their assignments to the inherited controllableMixin
 * as IChange objects, while XML reading and visitor replacement assign fields directly. The font
 * color and field format getters create defaults on demand. Setting the value type also adjusts
 * the field format through FieldHelper for a locale.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Specifies field objects to be displayed on the report.
 */
public class FieldObject extends ReportObject implements IFieldObject, IClone, IHasEmbeddedContentType
{
	/**
	 * Creates a copy of the given field object.
	 */
	public FieldObject(final IFieldObject fieldObj)
	{
		// this() runs first, so the default kind, width and height are set before the source's
		// deep copy overwrites them.
		this();
		fieldObj.copyTo(this, true);
	}

	/**
	 * Creates a field object with the default kind and size.
	 */
	public FieldObject()
	{
		// A fresh object gets the field kind and a default size of 1440 by 200; clone and the copy
		// constructor both start from these values.
		setKind(ReportObjectKind.field);
		setWidth(1440);
		setHeight(200);
	}

	/**
	 * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	@Override
	public Object clone(final boolean deep)
	{
		FieldObject copy = new FieldObject();
		copyTo(copy, deep);
		return copy;
	}
	/**
	 * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object, boolean)
	 */
	@Override
	public void copyTo(final Object targetObj, final boolean deep)
	{
		// super.copyTo writes the base members first. The check that follows requires the concrete
		// FieldObject class, not just IFieldObject, and runs only after those base members are
		// written.
		super.copyTo(targetObj, deep);
		if (!(targetObj instanceof FieldObject))
		{
			throw new ClassCastException();
		}

		// The data source is copied with setDataSourceName, which does nothing when the target
		// already holds an equal name.
		FieldObject theTargetObj = (FieldObject)targetObj;

		// copy fields
		theTargetObj.setDataSourceName(dataSourceName);
		// Goes through the one-argument setter, which uses the default locale and adjusts the
		// target's field format; the field format copy below comes afterward and replaces that
		// format with the source's.
		theTargetObj.setFieldValueType(fieldValueType);
		// Font color and field format follow one rule. With deep set and a non-null source, the
		// source is copied into the target's existing object when CloneUtil.canCopyTo allows it;
		// otherwise the target gets a deep clone. In every other case the reference is shared, or
		// null is passed. On a FieldObject target both getters create defaults on demand, so the
		// object checked here is never null.
		if (fontColor != null && deep)
		{
			if (CloneUtil.canCopyTo(fontColor, theTargetObj.getFontColor()))
			{
				fontColor.copyTo(theTargetObj.getFontColor(), deep);
			}
			else
			{
				theTargetObj.setFontColor((IFontColor)fontColor.clone(deep));
			}
		}
		else
		{
			theTargetObj.setFontColor(fontColor);
		}

		if (fieldFormat != null && deep)
		{
			if (CloneUtil.canCopyTo(fieldFormat, theTargetObj.getFieldFormat()))
			{
				fieldFormat.copyTo(theTargetObj.getFieldFormat(), true);
			}
			else
			{
				theTargetObj.setFieldFormat((IFieldFormat)fieldFormat.clone(deep));
			}
		}
		else
		{
			theTargetObj.setFieldFormat(fieldFormat);
		}

        // copy embedded content type
        theTargetObj.setEmbeddedContentType(this.embeddedContentType);
	}

	/**
	 * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
	 */
	@Override
	public Object createMember(final String name, final Attributes attributes, final XMLSerializationContext context, final Map nsOverrides, final boolean[] addedOverridesFlags)
	{
		// Only FontColor and FieldFormat create objects here; every other name goes to
		// ReportObject. Results are assigned directly, bypassing the setters and the mixin, and a
		// null result keeps the current value.
		Object member = null;
		if (name.equals("FontColor"))
		{
			member = ClassFactory.createObject(attributes, context, addedOverridesFlags);
			if (member != null) fontColor = (IFontColor)member;
		}
		else if (name.equals("FieldFormat"))
		{
			member = ClassFactory.createObject(attributes, context, addedOverridesFlags);
			if (member != null) fieldFormat = (IFieldFormat)member;
		}
		else
		{
			member = super.createMember(name, attributes, context, nsOverrides, addedOverridesFlags);
		}
		return member;
	}

	/**
	 * @see IXMLSerializable#endElement(String, Map)
	 */
	@Override
	public void endElement(String name, Map nsOverrides)
	{
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#getDataSource()
	 */
	@Override
	public String getDataSource()
	{
		// Reads the same field as getDataSourceName, so the two getters always agree.
		return this.dataSourceName;
	}
	private String dataSourceName = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#getDataSourceName()
	 */
	@Override
    public String getDataSourceName()
	{
		return this.dataSourceName;
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#getFieldFormat()
	 */
	@Override
	public IFieldFormat getFieldFormat()
	{
		// Created on first access and linked to the controller, so this getter never returns null;
		// getFontColor does the same for the font color.
		if (fieldFormat == null)
		{
			fieldFormat = new FieldFormat();
			controllableMixin.propagateController(fieldFormat);
		}
		return this.fieldFormat;
	}
	private IFieldFormat fieldFormat = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#getFieldValueType()
	 */
	@Override
	public FieldValueType getFieldValueType()
	{
		return fieldValueType;
	}
	/**
	 * Starts as unknownField; the setter rejects null, so it cannot become null that way.
	 */
	private FieldValueType fieldValueType = FieldValueType.unknownField;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#getFontColor()
	 */
	@Override
	public IFontColor getFontColor()
	{
		if (fontColor == null)
		{
			fontColor = new FontColor();
			controllableMixin.propagateController(fontColor);
		}
		return fontColor;
	}
	private IFontColor fontColor = null;

	/**
	 * @see IHasEmbeddedContentType#getEmbeddedContentType()
	 */
	@Override
    public EmbeddedContentType getEmbeddedContentType()
	{
		return this.embeddedContentType;
	}
	private EmbeddedContentType embeddedContentType = EmbeddedContentType.none;
    /**
     * Element name shared by readElement and saveContents, so the enum is read from the same
     * element it is written to.
     */
    private String embeddedContentTypeName = "EmbeddedContentType";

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
		if (!(otherObj instanceof FieldObject))
		{
			return false;
		}

		// As in copyTo, the concrete class is required; any other IFieldObject implementation is
		// reported as having different content.
		FieldObject theOtherObj = (FieldObject)otherObj;
		if (!super.hasContent(theOtherObj))
		{
			return false;
		}

		// compare fields
		if (fieldValueType != theOtherObj.getFieldValueType())
		{
			return false;
		}
		if (!CloneUtil.equalStrings(this.dataSourceName, theOtherObj.getDataSourceName()))
		{
			return false;
		}
		// Both sides go through getters, which create a default font color and field format when
		// missing. An unset member is therefore compared as a fresh default, and the comparison
		// may allocate on either object.
		if (!CloneUtil.hasContent(this.getFontColor(), theOtherObj.getFontColor()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(this.getFieldFormat(), theOtherObj.getFieldFormat()))
		{
			return false;
		}
        if (embeddedContentType != theOtherObj.getEmbeddedContentType())
        {
            return false;
        }

		return true;
	}

	/**
	 * @see IXMLSerializable#readElement(String, String, Attributes, Map)
	 */
	@Override
	public void readElement(final String name, final String value, final Attributes attributes, final Map nsOverrides)
	{
		super.readElement(name, value, attributes, nsOverrides);
		if (name.equals("DataSource"))
		{
			this.dataSourceName = value;
		}
		else if (name.equals("FieldValueType"))
		{
			// Text is parsed into the enum by from_string and assigned directly, after the base
			// class has already seen the same element.
			fieldValueType = FieldValueType.from_string(value);
		}
        else if (name.equals(embeddedContentTypeName))
        {
            embeddedContentType = EmbeddedContentType.from_string(value);
        }
	}

	/**
	 * Save this object to the XML stream.
	 */
	@Override
	public void save(XMLWriter targetStream, XMLSerializationContext context) throws IOException
	{
		targetStream.writeStartElement("PriteRio.FieldObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

		// save the contents into the stream
		saveContents(targetStream, context);

		// end this XML node
		targetStream.writeEndElement("PriteRio.FieldObject");
	}

	/**
	 * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
	 */
	@Override
	public void save(XMLWriter targetStream, String name, XMLSerializationContext context) throws IOException
	{
		targetStream.writeStartObjectElement(name, "2", this, context);

		// save the contents into the stream
		saveContents(targetStream, context);

		// end this XML node
		targetStream.writeEndElement(name);
	}

	/**
	 * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
	 */
	@Override
	public void saveContents(XMLWriter targetStream, XMLSerializationContext context) throws IOException
	{
		super.saveContents(targetStream, context);

		// Written after the base contents in the order DataSource, FieldValueType, FontColor,
		// FieldFormat, embedded content type. Fields are used rather than getters, so saving does
		// not create a default font color or field format.
		targetStream.writeTextElement("DataSource", getDataSourceName(), null);
		targetStream.writeEnumElement("FieldValueType", fieldValueType, null);
		targetStream.writeObjectElement((IXMLSerializable)this.fontColor, "FontColor", context);
		targetStream.writeObjectElement((IXMLSerializable)this.fieldFormat, "FieldFormat", context);
        targetStream.writeEnumElement(embeddedContentTypeName, embeddedContentType, null);
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#setDataSource(String)
	 */
	@Override
	public void setDataSource(final String dataSourceName)
	{
		controllableMixin.makeChange(new IChange()
        {
			@Override
            public void run()
			{
				FieldObject.this.dataSourceName = dataSourceName;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#setDataSourceName(java.lang.String)
	 */
    @Override
    public void setDataSourceName(final String dataSourceName)
	{
		// Returns early when the name is unchanged, so no IChange reaches the mixin; setDataSource
		// has no such check and always submits one.
		if (CloneUtil.equalStrings(this.dataSourceName, dataSourceName))
		{
			return;
		}
		controllableMixin.makeChange(new IChange()
        {
			@Override
            public void run()
			{
				FieldObject.this.dataSourceName = dataSourceName;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#setFieldFormat(IFieldFormat)
	 */
	@Override
	public void setFieldFormat(final IFieldFormat fieldFormat)
	{
		controllableMixin.makeChange(new IChange()
        {
			@Override
            public void run()
			{
				FieldObject.this.fieldFormat = fieldFormat;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#setFieldValueType(FieldValueType)
	 */
	@Override
	public void setFieldValueType(final FieldValueType fieldValueType)
	{
		// Uses the JVM's default locale for the field format adjustment.
		setFieldValueType(fieldValueType, Locale.getDefault());
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#setFieldValueType(FieldValueType, Locale)
	 */
	@Override
	public void setFieldValueType(final FieldValueType fieldValueType, final Locale reportLocale)
	{
		// Null is rejected before any change is submitted, so the field keeps an enum value.
		if (fieldValueType == null)
		{
			throw new IllegalArgumentException();
		}

		controllableMixin.makeChange(new IChange()
        {
			@Override
            public void run()
			{
				FieldObject.this.fieldValueType = fieldValueType;
				// The value type is stored first, then a field format is made if none exists, so
				// FieldHelper always has an object to update for the new type and locale.
				if (FieldObject.this.fieldFormat == null)
				{
					FieldObject.this.fieldFormat = new FieldFormat();
				}
				FieldHelper.updateFieldFormatWithFieldValueType(FieldObject.this.fieldFormat, fieldValueType, reportLocale);
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldObject#setFontColor(IFontColor)
	 */
	@Override
	public void setFontColor(final IFontColor fontColor)
	{
		controllableMixin.makeChange(new IChange()
        {
			@Override
            public void run()
			{
				FieldObject.this.fontColor = fontColor;
			}
		});
	}

    /**
     * @see IHasEmbeddedContentType#setEmbeddedContentType(EmbeddedContentType)
     */
    @Override
    public void setEmbeddedContentType(final EmbeddedContentType embeddedContentType)
    {
        // Null is rejected before submitting the change, keeping the field non-null like its none
        // default.
        if (embeddedContentType == null)
        {
            throw new IllegalArgumentException();
        }
        controllableMixin.makeChange(new IChange()
        {
            @Override
            public void run()
            {
                FieldObject.this.embeddedContentType = embeddedContentType;
            }
        });
    }

    /**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    @Override
    public void startElement(String name, Map nsOverrides, Attributes attributes)
    {
    }

	@Override
    public void enumerateMembers(IMemberVisitor v)
	{
		// Base members are visited first; the visitor's return values then replace the font color
		// and field format directly, without the setters.
		super.enumerateMembers(v);
		fontColor  = v.visit(fontColor, true);
		fieldFormat = v.visit(fieldFormat, true);
	}
}
