package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Rowset holds a collection of information about a recordset, specifically the metadata and the record batches that make
 * up the recordset. */
public class Rowset implements IRowset, IXMLSerializable
{

	// Fields
	private IRowsetMetaData metaData = null;
	/**
	 * -1 means the total is not known yet; getIsTotalRecordKnown also treats Integer.MAX_VALUE as
	 * unknown, so either value marks an open-ended count.
	 */
	private int totalRecordCount = -1;
	private int batchSize = 100;
	private RecordBatches recordBatches = null;
	private boolean isRecordKeyConsecutive = true;
	private ADOXMLSerializationHelper helper = null; // for ADO XML
														// serialization support
	private ADOXMLElementType schemaDef = null; // for ADO XML serialization
												// support

	// ADO XML format constants
	static final String SCHEMA_PREFIX = "s:"; // this is the prefix that is
												// used for the SCHEMA tags
	static final String ELEMENT_TYPE_TAG = "ElementType";
	static final String ATTRIBUTE_TYPE_TAG = "AttributeType";
	static final String DATATYPE_TAG = "datatype";
	static final String SCHEMA_TAG = "Schema";
	static final String XML_TAG = "xml";

	// which record is the first record
	private int firstRecordKey = -1;

	public Rowset(IRowset rowset)
	{
		// Always a deep copy. A null argument throws NullPointerException.
		rowset.copyTo(this, true);
	}

	public Rowset()
	{
	}

	// Methods

	void buildRecordBatches()
	{
		if (helper == null)
			return; // nothing to do

		RecordBatches recordBatches = new RecordBatches();
		RecordBatch batch = null;
		int rowCount = 0, colCount = 0;
		colCount = helper.getColumnCount();

		// A column count of 0 still continues and gives records with no values; only a negative
		// count stops here.
		if (colCount < 0)
			return; // nothing to do

		rowCount = helper.getRowCount();
		String colTypes[] = new String[colCount];
		for (int col = 0; col < colCount; col++)
		{
			colTypes[col] = helper.columnType(col);
		}
		for (int row = 0; row < rowCount; row++)
		{
			ADOXMLRow adoRow = helper.getRow(row);
			if (adoRow instanceof ADOXMLRow)
			{
				// A new batch starts for the first row, or when a row carries more columns than
				// the schema declares. Rows with equal or fewer columns are appended to the
				// current batch.
				if (adoRow.getColumnCount() > colCount || batch == null)
				{
					int firstKey = adoRow.getFirstRecordKey();
					batch = new RecordBatch();
					batch.createCursor(CursorType.readOnly, 0);
					// A negative first key from the row, such as an unset -1, is clamped to 0, so
					// every batch built here starts at key 0 or higher.
					batch.setFirstRecordKey(Math.max(0, firstKey));
					recordBatches.add(batch);
				}

				batch.addRecord();
				Record record = batch.getRecord(batch.getRecordCount() - 1);
				// Only the schema's colCount columns are read, so extra columns in a row are
				// dropped. A null value is stored as null rather than parsed, which keeps the
				// record's column positions aligned.
				for (int col = 0; col < colCount; col++)
				{
					String strVal = adoRow.getValue(col);
					Object val = null;
					if (strVal != null)
					{
						val = helper.parse(colTypes[col], strVal);
					}
					record.add(val);
				}
			}
		}
		// This replaces any existing record batches, even when no rows were read.
		setRecordBatches(recordBatches);
	}

