/*
 * Drives parsing of an XML rowset made of a Schema container and a data container. startElement
 * creates each container by reflection and keeps it, and every other element's start and end goes
 * to whichever containers already exist. Children receive this object as their helper, so rows
 * read column names and counts through it. Afterwards callers read rows, column names and types,
 * and parse turns attribute strings into typed values, using the constructor's time zone for
 * dates. reset drops both containers for reuse, and save writes them under an xml root.
 */
package com.dranetor.sdk.occa.report.data;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.TimeZone;

import org.xml.sax.Attributes;

final class ADOXMLSerializationHelper
extends ADOXMLSerializableBase
{


	/**
	 * Set when a Schema element starts and cleared by reset; the column methods throw
	 * NullPointerException while it is null.
	 */
	private ADOXMLSchema schema = null;


	/**
	 * Set when a data element starts and cleared by reset; getRowCount treats null as zero rows.
	 */
	private ADOXMLData data = null;


	private static final ILogger logger = LoggerManager.getLogger(ADOXMLSerializableBase.class);

	private static final String ID_ATTRIBUTE = "ID";
	private static final String ROWSET_SCHEMA_VALUE = "RowsetSchema";
	/**
	 * Stays null when the constructor receives a null name, and is then passed to
	 * XMLConverter.getDate as null.
	 */
	private TimeZone timeZone = null;


	public ADOXMLSerializationHelper(String timeZoneName)
	{
		if (timeZoneName != null)
		{
			// TimeZone.getTimeZone falls back to GMT for an id it does not recognise rather than
			// failing.
			this.timeZone = TimeZone.getTimeZone(timeZoneName);
		}
	}


	public String columnName(int index)
	{
		if (this.schema == null)
		{
			throw new NullPointerException();
		}
		else
		{
			return this.schema.columnName(index);
		}
	}


	public String columnType(int index)
	{
		if (this.schema == null)
		{
			throw new NullPointerException();
		}
		else
		{
			return this.schema.columnType(index);
		}
	}


	/**
	 * Maps the XML element name to a class name through XMLConverter, builds the class with its
	 * no-argument constructor, and hands it the helper when it is an IADOXMLSerializable. The
	 * result is null when the class name is null, and also when a missing resource, a missing
	 * class, or a failed or forbidden instantiation is caught; those errors are only logged at
	 * info level.
	 */
	public static Object createADOXMLObject(String objectName, IADOXMLSerializable helper)
	{
		Object object = null;
		String className = XMLConverter.getClassNameFromXML(objectName);

		if (className != null)
		{
			try
			{
				object = Class.forName(className).newInstance();

				if (object != null && object instanceof IADOXMLSerializable)
				{
					((IADOXMLSerializable)object).setHelper(helper);
				}
			}
			catch (MissingResourceException mre)
			{
				if (logger.isInfoEnabled())
				{
					logger.info(mre);
				}
			}
			catch (InstantiationException ie)
			{
				if (logger.isInfoEnabled())
				{
					logger.info(ie);
				}
			}
			catch (IllegalAccessException iae)
			{
				if (logger.isInfoEnabled())
				{
					logger.info(iae);
				}
			}
			catch (ClassNotFoundException cnfe)
			{
				if (logger.isInfoEnabled())
				{
					logger.info(cnfe);
				}
			}
		}
		return object;
	}


	@Override
	public Object createMember(String elementName, Attributes rawAttributes, XMLSerializationContext serializationContext, Map parentAttributesMap, boolean[] isRef)
	{
		// Only Schema and data create anything. The result is cast to ADOXMLSchema or ADOXMLData,
		// so the name mapping must resolve to those classes or a ClassCastException follows.
		Object member = null;

		if (isContainerElement(elementName))
		{
			member = createADOXMLObject(elementName, this);

			if (member != null)
			{
				if (elementName.equals("Schema"))
				{
					this.schema = (ADOXMLSchema)member;
				}
				else if (elementName.equals("data"))
				{
					this.data = (ADOXMLData)member;
				}
			}
		}
		return member;
	}


	@Override
	public void endElement(String name, Map parentAttributesMap)
	{
		// Container ends are not forwarded; any other non-empty end goes to both schema and data
		// when they exist.
		if (!isContainerElement(name) && name != null && name.length() > 0)
		{
			if (this.schema != null)
			{
				this.schema.endElement(name, parentAttributesMap);
			}

			if (this.data != null)
			{
				this.data.endElement(name, parentAttributesMap);
			}
		}
	}


	/**
	 * Builds year-month-dayThour:minute:second.millis without zero padding, reading fields in the
	 * JVM default zone rather than the zone given to the constructor. Calendar fields 1, 2, 5, 11,
	 * 12, 13 and 14 are year, zero-based month (hence the +1), day of month, hour of day, minute,
	 * second and millisecond. For example, 9:07:03.045 on day 5 of the third month gives
	 * -3-5T9:7:3.45 after the year.
	 */
	public static String formatDateTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		TimeZone defaultZone = TimeZone.getDefault();
		calendar.setTimeZone(defaultZone);
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(1));
		buffer.append('-');
		buffer.append(calendar.get(2) + 1);
		buffer.append('-');
		buffer.append(calendar.get(5));
		buffer.append('T');
		buffer.append(calendar.get(11));
		buffer.append(':');
		buffer.append(calendar.get(12));
		buffer.append(':');
		buffer.append(calendar.get(13));
		buffer.append('.');
		buffer.append(calendar.get(14));
		return buffer.toString();
	}


	/**
	 * Passes through the schema's -1 when no ElementType has been read.
	 */
	public int getColumnCount()
	{
		if (this.schema == null)
		{
			throw new NullPointerException();
		}
		else
		{
			return this.schema.getColumnCount();
		}
	}


	/**
	 * Requires a data element to have been read. The index goes straight to ADOXMLData.get, and an
	 * entry that is not a row raises ClassCastException.
	 */
	public ADOXMLRow getRow(int index)
	{
		Object row = this.data.get(index);

		if (row instanceof ADOXMLRow)
		{
			return (ADOXMLRow)row;
		}
		else
		{
			throw new ClassCastException();
		}
	}


	public int getRowCount()
	{
		if (this.data == null)
		{
			return 0;
		}
		return this.data.size();
	}


	public ADOXMLElementType getSchemaDef()
	{
		if (this.schema == null)
		{
			throw new NullPointerException();
		}
		else
		{
			return this.schema.getElementType();
		}
	}


	/**
	 * Each call returns a new Properties holding ID=RowsetSchema, so a caller's changes do not
	 * affect later calls.
	 */
	public static Properties getSchemaXMLAttributes()
	{
		Properties properties = new Properties();
		properties.setProperty("ID", "RowsetSchema");
		return properties;
	}

	/**
	 * Matching is exact and case-sensitive; a null name throws NullPointerException.
	 */
	static boolean isContainerElement(String name)
	{
		if (name.equals("Schema"))
		{
			return true;
		}
		if (name.equals("data"))
		{
			return true;
		}
		return false;
	}


	/**
	 * Maps a schema type name to the Java class used for its values; for example ui4 gives Long,
	 * r8 gives Number and bin.hex gives ByteArray. Unknown names give null, and a null name
	 * throws.
	 */
	public static Class nameToObjectType(String name)
	{
		if (name == null)
		{
			throw new NullPointerException();
		}
		else if (name.equals("int") || name.equals("i1") || name.equals("ui1") || name.equals("i2") || name.equals("ui2")
				|| name.equals("i4"))
		{
			return Integer.class;
		}
		else if (name.equals("ui4"))
		{
			return Long.class;
		}
		else if (name.equals("float") || name.equals("r4"))
		{
			return Double.class;
		}
		else if (name.equals("number") || name.equals("r8") || name.equals("i8") || name.equals("ui8"))
		{
			return Number.class;
		}
		else if (name.equals("boolean"))
		{
			return Boolean.class;
		}
		else if (name.equals("dateTime"))
		{
			return Calendar.class;
		}
		else if (name.equals("string"))
		{
			return String.class;
		}
		else if (name.equals("bin.hex"))
		{
			return ByteArray.class;
		}
		return null;
	}


	/**
	 * Converts one attribute string according to its schema type name. Unknown types return null
	 * and a null type throws. Parse failures surface as NumberFormatException from the wrapper
	 * parsers: i1 with 200 fails because a byte holds -128 to 127, while ui1 with 200 yields the
	 * Short 200.
	 */
	public Object parse(String type, String value)
	{
		Object result = null;

		if (type == null)
		{
			throw new NullPointerException();
		}

		if (type.equals("i1"))
		{
			result = new Byte(Byte.parseByte(value));
		}
		else if (type.equals("boolean"))
		{
			result = XMLConverter.getBoolean(value);
		}
		else if (type.equals("dateTime"))
		{
			// Dates are read in the zone chosen at construction, which may be null.
			result = XMLConverter.getDate(value, this.timeZone);
		}
		else if (type.equals("string"))
		{
			result = value;
		}
		else if (type.equals("ui1") || type.equals("i2"))
		{
			result = new Short(Short.parseShort(value));
		}
		else if (type.equals("int") || type.equals("ui2") || type.equals("i4"))
		{
			result = XMLConverter.getInteger(value);
		}
		else if (type.equals("ui4") || type.equals("i8"))
		{
			result = new Long(Long.parseLong(value));
		}
		else if (type.equals("number") || type.equals("float") || type.equals("r4") || type.equals("r8")
				|| type.equals("ui8"))
		{
			result = XMLConverter.getDouble(value);
		}
		else if (type.equals("bin.hex"))
		{
			// The hex text fills the new ByteArray through fromString.
			result = new ByteArray();
			((ByteArray)result).fromString(value);
		}
		return result;
	}

	@Override
	public void readElement(String elementName, String str, Attributes rawAttributes, Map parentAttributesMap)
	{
	}

	/**
	 * After reset, getRowCount returns 0 and the column methods throw until a new Schema element
	 * is read.
	 */
	public void reset()
	{
		this.schema = null;
		this.data = null;
	}

	/**
	 * Wraps the contents in an xml root whose header attributes are built for an empty class name.
	 */
	@Override
	public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
	{
		Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes("");
		writer.writeStartElement("xml", headerAttributes);
		this.saveContents(writer, serializationContext);
		writer.writeEndElement("xml");
	}

	@Override
	public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException
	{
		throw new InternalError();
	}


	/**
	 * The schema is written before the data, and a missing container is skipped.
	 */
	@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
	{
		if (this.schema != null)
		{
			this.schema.save(writer, serializationContext);
		}

		if (this.data != null)
		{
			this.data.save(writer, serializationContext);
		}
	}


	@Override
	public void startElement(String name, Map parentAttributesMap, Attributes rawAttributes)
	{
		// A container start creates and stores that container with null attributes; any other
		// start goes to every container that already exists.
		if (isContainerElement(name))
		{
			this.createMember(name, (Attributes)null, (XMLSerializationContext)null, parentAttributesMap, (boolean[])null);
		}
		else
		{
			if (this.schema != null)
			{
				this.schema.startElement(name, parentAttributesMap, rawAttributes);
			}

			if (this.data != null)
			{
				this.data.startElement(name, parentAttributesMap, rawAttributes);
			}
		}
	}
}
