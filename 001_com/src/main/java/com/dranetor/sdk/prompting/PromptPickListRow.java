/*
 * Holds one pick-list row as an ordered list of nullable strings, one per column, and converts it
 * to and from IValues of discrete values. fromValues replaces the contents with one string per
 * input value, and toValues wraps each string back into a new DiscreteValue. PromptPickList relies
 * on this pair to store rows it receives as IValues. In XML the row is a Values element holding
 * one Value text element per column. startElement clears the list when Values opens, and
 * readElement then appends each Value in order.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickListRow implements IPromptPickListRow, IXMLSerializable {
    static final String valuesKey = "Values";
    static final String valueKey = "Value";
    /**
     * Entries may be null: setColumnCount fills the list with nulls, and SetValue stores null for
     * a null or null-valued input.
     */
    private ArrayList columns = new ArrayList();

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public int getColumnCount() {
        return this.columns.size();
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public void setColumnCount(int value) {
        // Discards all existing values and creates exactly value null slots. For example,
        // setColumnCount(3) gives [null, null, null] and 0 gives an empty list; a negative count
        // makes the ArrayList constructor throw IllegalArgumentException.
        this.columns = null;
        this.columns = new ArrayList(value);
        for (int i = 0; i < value; i++) {
            this.columns.add(null);
        }
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public void addColumn(String value) {
        this.columns.add(value);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public void insertColumn(int index, String value) {
        this.columns.add(index, value);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public void removeColumn(int index) {
        this.columns.remove(index);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public String getValue(int column) {
        return (String) this.columns.get(column);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public void setValue(int column, String value) {
        this.columns.set(column, value);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public void SetValue(int column, IValue value) {
        // A null or null-valued input clears the cell. Any other IValue must be an IDiscreteValue,
        // otherwise IllegalArgumentException is thrown.
        if (value != null && !value.getIsNull()) {
            if (!(value instanceof IDiscreteValue)) {
                throw new IllegalArgumentException();
            }
            IDiscreteValue discreteValue = (IDiscreteValue) value;
            setValue(column, discreteValue.getValue());
            return;
        }
        setValue(column, null);
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public IValue GetValue(int column) {
        // Always returns a new DiscreteValue, even for a null cell, so this method never returns
        // null.
        return new DiscreteValue(getValue(column));
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public IValues toValues() {
        IValues result = new Values();
        int count = getColumnCount();
        for (int idx = 0; idx < count; idx++) {
            result.add(GetValue(idx));
        }
        return result;
    }

    @Override // com.dranetor.sdk.prompting.IPromptPickListRow
    public void fromValues(IValues value) {
        // Clearing first means a null input leaves an empty row instead of the old values.
        setColumnCount(0);
        if (value != null) {
            int count = value.size();
            // The slots must exist before SetValue runs, because setValue uses ArrayList.set,
            // which throws on an index that is not yet present.
            setColumnCount(count);
            for (int idx = 0; idx < count; idx++) {
                SetValue(idx, value.get(idx));
            }
        }
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PromptPickListRow", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PromptPickListRow");
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("Values", null);
        int size = this.columns.size();
        for (int i = 0; i < size; i++) {
            // Cells are written in column order, so appending them on read restores the same
            // positions.
            writer.writeTextElement("Value", getValue(i), null, true);
        }
        writer.writeEndElement("Values");
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void startElement(String name, Map context, Attributes attr) {
        // Resetting here makes a load replace any existing cells instead of appending to them.
        if (name.equals("Values")) {
            this.columns = new ArrayList();
        }
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void endElement(String name, Map context) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public Object createMember(String name, Attributes attr, XMLSerializationContext context, Map objectContext, boolean[] isCustomType) {
        // Cells are plain text, so no child objects are built.
        return null;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void readElement(String name, String value, Attributes attr, Map context) {
        if (name.equals("Value")) {
            this.columns.add(value);
        }
    }
}