	/**
	 * Build schema definition from rowset meta data if rowset was created by a client app or trigger schema build if
	 * ADO XML data was loaded via loadFromXML()
	 */
	void buildSchema()
	{
		// A null helper means no ADO XML was loaded, so the schema has to come from the metadata.
		// With neither a helper nor metadata, schemaDef stays null and writeRowsetSchema writes
		// nothing.
		if (helper == null)
		{
			// Rowset was created on the client side, build schema definition
			// from rowset meta data
			if (metaData == null)
			{
				return;
			}

			schemaDef = new ADOXMLElementType();

			// retrieve all data fields
			Fields dataFields = metaData.getDataFields();
			int count = dataFields.size();
			for (int i = 0; i < count; i++)
			{
				// there's no definition of a long/short name yet
				IField field = dataFields.getField(i);

				if (field != null)
				{
					// The long name is used both as the column name and as its second name,
					// because fields have no separate short name.
					schemaDef.addNew(field.getLongName(Locale.getDefault()), field.getLongName(Locale.getDefault()), field.getLength(), field.getType().toVariantTypeString(), true);
				}
			}
		}
		else
		{
			// Rowset was generated from ADO XML data, simply use generated
			// schema
			schemaDef = helper.getSchemaDef();
		}
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	public Object clone(boolean deep)
	{
		Rowset rowset = new Rowset();
		copyTo(rowset, deep);
		return rowset;
	}

	/** Copy data from this object to destinationObj.
	 * @param destinationObj The destination object to which data from this one is being copied. Must be a IRowset.
	 * @param deep A flag indicating whether the copy should be a deep copy of this one.
	 * @throws NullPointerException when destinationObj is null.
	 * @throws ClassCastException When destinationObj is not of type IRowset. */
	public void copyTo(Object destinationObj, boolean deep)
	{
		if (destinationObj == null)
			throw new NullPointerException();
		if (destinationObj instanceof IRowset == false)
			throw new ClassCastException();

		IRowset copy = (IRowset) destinationObj;

		copy.setTotalRecordCount(totalRecordCount);
		copy.setIsRecordKeyConsecutive(isRecordKeyConsecutive);
		copy.setBatchSize(batchSize);
		copy.setFirstRecordKey(firstRecordKey);
		// A shallow copy, or a null source, shares the same metadata and batch references with the
		// destination.
		if (metaData != null && deep)
			copy.setMetaData((IRowsetMetaData) metaData.clone(deep));
		else
			copy.setMetaData(metaData);
		if (recordBatches != null && deep)
			copy.setRecordBatches((RecordBatches) recordBatches.clone(deep));
		else
			copy.setRecordBatches(recordBatches);
	}

	/** Called when parsing an XML document for a tag that must be deserialized into a child object. 
	 * The element name is passed as a parameter. The created object is kept as the metadata or the record batches
	 * of this rowset.
	 * @param elementName Name of the element corresponding to the child object.
	 * @param attributes Associated Sax Attributes.
	 * @param context XMLSerializationContext.
	 * @param enumeratedExtensionInfo A map containing the xml tag names of enumerated extension string values. 
	 * @param enumeratedBaseInfo Flags passed on to the class factory. 
	 * @return The newly instantiated member, or null if none could be created. */
	public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map enumeratedExtensionInfo, boolean[] enumeratedBaseInfo)
	{
		Object obj = ClassFactory.createObject(attributes, context, enumeratedBaseInfo);
		if (elementName.equals("MetaData"))
		{
			if (obj != null)
				metaData = (IRowsetMetaData) obj;
		}
		else if (elementName.equals("RecordBatches"))
		{
			if (obj != null)
				recordBatches = (RecordBatches) obj;
		}
		return obj;
	}

	/** Called when parsing an XML document for every element's end declaration. 
	 * The element name is passed as a parameter. 
	 * @param elName Element name.
	 * @param enumeratedExtensionInfo A map containing the xml tag names of enumerated extension string values. */
	public void endElement(String elName, Map enumeratedExtensionInfo)
	{
		if ((elName == null) || (elName.length() == 0))
			return;

		if (helper != null)
		{
			helper.endElement(elName, enumeratedExtensionInfo);
		}
		// Only the closing "xml" tag ends the ADO payload. Schema and batches are built after the
		// helper has seen that tag, so they include the last rows.
		if (elName.equals(XML_TAG)) // end of the ADO XML data
		{
			buildSchema();
			buildRecordBatches();
		}
		return;
	}

	ADOXMLSerializationHelper getHelper(String timezoneDesc)
	{
		if (helper == null)
		{
			helper = new ADOXMLSerializationHelper(timezoneDesc);
		}
		return helper;
	}

