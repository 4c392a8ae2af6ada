/*
 * Holds a pick list made of column descriptors, rows of string values, and a sorting type and
 * index, and maps rows to and from IValues. Rows are stored internally as PromptPickListRow
 * objects. setRow, addRow and insertRow convert incoming IValues through createRow, and getRow
 * converts back with toValues, so callers only handle IValues. For XML the state is written as
 * SortingIndex and SortingType, then a Columns block and a Rows block. Loading fills both lists in
 * createMember as each Column or Row child is built, and reads the two sort fields in readElement.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickList implements IPromptPickList, IXMLSerializable {
    private static final String sortingIndexKey = "SortingIndex";
    private static final String sortingTypeKey = "SortingType";
    private static final String columnsKey = "Columns";
    private static final String columnKey = "Column";
    private static final String rowsKey = "Rows";
    private static final String rowKey = "Row";
    /**
     * Defaults are sort index 0 and no sorting.
     */
    private int sortingIndex = 0;
    private ParameterSortingType sortingType = ParameterSortingType.noSort;
    /**
     * Untyped lists: columns holds IPromptPickListColumn objects and rows holds IPromptPickListRow
     * objects, kept in line only by the casts in the accessors.
     */
    private ArrayList columns = new ArrayList();
    private ArrayList rows = new ArrayList();

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public int getColumnCount() {
        return this.columns.size();
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public IPromptPickListColumn getColumn(int index) {
        // Index checks are left to ArrayList, which throws IndexOutOfBoundsException outside 0 to
        // size-1; the same holds for every index-based method here.
        return (IPromptPickListColumn) this.columns.get(index);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void setColumn(int index, IPromptPickListColumn value) {
        this.columns.set(index, value);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void addColumn(IPromptPickListColumn value) {
        this.columns.add(value);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void removeColumn(int index) {
        this.columns.remove(index);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void insertColumn(int index, IPromptPickListColumn value) {
        this.columns.add(index, value);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void removeAllColumns() {
        this.columns.clear();
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public ParameterSortingType getSortingType() {
        return this.sortingType;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void setSortingType(ParameterSortingType value) {
        this.sortingType = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public int getSortingIndex() {
        return this.sortingIndex;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void setSortingIndex(int value) {
        this.sortingIndex = value;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public int getRowCount() {
        return this.rows.size();
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public IValues getRow(int index) {
        IPromptPickListRow row = (IPromptPickListRow) this.rows.get(index);
        // A null entry comes back as null rather than as an empty IValues.
        return row == null ? null : row.toValues();
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void setRow(int index, IValues value) {
        // Each write builds a fresh row and copies the values' strings into it, so later changes
        // to the caller's IValues do not reach the stored row.
        this.rows.set(index, createRow(value));
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void addRow(IValues value) {
        this.rows.add(createRow(value));
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void removeRow(int index) {
        this.rows.remove(index);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void insertRow(int index, IValues value) {
        this.rows.add(index, createRow(value));
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public void removeAllRows() {
        this.rows.clear();
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickList
    public int findFirstRow(String searchTerm, int columnIndex) {
        // The bound is checked against the column count; an index outside the columns returns -1.
        if (columnIndex < 0 || columnIndex >= this.columns.size()) {
            return -1;
        }
        int rowCount = this.rows.size();
        for (int i = 0; i < rowCount; i++) {
            IPromptPickListRow row = (IPromptPickListRow) this.rows.get(i);
            String value = row.getValue(columnIndex);
            // Matching uses equals, so it is exact and case-sensitive, and a null search term
            // matches only a null cell. For example, with rows ["a","x"] and ["b","x"], searching
            // for "x" in column 1 returns 0, the first hit.
            if ((searchTerm == null && value == null) || (searchTerm != null && value != null && value.equals(searchTerm))) {
                return i;
            }
        }
        // Also reached when the list has no rows.
        return -1;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PromptPickList", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PromptPickList");
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The sort fields are written before the two blocks; both are read back by tag name.
        writer.writeIntElement("SortingIndex", this.sortingIndex, null);
        writer.writeEnumElement("SortingType", this.sortingType, null);
        // Columns and Rows are plain wrapper elements without type attributes; each child inside
        // them is written as a typed object element named Column or Row.
        writer.writeStartElement("Columns", null);
        int columnCount = this.columns.size();
        for (int i = 0; i < columnCount; i++) {
            ((IXMLSerializable) this.columns.get(i)).save(writer, "Column", context);
        }
        writer.writeEndElement("Columns");
        writer.writeStartElement("Rows", null);
        int rowCount = this.rows.size();
        for (int i2 = 0; i2 < rowCount; i2++) {
            ((IXMLSerializable) this.rows.get(i2)).save(writer, "Row", context);
        }
        writer.writeEndElement("Rows");
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void startElement(String name, Map context, Attributes attr) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void endElement(String name, Map context) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public Object createMember(String name, Attributes attr, XMLSerializationContext context, Map objectContext, boolean[] isCustomType) {
        // The factory is called for every member name, including the Columns and Rows wrappers.
        // For those wrappers the built object is not stored; the matching list is reset instead,
        // so a load replaces the existing entries rather than appending to them.
        Object obj = ClassFactory.createObject(attr, context, isCustomType);
        if (name.equals("Columns")) {
            this.columns = new ArrayList();
        } else if (name.equals("Column")) {
            // Column and Row children are appended in document order with whatever the factory
            // returned.
            this.columns.add(obj);
        } else if (name.equals("Rows")) {
            this.rows = new ArrayList();
        } else if (name.equals("Row")) {
            this.rows.add(obj);
        }
        return obj;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void readElement(String name, String value, Attributes attr, Map context) {
        if (name.equals("SortingIndex")) {
            this.sortingIndex = XMLConverter.getInt(value);
        } else if (name.equals("SortingType")) {
            this.sortingType = ParameterSortingType.fromString(value);
        }
    }

    /**
     * Package-private helper that always builds a PromptPickListRow, whatever IValues
     * implementation is passed; fromValues copies each discrete value's string into it.
     */
    IPromptPickListRow createRow(IValues values) {
        IPromptPickListRow row = new PromptPickListRow();
        row.fromValues(values);
        return row;
    }
}
