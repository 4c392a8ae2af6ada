/*
 * Describes one pick-list column: its name, field ID, value type and whether it is visible.
 * readElement reads the four fields back from XML text elements, and saveContents writes them.
 * copyTo and hasContent copy and compare the same four fields.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickListColumn implements IPromptPickListColumn
{
    /**
     * Name and field ID stay null until they are set or read.
     */
    public PromptPickListColumn()
    {
        columnValueType = PromptValueType.STRING;
        columnVisible = true;
    }

    public String getName()
    {
        return columnName;
    }

    public void setName(String value)
    {
        columnName = value;
    }

    public String getFieldID()
    {
        return columnFieldID;
    }

    public void setFieldID(String value)
    {
        columnFieldID = value;
    }

    public PromptValueType getValueType()
    {
        return columnValueType;
    }

    public void setValueType(PromptValueType value)
    {
        columnValueType = value;
    }

    public boolean getVisible()
    {
        return columnVisible;
    }

    public void setVisible(boolean value)
    {
        columnVisible = value;
    }

    /**
     * A column has no child objects, so no member is created for any path.
     */
    public Object createMember(String path, Attributes attrs, XMLSerializationContext context, Map myObjects,
                               boolean[] usedAttrs)
    {
        return null;
    }

    public void endElement(String path, Map myObjects)
    {
    }

    /**
     * Unknown paths are ignored. An unrecognised ValueType text makes PromptValueType.fromName
     * throw IndexOutOfBoundsException, and that exception leaves this method.
     */
    public void readElement(String path, String text, Attributes attrs, Map myObjects)
    {
        if (path.equals(nameTag))
            columnName = text;
        else if (path.equals(fieldIdTag))
            columnFieldID = text;
        else if (path.equals(valueTypeTag))
            columnValueType = PromptValueType.fromName(text);
        else if (path.equals(visibleTag))
            columnVisible = XMLConverter.getBoolean(text);
    }

    /**
     * Wraps the contents in an element named after the class; the three-argument save below writes
     * the same contents under the name the parent supplies.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String tagName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(tagName,
                com.jalrolor.xml.serialization.SerializationHelper.createTypeProperties(tagName));
        saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes Name, FieldID, ValueType and Visible in that order, which are the tags readElement
     * recognises.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeTextElement(nameTag, columnName, null);
        writer.writeTextElement(fieldIdTag, columnFieldID, null);
        writer.writeEnumElement(valueTypeTag, columnValueType, null);
        writer.writeBooleanElement(visibleTag, columnVisible, null);
    }

    public void startElement(String path, Map myObjects, Attributes attrs)
    {
    }

    public Object clone(boolean deepCopy)
    {
        PromptPickListColumn objTarget = new PromptPickListColumn();
        copyTo(objTarget, deepCopy);
        return objTarget;
    }

    /**
     * Strings are immutable and the value type is copied by reference, so deepCopy changes nothing
     * here.
     */
    public void copyTo(Object target, boolean deepCopy)
    {
        PromptPickListColumn objTarget = (PromptPickListColumn)target;
        objTarget.columnValueType = columnValueType;
        objTarget.columnName = columnName;
        objTarget.columnFieldID = columnFieldID;
        objTarget.columnVisible = columnVisible;
    }

    /**
     * The value type is compared by identity, so a type that PromptValueType.fromCode made for an
     * unknown code matches no other instance carrying that code. Names and field IDs are compared
     * through CloneUtil.equalStrings.
     */
    public boolean hasContent(Object objTarget)
    {
        if (!(objTarget instanceof PromptPickListColumn))
        {
            return false;
        }
        PromptPickListColumn objTargetSameType = (PromptPickListColumn)objTarget;
        if (columnValueType != objTargetSameType.columnValueType)
        {
            return false;
        }
        if (!CloneUtil.equalStrings(columnName, objTargetSameType.columnName))
        {
            return false;
        }
        if (!CloneUtil.equalStrings(columnFieldID, objTargetSameType.columnFieldID))
        {
            return false;
        }
        if (columnVisible != objTargetSameType.columnVisible)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Tag names shared by readElement and saveContents.
     */
    private static String nameTag = "Name";
    private static String fieldIdTag = "FieldID";
    private static String valueTypeTag = "ValueType";
    private static String visibleTag = "Visible";
    private PromptValueType columnValueType;
    private String columnName;
    private String columnFieldID;
    private boolean columnVisible;
}