	/**
	 * @return The rowset's BatchSize property.
	 * @see com.dranetor.sdk.occa.report.data.IRowset#getBatchSize() */
	public int getBatchSize()
	{
		return batchSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#getFirstRecordKey()
	 */
	public int getFirstRecordKey()
	{
		return firstRecordKey;
	}

	/**
	 * @return the rowsets IsRecordKeyConsecutive property.
	 * @see com.dranetor.sdk.occa.report.data.IRowset#getIsRecordKeyConsecutive() */
	public boolean getIsRecordKeyConsecutive()
	{
		return isRecordKeyConsecutive;
	}

	/**
	 * Indicates whether rowset's TotalRecordCount property has been set. <CODE>True</CODE> if it has been set, else
	 * <CODE>false</CODE>.
	 * @return whether the rowset's TotalRecordCount is known.
	 * @see com.dranetor.sdk.occa.report.data.IRowset#getIsTotalRecordKnown() */
	public boolean getIsTotalRecordKnown()
	{
		// Both -1 and Integer.MAX_VALUE count as "not known".
		return (totalRecordCount != Integer.MAX_VALUE && totalRecordCount != -1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#getMetaData()
	 */
	public IRowsetMetaData getMetaData()
	{
		// This getter creates an empty metadata object on demand, so it never returns null, and
		// comparing two empty rowsets compares empty objects instead of nulls.
		if (metaData == null)
			metaData = new RowsetMetaData();
		return metaData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#getRecordBatches()
	 */
	public RecordBatches getRecordBatches()
	{
		if (recordBatches == null)
			recordBatches = new RecordBatches();
		return recordBatches;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#getTotalRecordCount()
	 */
	public int getTotalRecordCount()
	{
		return totalRecordCount;
	}

	Properties getNamespaceAttributes()
	{
		Properties attributes = new Properties();
		attributes.setProperty("xmlns:s", "uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882");
		attributes.setProperty("xmlns:dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");
		attributes.setProperty("xmlns:rs", "urn:schemas-microsoft-com:rowset");
		attributes.setProperty("xmlns:z", "#RowsetSchema");
		attributes.setProperty("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

		return attributes;
	}

	/**
	 * Returns the XML representation of the object (based on ADO XML schema)
	 * 
	 * @return ADO XML representation of this object
	 */
	public String getXMLData() throws java.io.IOException
	{
		ByteArrayOutputStream outStream = null;
		outStream = new ByteArrayOutputStream();
		// All records and fields are written, and the metadata element is left out because
		// writeToStream always passes false.
		writeToStream(outStream, 0, 0, -1, -1, true);

		// All done
		outStream.flush();

		// Converts the bytes with the platform default charset.
		return outStream.toString();
	}

	/**
	 * Compares the content of two rowset objects.
	 * 
	 * @param anObject Any object.
	 */
	public boolean hasContent(Object anObject)
	{
		if (anObject == null)
			return false;
		if (anObject instanceof IRowset == false)
			return false;
		IRowset r = (IRowset) anObject;
		if (totalRecordCount != r.getTotalRecordCount())
			return false;
		if (batchSize != r.getBatchSize())
			return false;
		if (isRecordKeyConsecutive != r.getIsRecordKeyConsecutive())
			return false;
		if (firstRecordKey != r.getFirstRecordKey())
			return false;
		// The getters are used instead of the fields so that a null member compares equal to an
		// empty one.
		if (!CloneUtil.hasContent(this.getMetaData(), r.getMetaData()))
			return false;
		if (!CloneUtil.hasContent(this.getRecordBatches(), r.getRecordBatches()))
			return false;
		return true;
	}

	/**
	 * Fill the rowset from a ADO XML data source
	 * 
	 * @param xmlSource xmlSource stream
	 * @throws FileNotFoundException if there is a problem getting the file.
	 * @throws SAXException if there is a problem parsing the XML data.
	 */
	public void loadFromXML(Object xmlSource) throws FileNotFoundException, IOException, SAXException
	{
		InputStream inStream;
		if (xmlSource instanceof InputStream == false)
			throw new ClassCastException();
		else
			inStream = (InputStream) xmlSource;

		// Instantiate parser
		XMLObjectSerializer xmlDeser = new XMLObjectSerializer();
		// The helper is reset so rows from an earlier load do not mix into this one.
		ADOXMLSerializationHelper helper = getHelper(null);
		helper.reset();
		ADOSAXParserHandler objHandler = new ADOSAXParserHandler(helper);
		xmlDeser.setHandler(objHandler);
		xmlDeser.load(inStream);
		// Schema comes first; the record batches are then built from the same helper state.
		buildSchema();
		buildRecordBatches();
		// This clears only the local variable. The field still holds the helper, so later
		// buildSchema calls keep using the ADO schema.
		helper = null;
		xmlDeser = null;
		objHandler = null;

	}

	/** Called when parsing an XML document that corresponds to a tag that must be deserialised into a property. The
	 * consuming object must explicitly create or access the property that should hold the deserialized element, and then
	 * deserialize the element contents into the property. The more complex children of collection or object must be
	 * handled in createMember().
	 * @param elementName Name of the element corresponding to the child object.
	 * @param elementValue The element value, in string form.
	 * @param attributes Associated Sax Attributes.
	 * @param enumeratedExtensionInfo A map containing the xml tag names of enumerated extension string values. */
	public void readElement(String elementName, String elementValue, Attributes attributes, Map enumeratedExtensionInfo)
	{
		if (elementName.equals("TotalRecordCount"))
			totalRecordCount = XMLConverter.getInt(elementValue);
		else if (elementName.equals("BatchSize"))
			batchSize = XMLConverter.getInt(elementValue);
		else if (elementName.equals("RecordKeyConsecutive"))
			isRecordKeyConsecutive = XMLConverter.getBooleanValue(elementValue);
		else if (elementName.equals("FirstRecordKey"))
			firstRecordKey = XMLConverter.getInt(elementValue);
	}

	/** Serializes the object to an XMLWriter.
	 * @param w The XMLWriter object to which the object must be serialized.
	 * @param context The current XMLSerialization context. */
	public void save(XMLWriter w, XMLSerializationContext context) throws java.io.IOException
	{
		w.writeStartElement("PriteRio.Rowset", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(w, context);
		w.writeEndElement("PriteRio.Rowset");
	}

	/** Saves object contents to an XMLWriter as a child object element, identified by name.
	 * @param w The XMLWriter object to which the object must be serialized.
	 * @param name The The name to be used as an element tag.
	 * @param context The current XMLSerialization context. */
	public void save(XMLWriter w, String name, XMLSerializationContext context) throws java.io.IOException
	{
		w.writeStartObjectElement(name, "2", this, context);
		saveContents(w, context);
		w.writeEndElement(name);
	}

	/**
	 * The order of the output matters for ADO XML: the schema, with the optional metadata, goes
	 * inside s:Schema, and that comes before rs:data, all wrapped in one xml element.
	 */
	void writeRowsetElement(XMLWriter outWriter, XMLSerializationContext context, boolean serializeMetaData) throws IOException
	{
		// Writing declaration tags
		outWriter.writeStartElement(XML_TAG, getNamespaceAttributes());

		// Write the schema definition tags
		outWriter.writeStartElement(SCHEMA_PREFIX + SCHEMA_TAG, ADOXMLSerializationHelper.getSchemaXMLAttributes());

		writeRowsetSchema(outWriter, context, SCHEMA_PREFIX);
		if (serializeMetaData)
			outWriter.writeObjectElement((IXMLSerializable) metaData, "MetaData", context);

		outWriter.writeEndElement(SCHEMA_PREFIX + SCHEMA_TAG);

		// Write the data tags
		outWriter.writeObjectElement(getRecordBatches(), "rs:data", context);

		// Close xml tag
		outWriter.writeEndElement(XML_TAG);
	}

	/** Saves the contents of object to an XMLWriter as an object's child. Called by save() methods.
	 * @param w The XMLWriter object to which the object must be serialized.
	 * @param context The XMLSerializationContext for this serialization operation. */
	public void saveContents(XMLWriter w, XMLSerializationContext context) throws java.io.IOException
	{
		// The ADO block is written first, then the scalar properties, which readElement reads back
		// by their tag names.
		writeRowsetElement(w, context, true);
		w.writeIntElement("TotalRecordCount", totalRecordCount, null);
		w.writeBooleanElement("RecordKeyConsecutive", isRecordKeyConsecutive, null);
		w.writeIntElement("BatchSize", batchSize, null);
		w.writeIntElement("FirstRecordKey", firstRecordKey, null);
	}

	/**
	 * Writes XML representation of the object (based on ADO XML schema) to the specified output target
	 * 
	 * @param targetStream destination where XML representation of the object must be written
	 */
	public void saveToXML(Object targetStream) throws java.io.IOException, ReportSDKException
	{
		writeToStream(targetStream, 0, 0, -1, -1, true);
	}

	void writeToStream(Object targetStream, int fromRecord, int fromField, int numberOfRecords, int numberOfFields, boolean serializeMetaData) throws IOException
	{

		// outputStream
		OutputStream outStream = (OutputStream) targetStream;
		// targetStream must be an OutputStream; any other type throws ClassCastException. The
		// record and field range arguments are not used.
		XMLWriter outWriter = new XMLWriter(outStream, new SaveOption());

		// Call writeRowsetElement
		writeRowsetElement(outWriter, new XMLSerializationContext(), false);

		// All done
		outWriter.flush();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#setBatchSize(int)
	 */
	public void setBatchSize(int newSize)
	{
		batchSize = newSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#setFirstRecordKey(int)
	 */
	public void setFirstRecordKey(int newRecordKey)
	{
		firstRecordKey = newRecordKey;
	}

	/**
	 * Set method for the property RecordKeyConsecutive.
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#setIsRecordKeyConsecutive(boolean) */
	public void setIsRecordKeyConsecutive(boolean isConsecutive)
	{
		isRecordKeyConsecutive = isConsecutive;
	}

	/**
	 * Set method for the property MetaData.
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#setMetaData(com.dranetor.sdk.occa.report.data.IRowsetMetaData) */
	public void setMetaData(IRowsetMetaData newMetaData)
	{
		metaData = newMetaData;
	}

	/**
	 * Set method for the property RecordBatches.
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#setRecordBatches(com.dranetor.sdk.occa.report.data.RecordBatches) */
	public void setRecordBatches(RecordBatches newRecordBatches)
	{
		recordBatches = newRecordBatches;
	}

	/**
	 * Set method for the property TotalRecordCount.
	 * 
	 * @see com.dranetor.sdk.occa.report.data.IRowset#setTotalRecordCount(int) */
	public void setTotalRecordCount(int newTotalRecordCount)
	{
		totalRecordCount = newTotalRecordCount;
	}

	/**
	 * Initialize the rowset with the specified XML ADO data source
	 * 
	 * @param xmlData XML ADO data source
	 */
	public void setXMLData(String xmlData) throws IOException
	{
		if (xmlData == null)
			throw new NullPointerException();

		// Get data as bytes
		byte xmlBytes[] = xmlData.getBytes();

		// Now set ByteInputStream
		ByteArrayInputStream input = new ByteArrayInputStream(xmlBytes);
		try
		{
			loadFromXML(input);
		}
		catch (SAXException ex)
		{
			// parse errors are reported as IOException
			throw (IOException) new IOException(ex.getMessage()).initCause(ex);
		}
		input = null;
		xmlBytes = null;
	}

	/** Called when the parsing an XML document element's declaration begins. The element name and the attributes are
	 * passed as parameters.
	 * @param elementName Element name.
	 * @param enumeratedExtensionInfo A map containing the xml tag names of enumerated extension string values.
	 * @param attributes The attributes of the element declaration. */
	public void startElement(String elementName, Map enumeratedExtensionInfo, Attributes attributes)
	{
		if ((elementName == null) || (elementName.length() == 0))
			return;
		String clientTimeZoneDesp = null;
		// The client time zone description only matters the first time, when getHelper creates the
		// helper; later calls reuse the existing one.
		if (enumeratedExtensionInfo.containsKey("CLIENT_TIMEZONE_DESP"))
		{
			clientTimeZoneDesp = (String) enumeratedExtensionInfo.get("CLIENT_TIMEZONE_DESP");
		}
		getHelper(clientTimeZoneDesp).startElement(elementName, enumeratedExtensionInfo, attributes); // needed to support loading
															// from ADO XML
															// data string
		return;
	}

	public void writeRowsetSchema(XMLWriter outWriter, XMLSerializationContext context, String sPrefix) throws java.io.IOException
	{
		int fieldCount;
		Properties props;

		// The schema is built lazily on the first write and then cached. Metadata changes after
		// that are not reflected unless schemaDef is rebuilt.
		if (schemaDef == null)
		{
			buildSchema();
		}

		if (schemaDef == null)
			return; // that means the rowset has no column.

		props = schemaDef.getXMLAttributes();
		outWriter.writeStartElement(sPrefix + ELEMENT_TYPE_TAG, props);

		fieldCount = schemaDef.size();

		for (int i = 0; i < fieldCount; i++)
		{
			// Write out the column properties
			props = schemaDef.getColumnXMLAttributes(i);
			outWriter.writeStartElement(sPrefix + ATTRIBUTE_TYPE_TAG, props);

			// Write out the field info for this field (this is the datatype)
			props = schemaDef.getDatatypeXMLAttributes(i);
			// Each column is written as AttributeType, with an empty datatype element nested
			// inside it.
			outWriter.writeStartElement(sPrefix + DATATYPE_TAG, props);
			outWriter.writeEndElement(sPrefix + DATATYPE_TAG);
			// Now close the column info for this column
			outWriter.writeEndElement(sPrefix + ATTRIBUTE_TYPE_TAG);
		}
		// Now close the entire schema
		outWriter.writeEndElement(sPrefix + ELEMENT_TYPE_TAG);
	}
}
