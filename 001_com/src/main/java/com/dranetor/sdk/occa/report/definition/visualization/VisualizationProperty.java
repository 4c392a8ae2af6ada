package com.dranetor.sdk.occa.report.definition.visualization;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.ColorConverter;
import com.dranetor.sdk.occa.report.definition.FontColor;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a visualization property that can be set in a template on a "field".
 */
public class VisualizationProperty implements IClone, IXMLSerializable
{
	/* XML Tag Names */
	private static String REGION_ID_TAG = "RegionId";
	private static String PROPERTY_ID_TAG = "PropertyId";
	private static String VALUE_BOOLEAN_TAG = "ValueBoolean";
	private static String VALUE_COLOR_TAG = "ValueColor";
	private static String VALUE_DOUBLE_TAG = "ValueDouble";
	private static String VALUE_FONT_COLOR_TAG = "ValueFontColor";
	private static String VALUE_INT_TAG = "ValueInt";
	private static String VALUE_STRING_TAG = "ValueString";
	
	/**
	 * Setters keep regionId non-null, but readElement assigns it directly from XML.
	 */
	private String regionId;
	private String propertyId;
	private Object value;

	/**
	 * <p>
	 * Creates a new, empty VisualizationProperty.
	 * </p>
	 * 
	 * <p>
	 * The region ID must be a non-<CODE>null</CODE> <CODE>String</CODE>,
	 * but you can set the value to <CODE>null</CODE>.
	 * </p>
	 */
	public VisualizationProperty()
	{
		super();
	}
	
	/**
	 * Creates a new visualization property with the specified region ID, property
	 * type ID, and value.
	 * 
	 * @param regionId
	 *            The region ID. Must be a non-<CODE>null</CODE> <CODE>String</CODE>.
	 * @param propertyId
	 *            The property type ID.
	 * @param value
	 *            The value of the property. Can be <CODE>null</CODE>.
	 * @throws IllegalArgumentException
	 *            Thrown if regionId is <CODE>null</CODE> or value has an unsupported type.
	 */
	public VisualizationProperty(String regionId, String propertyId, Object value)
	{
		super();
		
		setRegionId(regionId);
		setPropertyId(propertyId);
		setValue(value);
	}

	/**
	 * Gets the region ID for this visualization property.
	 * 
	 * @return A <CODE>String</CODE> containing the region ID.
	 */
	public String getRegionId()
	{
		return regionId;
	}

	/**
	 * Sets the region ID for this visualization property.
	 * 
	 * @param value
	 *            The new region ID. Cannot be <CODE>null</CODE>.
	 * @throws IllegalArgumentException
	 *            Thrown if value is <CODE>null</CODE>.
	 */
	public void setRegionId(String value)
	{
		if (value == null)
			throw new IllegalArgumentException();
			
		regionId = value;
	}

	/**
	 * Gets the property type ID for this visualization property.
	 * 
	 * @return A <CODE>String</CODE> containing the property type ID.
	 */
	public String getPropertyId()
	{
		return propertyId;
	}

	/**
	 * Sets the property type ID for this visualization property.
	 * 
	 * @param value
	 *            The new property type ID.
	 */
	public void setPropertyId(String value)
	{
		propertyId = value;
	}

