/*
 * Holds a rowset, made of field metadata, record batches and four counters, and converts it to and
 * from an XML document with separate schema and data sections. Loading goes through an
 * ADOXMLSerializationHelper in one of two ways. loadFromXML and setXMLData parse a stream with a
 * SAX handler, or startElement and endElement forward each tag to the helper when the rowset sits
 * inside the SDK's own XML. Once the helper has seen the whole document, buildSchemaDef takes its
 * schema and populateRecordBatches turns its text rows into typed records held in read-only
 * batches. Saving builds the schema from the field metadata when none is held, then writes
 * namespaces, schema, optional metadata and the batches.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SaveOption;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLObjectSerializer;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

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

public class Rowset implements IRowset, IXMLSerializable {
    private IRowsetMetaData metaData = null;
    /**
     * -1 is the default. getIsTotalRecordKnown treats both -1 and Integer.MAX_VALUE as "unknown".
     */
    private int totalRecordCount = -1;
    /**
     * Defaults to 100. It is written as BatchSize and read back by readElement, and it is copied
     * and compared along with the other counters.
     */
    private int batchSize = 100;
    private RecordBatches recordBatches = null;
    private boolean recordKeyConsecutive = true;
    /**
     * Created lazily by getHelper and then kept. It holds the parsed columns and rows between the
     * end of parsing and the call to populateRecordBatches.
     */
    private ADOXMLSerializationHelper helper = null;
    /**
     * A cached schema. writeRowsetSchema builds it on first use, and buildSchemaDef replaces it
     * each time a load finishes.
     */
    private ADOXMLElementType schemaDef = null;
    /**
     * The prefix joined to the tag constants below when writeRowsetSchema is called with it, as
     * writeDocument does.
     */
    static final String namespacePrefix = "s:";
    static final String elementTypeTag = "ElementType";
    static final String attributeTypeTag = "AttributeType";
    static final String datatypeTag = "datatype";
    static final String schemaTag = "Schema";
    static final String xmlTag = "xml";
    /**
     * Defaults to -1. It is copied, compared and serialized like the other counters.
     */
    private int firstRecordKey = -1;

    /**
     * Copy constructor that deep-copies the counters, metadata and batches from any IRowset.
     */
    public Rowset(IRowset defaultValue) {
        defaultValue.copyTo(this, true);
    }

    public Rowset() {
    }

    /**
     * Does nothing when there is no helper or when the helper reports a negative column count.
     * Otherwise it reads each column's type once. For every row it adds a record holding one value
     * per schema column, each parsed from text by that column's type. At the end it replaces
     * recordBatches with the new set, which is empty when there are no rows.
     */
    void populateRecordBatches() {
        if (this.helper == null) {
        } else {
            RecordBatches batches = new RecordBatches();
            RecordBatch batch = null;
            int colCount = this.helper.getColumnCount();
            if (colCount < 0) {
            } else {
                int rowCount = this.helper.getRowCount();
                String[] typeDefs = new String[colCount];

                int rowIx;
                // rowIx serves as the column index in this first loop and as the row index in the
                // next.
                for(rowIx = 0; rowIx < colCount; ++rowIx) {
                    typeDefs[rowIx] = this.helper.columnType(rowIx);
                }

                for(rowIx = 0; rowIx < rowCount; ++rowIx) {
                    ADOXMLRow row = this.helper.getRow(rowIx);
                    // Entries that are not ADOXMLRow are skipped, and that includes null, because
                    // instanceof is false for null.
                    if (!(row instanceof ADOXMLRow)) {
                    } else {
                        // a row with more columns than the schema starts a new batch
                        if (row.getColumnCount() > colCount || batch == null) {
                            // A negative first key is clamped to 0. For example, a row reporting
                            // -1 starts a batch whose first record key is 0.
                            int startKey = row.getFirstRecordKey();
                            batch = new RecordBatch();
                            batch.createCursor(CursorType.readOnly, 0);
                            batch.setFirstRecordKey(Math.max(0, startKey));
                            batches.add(batch);
                        }

                        // An empty record is appended and then fetched back at index count-1 so
                        // the column values can be added to it in order.
                        batch.addEmptyRecord();
                        Record record = batch.getRecord(batch.getRecordCount() - 1);

                        for(int colIx = 0; colIx < colCount; ++colIx) {
                            String text = row.getValue(colIx);
                            Object cvt = null;
                            // Missing text stays null instead of being parsed, so the record still
                            // gets one entry per column.
                            if (text != null) {
                                cvt = this.helper.parse(typeDefs[colIx], text);
                            }

                            record.add(cvt);
                        }
                    }
                }

                this.setRecordBatches(batches);
            }
        }
    }

    /**
     * The helper's schema takes precedence. With no helper and no metadata, schemaDef keeps
     * whatever it held before. Otherwise it builds one column per non-null field, using the
     * field's long name in the JVM's default locale as both names, so the output depends on that
     * locale.
     */
    void buildSchemaDef() {
        if (this.helper == null) {
            if (this.metaData == null) {
                return;
            } else {
                this.schemaDef = new ADOXMLElementType();
                Fields dFields = this.metaData.getDataFields();
                int fieldCount = dFields.size();

                for(int i = 0; i < fieldCount; ++i) {
                    IField field = dFields.getField(i);
                    if (field != null) {
                        this.schemaDef.addNew(field.getLongName(Locale.getDefault()), field.getLongName(Locale.getDefault()), field.getLength(), field.getType().toVariantTypeString(), true);
                    }
                }

            }
        } else {
            this.schemaDef = this.helper.getSchemaDef();
        }
    }

    /**
     * A new Rowset filled through copyTo. The helper and cached schema are not carried over, so
     * the clone rebuilds its schema from metadata when it is written.
     */
    public Object clone(boolean copyReferencedObject) {
        Rowset newClone = new Rowset();
        this.copyTo(newClone, copyReferencedObject);
        return newClone;
    }

    /**
     * A null target throws NullPointerException, and a target that is not an IRowset throws
     * ClassCastException. When copyReferencedObject is false, or a referenced object is null, the
     * same metadata and batch references are shared with the target.
     */
    public void copyTo(Object other, boolean copyReferencedObject) {
        if (other == null) {
            throw new NullPointerException();
        } else if (!(other instanceof IRowset)) {
            throw new ClassCastException();
        } else {
            IRowset otherRowset = (IRowset)other;
            otherRowset.setTotalRecordCount(this.totalRecordCount);
            otherRowset.setIsRecordKeyConsecutive(this.recordKeyConsecutive);
            otherRowset.setBatchSize(this.batchSize);
            otherRowset.setFirstRecordKey(this.firstRecordKey);
            if (this.metaData != null && copyReferencedObject) {
                otherRowset.setMetaData((IRowsetMetaData)this.metaData.clone(copyReferencedObject));
            } else {
                otherRowset.setMetaData(this.metaData);
            }

            if (this.recordBatches != null && copyReferencedObject) {
                otherRowset.setRecordBatches((RecordBatches)this.recordBatches.clone(copyReferencedObject));
            } else {
                otherRowset.setRecordBatches(this.recordBatches);
            }

        }
    }

    /**
     * The cast throws ClassCastException if the factory builds an unexpected type for "MetaData"
     * or "RecordBatches". The created object is returned in every case.
     */
    public Object createMember(String localName, Attributes attributes, XMLSerializationContext context, Map objReferenceMap, boolean[] isObjRef) {
        Object obj = ClassFactory.createObject(attributes, context, isObjRef);
        if (localName.equals("MetaData")) {
            if (obj != null) {
                this.metaData = (IRowsetMetaData)obj;
            }
        } else if (localName.equals("RecordBatches") && obj != null) {
            this.recordBatches = (RecordBatches)obj;
        }

        return obj;
    }

    /**
     * Null and empty names are ignored. Every other closing tag goes to the helper if one exists,
     * and the closing "xml" tag ends the embedded document, so the schema and batches are then
     * built from what the helper collected.
     */
    public void endElement(String localName, Map objReferenceMap) {
        if (localName != null) {
            if (localName.length() != 0) {
                if (this.helper != null) {
                    this.helper.endElement(localName, objReferenceMap);
                }

                if (localName.equals("xml")) {
                    this.buildSchemaDef();
                    this.populateRecordBatches();
                }

            }
        }
    }

    /**
     * The timezone matters only when the helper is first created. Later calls return the existing
     * helper and ignore the argument.
     */
    ADOXMLSerializationHelper getHelper(String clientTimezone) {
        if (this.helper == null) {
            this.helper = new ADOXMLSerializationHelper(clientTimezone);
        }

        return this.helper;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    public int getFirstRecordKey() {
        return this.firstRecordKey;
    }

    public boolean getIsRecordKeyConsecutive() {
        return this.recordKeyConsecutive;
    }

    public boolean getIsTotalRecordKnown() {
        // For example, 0 counts as known, while -1 and Integer.MAX_VALUE do not.
        return this.totalRecordCount != Integer.MAX_VALUE && this.totalRecordCount != -1;
    }

    /**
     * Lazy creation means this getter never returns null, and calling it has the side effect of
     * storing an empty RowsetMetaData.
     */
    public IRowsetMetaData getMetaData() {
        if (this.metaData == null) {
            this.metaData = new RowsetMetaData();
        }

        return this.metaData;
    }

    /**
     * Never returns null either; an empty RecordBatches is created and stored on first call.
     */
    public RecordBatches getRecordBatches() {
        if (this.recordBatches == null) {
            this.recordBatches = new RecordBatches();
        }

        return this.recordBatches;
    }

    public int getTotalRecordCount() {
        return this.totalRecordCount;
    }

    /**
     * The namespace declarations for the root "xml" element, covering the s, dt, rs, z and xsi
     * prefixes used in the document.
     */
    Properties getRootNamespaces() {
        Properties props = new Properties();
        props.setProperty("xmlns:s", "uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882");
        props.setProperty("xmlns:dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");
        props.setProperty("xmlns:rs", "urn:schemas-microsoft-com:rowset");
        props.setProperty("xmlns:z", "#RowsetSchema");
        props.setProperty("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        return props;
    }

    /**
     * Writes the document without the MetaData element. The bytes are decoded with the platform
     * default charset, matching how setXMLData encodes them.
     */
    public String getXMLData() throws IOException {
        Object val = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.writeToStream(baos, 0, 0, -1, -1, true);
        baos.flush();
        return baos.toString();
    }

    /**
     * The four counters must match exactly before metadata and batches are compared through
     * CloneUtil. The getters called here create empty metadata and batches when they are missing,
     * on this object and on the other.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof IRowset)) {
            return false;
        } else {
            IRowset rowset = (IRowset)other;
            if (this.totalRecordCount != rowset.getTotalRecordCount()) {
                return false;
            } else if (this.batchSize != rowset.getBatchSize()) {
                return false;
            } else if (this.recordKeyConsecutive != rowset.getIsRecordKeyConsecutive()) {
                return false;
            } else if (this.firstRecordKey != rowset.getFirstRecordKey()) {
                return false;
            } else if (!CloneUtil.hasContent(this.getMetaData(), rowset.getMetaData())) {
                return false;
            } else {
                return CloneUtil.hasContent(this.getRecordBatches(), rowset.getRecordBatches());
            }
        }
    }

    /**
     * A null argument, or anything that is not an InputStream, throws ClassCastException. The
     * helper is reset before parsing so rows from an earlier load do not mix in. Afterwards the
     * schema and batches are rebuilt from the helper, while the counters are left as they were.
     */
    public void loadFromXML(Object object) throws FileNotFoundException, IOException, SAXException {
        if (!(object instanceof InputStream)) {
            throw new ClassCastException();
        } else {
            XMLObjectSerializer serializer = new XMLObjectSerializer();
            ADOXMLSerializationHelper help = this.getHelper((String)null);
            help.reset();
            serializer.setHandler(new ADOSAXParserHandler(help));
            serializer.load((InputStream)object);
            this.buildSchemaDef();
            this.populateRecordBatches();
            Object val = null;
            Object otherVal = null;
        }
    }

    /**
     * Tags other than the four counter names are ignored. Values are converted by XMLConverter.
     */
    public void readElement(String tagName, String cdataBuffer, Attributes attributes, Map objReferenceMap) {
        if (tagName.equals("TotalRecordCount")) {
            this.totalRecordCount = XMLConverter.getInt(cdataBuffer);
        } else if (tagName.equals("BatchSize")) {
            this.batchSize = XMLConverter.getInt(cdataBuffer);
        } else if (tagName.equals("RecordKeyConsecutive")) {
            this.recordKeyConsecutive = XMLConverter.getBooleanValue(cdataBuffer);
        } else if (tagName.equals("FirstRecordKey")) {
            this.firstRecordKey = XMLConverter.getInt(cdataBuffer);
        }

    }

    /**
     * As in the other serializable types, the header attributes are derived from the runtime class
     * name.
     */
    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
        Properties xmlProperties = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        writer.writeStartElement("PriteRio.Rowset", xmlProperties);
        this.saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.Rowset");
    }

    public void save(XMLWriter writer, String localname, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(localname, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(localname);
    }

    /**
     * The output order is the root "xml" element with namespaces, then s:Schema holding the column
     * types and optional MetaData, then rs:data holding the batches. getRecordBatches guarantees
     * that a batch list exists to write.
     */
    void writeDocument(XMLWriter writer, XMLSerializationContext context, boolean getMetadata) throws IOException {
        Properties props = this.getRootNamespaces();
        writer.writeStartElement("xml", props);
        writer.writeStartElement("s:Schema", ADOXMLSerializationHelper.getSchemaXMLAttributes());
        this.writeRowsetSchema(writer, context, "s:");
        if (getMetadata) {
            writer.writeObjectElement((IXMLSerializable)this.metaData, "MetaData", context);
        }

        writer.writeEndElement("s:Schema");
        writer.writeObjectElement(this.getRecordBatches(), "rs:data", context);
        writer.writeEndElement("xml");
    }

    /**
     * The counters are written after the closing "xml" element, and readElement later picks them
     * up by tag name.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        this.writeDocument(writer, context, true);
        writer.writeIntElement("TotalRecordCount", this.totalRecordCount, null);
        writer.writeBooleanElement("RecordKeyConsecutive", this.recordKeyConsecutive, null);
        writer.writeIntElement("BatchSize", this.batchSize, null);
        writer.writeIntElement("FirstRecordKey", this.firstRecordKey, null);
    }

    /**
     * obj has to be an OutputStream, because the cast in writeToStream throws ClassCastException
     * otherwise.
     */
    public void saveToXML(Object obj) throws IOException, ReportSDKException {
        this.writeToStream(obj, 0, 0, -1, -1, true);
    }

    /**
     * Each call uses a fresh writer and serialization context, and metadata is left out. The flush
     * pushes the buffered output to the stream before returning.
     */
    void writeToStream(Object obj, int objRowStart, int objColStart, int objRowCnt, int objColCnt, boolean useOffsetCount) throws IOException {
        XMLWriter writer = new XMLWriter((OutputStream)obj, new SaveOption());
        XMLSerializationContext ctx = new XMLSerializationContext();
        this.writeDocument(writer, ctx, false);
        writer.flush();
    }

    public void setBatchSize(int value) {
        this.batchSize = value;
    }

    public void setFirstRecordKey(int firstRecordKey) {
        this.firstRecordKey = firstRecordKey;
    }

    public void setIsRecordKeyConsecutive(boolean value) {
        this.recordKeyConsecutive = value;
    }

    public void setMetaData(IRowsetMetaData value) {
        this.metaData = value;
    }

    public void setRecordBatches(RecordBatches value) {
        this.recordBatches = value;
    }

    public void setTotalRecordCount(int value) {
        this.totalRecordCount = value;
    }

    /**
     * Encodes with the platform default charset; parse errors are reported as IOException.
     */
    public void setXMLData(String xml) throws IOException {
        if (xml == null) {
            throw new NullPointerException();
        } else {
            byte[] bytes = xml.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            try {
                this.loadFromXML(bais);
            } catch (SAXException e) {
                // The SAX failure is kept as the cause so its details survive the wrap into
                // IOException.
                throw (IOException) new IOException(e.getMessage()).initCause(e);
            }

            Object val = null;
        }
    }

    /**
     * The client timezone is looked up in the reference map under "CLIENT_TIMEZONE_DESP". It takes
     * effect only if this call is the one that creates the helper. Null and empty names are
     * ignored.
     */
    public void startElement(String localName, Map objReferenceMap, Attributes attributes) {
        if (localName != null) {
            if (localName.length() != 0) {
                String clientTimezone = null;
                if (objReferenceMap.containsKey("CLIENT_TIMEZONE_DESP")) {
                    clientTimezone = (String)objReferenceMap.get("CLIENT_TIMEZONE_DESP");
                }

                this.getHelper(clientTimezone).startElement(localName, objReferenceMap, attributes);
            }
        }
    }

    /**
     * The schema is built on demand. If it is still null, because there is no helper and no
     * metadata, nothing is written. Otherwise each column becomes an AttributeType element that
     * contains an empty datatype element.
     */
    public void writeRowsetSchema(XMLWriter writer, XMLSerializationContext context, String prefix) throws IOException {
        if (this.schemaDef == null) {
            this.buildSchemaDef();
        }

        if (this.schemaDef != null) {
            Properties elAtts = this.schemaDef.getXMLAttributes();
            writer.writeStartElement(prefix + elementTypeTag, elAtts);
            int fieldCount = this.schemaDef.size();

            for(int i = 0; i < fieldCount; ++i) {
                Properties colAtts = this.schemaDef.getColumnXMLAttributes(i);
                writer.writeStartElement(prefix + attributeTypeTag, colAtts);
                Properties dtAtts = this.schemaDef.getDatatypeXMLAttributes(i);
                writer.writeStartElement(prefix + datatypeTag, dtAtts);
                writer.writeEndElement(prefix + datatypeTag);
                writer.writeEndElement(prefix + attributeTypeTag);
            }

            writer.writeEndElement(prefix + elementTypeTag);
        }

    }
}
