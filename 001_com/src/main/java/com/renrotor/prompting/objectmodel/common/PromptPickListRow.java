/*
 * Stores one pick-list row as a list of strings, one per column. Values come in as strings or as
 * IValues, and only discrete values are accepted. They go out as strings or wrapped in
 * DiscreteValue, and toValues and fromValues convert a whole row. In XML, startElement resets the
 * list on "Values" and readElement appends each "Value" text in order, matching what saveContents
 * writes.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickListRow implements IPromptPickListRow
{
    public PromptPickListRow()
    {
        values = new ClonableList<String>();
    }

    public int getColumnCount()
    {
        return values.size();
    }

    /**
     * Drops any earlier values and fills the new list with size nulls, so setValue can then fill
     * any index below size. For example, setColumnCount(3) gives [null, null, null].
     */
    public void setColumnCount(int size)
    {
        values = null;
        values = new ClonableList<String>(size);
        for(int i=0; i < size ; i++)
            values.add(null);
    }

    public void addColumn(String aValue)
    {
        values.add(aValue);
    }

    public void insertColumn(int index, String aValue)
    {
        values.add(index, aValue);
    }

    public void removeColumn(int index)
    {
        values.remove(index);
    }

    public String getStringValue(int column)
    {
        return values.get(column);
    }

    public void setValue(int column, String value)
    {
        values.set(column, value);
    }

    /**
     * Null clears the cell. A value that is not an IDiscreteValue throws IllegalArgumentException
     * and leaves the cell unchanged.
     */
    public void setValue(int column, IValue value)
    {
        if(null == value)
            setValue(column, (String)null);
        else
        {
            if(!(value instanceof IDiscreteValue)) // cannot do much with non-discrete values
                throw new IllegalArgumentException();
            setValue(column, ((IDiscreteValue)value).getValue());
        }
    }

    /**
     * Each call wraps the cell string in a new DiscreteValue, so changing the result does not
     * change the row.
     */
    public IValue getIValue(int column)
    {
        return new DiscreteValue(getStringValue(column));
    }

    public IValues toValues()
    {
        IValues vals = new Values();
        int count = getColumnCount();
        for(int i=0; i < count; i++)
            vals.add(getIValue(i));
        return vals;
    }

    /**
     * Sizing the row first ensures every setValue call hits an existing index. For a, b, c the row
     * goes [null,null,null] then [a,b,c]. A null arg gives an empty row, and a non-discrete
     * element throws midway, leaving the later cells null.
     */
    public void fromValues(IValues arg)
    {
        if(null != arg)
        {
            int size = arg.size();
            setColumnCount(size);
            for(int i=0; i < size; i++)
                setValue(i, arg.get(i));
        }
        else // null
            setColumnCount(0);
    }

    public Object createMember(String path, Attributes attrs, XMLSerializationContext context, Map myObjects,
                               boolean[] usedAttrs)
    {
        return null;
    }

    public void endElement(String path, Map myObjects)
    {
    }

    /**
     * Appends rather than sets, so startElement must reset the list on "Values" first, or loaded
     * values pile onto the row's old ones.
     */
    public void readElement(String path, String text, Attributes attrs, Map myObjects)
    {
        if(path.equals(valueTag))
            values.add(text);
    }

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
     * Writes one Value element per cell in column order, null cells included.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement(valuesTag, null);
        int vcount = values.size();
        for(int v=0; v < vcount; v++)
            writer.writeTextElement(valueTag, getStringValue(v), null, true);
        writer.writeEndElement(valuesTag);
    }

    public void startElement(String path, Map myObjects, Attributes attrs)
    {
        if(path.equals(valuesTag))
            values = new ClonableList<String>();
    }

    public Object clone(boolean deepCopy)
    {
        PromptPickListRow objTarget = new PromptPickListRow();
        copyTo(objTarget, deepCopy);
        return objTarget;
    }

    /**
     * Without deepCopy, or when the list is null, the target shares this row's list object. With
     * deepCopy, items go into the target's own list when CloneUtil.canCopyTo allows it, and
     * otherwise the target gets a clone.
     */
    public void copyTo(Object target, boolean deepCopy)
    {
        PromptPickListRow objTarget = (PromptPickListRow)target;
        if(values != null && deepCopy)
        {
            Object source = values;
            Object dest = objTarget.values;
            if(CloneUtil.canCopyTo(source, dest))
                values.copyTo(objTarget.values, deepCopy);
            else
                objTarget.values = (ClonableList<String>)(values.clone(deepCopy));
        }
        else
            objTarget.values = values;
    }

    /**
     * Only the value lists are compared, through CloneUtil.hasContent.
     */
    public boolean hasContent(Object objTarget)
    {
        if(!(objTarget instanceof PromptPickListRow))
            return false;
        PromptPickListRow objTargetSameType = (PromptPickListRow)objTarget;
        if(!CloneUtil.hasContent(values, objTargetSameType.values))
            return false;
        else
            return true;
    }

    final static String valuesTag = "Values";
    final static String valueTag = "Value";

    private ClonableList<String> values;
}