	/**
	 * Gets the value for this visualization property.
	 * 
	 * @return An <CODE>Object</CODE> containing the value of this visualization
	 *         property. This <CODE>Object</CODE> should be cast to its correct
	 *         type before use.
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Sets the value for this visualization property. Can be <CODE>null</CODE>.
	 * 
	 * @param newValue
	 *            The new value for this visualization property.
	 */
	public void setValue(Object newValue)
	{
		// The accepted types are exactly those that saveContents can write; anything else throws
		// IllegalArgumentException.
		if (newValue == null
			|| newValue instanceof Boolean 
			|| newValue instanceof Color 
			|| newValue instanceof Double 
			|| newValue instanceof FontColor 
			|| newValue instanceof Integer
			|| newValue instanceof String )
		{
			value = newValue;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	// IClone interface
	/**
	 * Creates a copy of this visualization property.
	 * 
	 * @return An <CODE>Object</CODE> containing the clone. Cast to
	 *         <CODE>VisualizationProperty</CODE> before use.
	 */
	public Object clone(boolean deep)
	{
		VisualizationProperty other = new VisualizationProperty();
		copyTo(other, deep);
		return other;
	}

	/**
	 * Copies the contents of this VisualizationProperty object to another.
	 * 
	 * @param other
	 *            The VisualizationProperty into which to copy the data.
	 * @param deep
	 *            Whether to do a deep copy (<CODE>true</CODE> or shallow copy (<CODE>false</CODE>).
	 */
	public void copyTo(Object other, boolean deep)
	{
		VisualizationProperty otherProperty = (VisualizationProperty) other;

		otherProperty.setRegionId(this.regionId);
		otherProperty.setPropertyId(this.propertyId);
		
		// On a deep copy only IClone values are cloned; all other values are shared with this
		// object.
		if (this.value instanceof IClone && deep)
			otherProperty.setValue(((IClone)this.value).clone(true));
		else
			otherProperty.setValue(this.value);
	}

	/**
	 * Checks whether this VisualizationProperty has the same content as another
	 * one.
	 * 
	 * @param o
	 *            The VisualizationProperty with which to compare this one.
	 * @return <CODE>true</CODE> If the contents are the same, <CODE>false</CODE>
	 *         otherwise.
	 */
	public boolean hasContent(Object o)
	{
		if (!(o instanceof VisualizationProperty))
			return false;
			
		VisualizationProperty other = (VisualizationProperty) o;
		
		if (!CloneUtil.equalStrings(this.regionId, other.regionId))
			return false;
		if (!CloneUtil.equalStrings(this.propertyId, other.propertyId))
			return false;

		// The kind of comparison depends only on this object's value type.
		if (this.value instanceof IClone)
		{
			// Value is IClone object, compare using content
			if (!CloneUtil.equalContent(this.value, other.value))
				return false;
		}
		else
		{
			// Value is non-IClone object, compare directly
			if (!CloneUtil.equalObjects(this.value, other.value))
				return false;
		}
		
		return true;
	}
	
	//IXMLSerializable
	public Object createMember(String tagName, Attributes attrs, XMLSerializationContext xmlContext,
			Map namesapceUriToPrefix, boolean[] p_handledFlag)
	{
		// An object is created for every member tag, but only the font color tag stores it as the
		// value.
		Object obj = ClassFactory.createObject(attrs, xmlContext, p_handledFlag);
		
		if ( tagName.equals(VALUE_FONT_COLOR_TAG) )
		{
			value = obj;
		}
		
		return obj;
	}

	public void endElement(String tagName, Map namespaceUriToPrefix)
	{
	}

	public void readElement(String tagName, String elemValue, Attributes attrs, Map namesapceUriToPrefix)
	{
	    if ( tagName.equals(REGION_ID_TAG) )
	    {
	        regionId = elemValue;
	    }
	    else if ( tagName.equals(PROPERTY_ID_TAG) )
	    {
	        propertyId = elemValue;
	    }
	    else if (tagName.equals(VALUE_BOOLEAN_TAG))
	    {
	        value = XMLConverter.getBoolean(elemValue);
	    }
	    else if ( tagName.equals(VALUE_COLOR_TAG) )
	    {
	        // Colors are written as an int through ColorConverter and read back through the same
	        // converter.
	        value = ColorConverter.toColor(XMLConverter.getInt(elemValue));
	    }
	    else if ( tagName.equals(VALUE_DOUBLE_TAG) )
	    {
	        value = XMLConverter.getDouble(elemValue);
	    }
	    else if ( tagName.equals(VALUE_INT_TAG) )
	    {
	        value = XMLConverter.getInteger(elemValue);
	    }
	    else if ( tagName.equals(VALUE_STRING_TAG) )
	    {
	        value = elemValue;
	    }
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		final String headerName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(headerName, SerializationHelper.getHeaderAttributes(headerName));
        saveContents(writer, context);
        writer.writeEndElement(headerName);
	}

	public void save(XMLWriter writer, String headerName, XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement(headerName, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(headerName);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		writer.writeTextElement(REGION_ID_TAG, regionId, null);
		writer.writeTextElement(PROPERTY_ID_TAG, propertyId, null);

		// Each value type is written under its own tag, and readElement picks the value type from
		// that tag.
		if (value instanceof Boolean)
		{
		    writer.writeBooleanElement(VALUE_BOOLEAN_TAG, ((Boolean)value).booleanValue(), null);
		}
		else if (value instanceof Color)
		{
		    writer.writeIntElement(VALUE_COLOR_TAG, ColorConverter.toInt((Color)value), null);
		}
		else if (value instanceof Double)
		{
		    writer.writeDoubleElement(VALUE_DOUBLE_TAG, ((Double)value).doubleValue(), null);
		}
		else if (value instanceof FontColor)
		{
		    writer.writeObjectElement((FontColor)value, VALUE_FONT_COLOR_TAG, context);
		}
		else if (value instanceof Integer)
		{
		    writer.writeIntElement(VALUE_INT_TAG, ((Integer)value).intValue(), null);
		}
		else if (value instanceof String)
		{
		    writer.writeTextElement(VALUE_STRING_TAG, (String)value, null);
		}
		else
		{
		    // A null value writes no value element, so reading it back leaves value null.
		    assert value == null;
		}
	}

	public void startElement(String tagName, Map namesapceUriToPrefix, Attributes attrs)
	{
	}
}
