/*
 * Describes one grouping: the field whose values form the groups, the grouping options, and an
 * index that defaults to -1. Setting the condition field also creates default options when none
 * exist, choosing date options for date-time fields. copyTo, clone and hasContent carry over or
 * compare all three parts. createMember, readElement and saveContents map them to the
 * ConditionField, Options and GroupIndex XML elements.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a Group.
 *
 */
public class Group implements IGroup, IClone, IXMLSerializable
{
    private IField conditionField;
    private IGroupOptions options;
    private int groupIndex;

    /**
     * Starts from the same defaults as the no-argument constructor, then lets groupDef copy into
     * this object with deep cloning.
     */
    public Group(IGroup groupDef) 
    {
        conditionField = null;
        options = null;
        groupIndex = -1;
        groupDef.copyTo(this, true);
    }

    public void endElement(String s, Map map) 
    {
    }

    public void startElement(String s, Map map, Attributes attributes) 
    {
    }

    public void readElement(String name, String value, Attributes attributes, Map map) 
    {
        // GroupIndex is the only plain-text child read; ConditionField and Options arrive as
        // objects through createMember.
        if(name.equals("GroupIndex"))
            groupIndex = XMLConverter.getInt(value);
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] handled) 
    {
        Object obj = ClassFactory.createObject(attributes, context, handled);
        if(name.equals("ConditionField"))
        {
            if(obj != null)
                conditionField = (IField)obj;
        } 
        else
        if(name.equals("Options") && obj != null)
            options = (IGroupOptions)obj;
        return obj;
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("PriteRio.Group", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.Group");
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeObjectElement((IXMLSerializable)conditionField, "ConditionField", context);
        writer.writeObjectElement((IXMLSerializable)options, "Options", context);
        writer.writeIntElement("GroupIndex", groupIndex, null);
    }

    public Object clone(boolean bDeepClone)
    {
        Group retValue = null;
        retValue = new Group();
        this.copyTo(retValue, bDeepClone);

        return(retValue);
    }

    public void copyTo(Object obj, boolean bDeepClone) 
    {
        if(obj == null)
            throw new NullPointerException();
        if(!(obj instanceof IGroup))
            throw new ClassCastException();
        IGroup grp = (IGroup)obj;
        // A deep copy clones the condition field and the options, while a shallow copy shares
        // them. Because setConditionField runs before setOptions, any options it defaults on the
        // target are then replaced by this group's options, even when those are null.
        if(conditionField != null && bDeepClone)
            grp.setConditionField((IField)getConditionField().clone(bDeepClone));
        else
            grp.setConditionField(conditionField);
        if(options != null && bDeepClone)
            grp.setOptions((IGroupOptions)options.clone(bDeepClone));
        else
            grp.setOptions(options);
        // The index is copied only into Group targets; other IGroup implementations keep their own
        // index.
        if(grp instanceof Group)
            ((Group)grp).setGroupIndex(groupIndex);
    }

    public boolean hasContent(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof IGroup))
            return false;
        IGroup grp = (IGroup)obj;
        if(!CloneUtil.hasContent(options, grp.getOptions()))
            return false;
        if(!CloneUtil.hasContent(conditionField, grp.getConditionField()))
            return false;
        // The options and the condition field must both pass CloneUtil.hasContent, and the indexes
        // must be equal, so an index of -1 against 2 gives false.
        return groupIndex == grp.getGroupIndex();
    }

    public IField getConditionField()
    {
        return conditionField;
    }

    public IGroupOptions getOptions() {
        return options;
    }

    public int getGroupIndex() {
        return groupIndex;
    }


    /**
     * Options are defaulted only when the new field is non-null and no options are set yet, so
     * options set earlier are kept. Date-time fields get DateGroupOptions and all other fields get
     * GroupOptions.
     */
    public void setConditionField(IField fld) {
        conditionField = fld;
        if(conditionField != null && options == null)
        {
            FieldValueType fvt = conditionField.getType();
            if(FieldHelper.isDateTimeType(fvt))
            {
                options = new DateGroupOptions();
                // A field type whose value is 10 also has its date condition set to hour; other
                // date-time types keep the DateGroupOptions default.
                if(fvt.value() == 10)
                    ((DateGroupOptions)options).setDateCondition(DateCondition.hour);
            } else
            {
                options = new GroupOptions();
            }
        } 
    }

    public void setGroupIndex(int groupIndex)
    {
        this.groupIndex = groupIndex;
    }


    public void setOptions(IGroupOptions options) 
    {
        this.options = options;
    }

    /**
     * An index of -1 is what gets saved when no index has been set.
     */
    public Group()
    {
        conditionField = null;
        options = null;
        groupIndex = -1;
    }
}
