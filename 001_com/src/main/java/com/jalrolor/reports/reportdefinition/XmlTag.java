package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The definition of an XML tag.
 */
public class XmlTag implements Cloneable
{
    protected String name = "";
    protected List attributes = new ArrayList();
    protected boolean empty = false;
    protected boolean hasValidName = false;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        XmlTag clonedTag = (XmlTag) super.clone();

        // Clone the attributes, so that the clone does not share the mutable attribute list.
        clonedTag.attributes = new ArrayList();

        for (Iterator it = this.attributes.iterator(); it.hasNext();)
        {
            XmlAttribute attr = (XmlAttribute) it.next();
            // Each attribute object is cloned, not just the list, so editing an attribute of one
            // tag leaves the other tag unchanged.
            clonedTag.attributes.add(attr.clone());
        }

        return clonedTag;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof XmlTag))
            return false;

        XmlTag castedObj = (XmlTag) obj;

        // equals compares the empty flag, the name and the attributes position by position.
        // hasValidName is ignored, and the same attributes in a different order make the tags
        // unequal.
        if (this.empty != castedObj.empty || !this.name.equals(castedObj.name))
            return false;

        //Check the collections now ...
        if (this.attributes.size() != castedObj.attributes.size())
            return false;

        for (int i = 0; i < this.attributes.size(); i++)
        {
            if (!(((XmlAttribute) this.attributes.get(i)).equals((XmlAttribute) castedObj.attributes.get(i))))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 23;

        // The same fields are combined in the same order as in equals, with hasValidName left out,
        // so equal tags hash alike.
        result = 37 * result + (this.empty ? 0 : 1);
        result = 37 * result + (this.name == null ? 0 : this.name.hashCode());

        for (int i = 0; i < this.attributes.size(); i++)
        {
            XmlAttribute attr = (XmlAttribute) this.attributes.get(i);
            result = 37 * result + (attr == null ? 0 : attr.hashCode());
        }

        return result;
    }

    /**
     * Gets a value whether the Xml tag will be written out in empty tag format.
     */
    boolean isEmpty()
    {
        return empty;
    }

    /**
     * Sets a value indicating whether the Xml tag will be written out in empty tag format.
     */
    void setEmpty(boolean empty)
    {
        this.empty = empty;
    }

    /**
     * Whether the tagged item is written as an element of its own (detail and group sections,
     * cross-tabs, OLE, flash and map objects, charts and blob fields). Not saved with the tag.
     */
    protected boolean separateElement = false;

    /**
     * Tags of group areas repeat once per group instance.
     */
    protected boolean repeated = false;

    boolean isRepeated()
    {
        return repeated;
    }

    void setRepeated(boolean repeated)
    {
        this.repeated = repeated;
    }

    boolean isSeparateElement()
    {
        return separateElement;
    }

    void setSeparateElement(boolean separateElement)
    {
        this.separateElement = separateElement;
    }

    /**
     * writeToTslv writes only a bare record unless this flag is true and the name is nonempty.
     */
    void setHasValidName(boolean valid)
    {
        hasValidName = valid;
    }

    /**
     * Gets name of Xml tag.
     */
    String getName()
    {
        return name;
    }

    /**
     * Sets name of Xml tag.
     */
    void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets collection of attributes.
     */
    List getAttributes()
    {
        return attributes;
    }

    /**
     * Adds the given attributes to the collection of attributes.
     */
    void addAttributes(List attributes)
    {
        this.attributes.addAll(attributes);
    }

    /**
     * Gets an attribute at an index.
     */
    XmlAttribute getAttribute(int index)
    {
        return (XmlAttribute) attributes.get(index);
    }

    /**
     * Gets the index of an attribute. Note that currently the index of the
     * first prefix match is returned.
     *
     * @return the index, or -1 if no attribute matches.
     */
    int indexOfAttribute(String prefix)
    {
        for (int i = 0; i < attributes.size(); i++)
        {
            String itemName = ((XmlAttribute) this.attributes.get(i)).getPrefix();
            // The given prefix is the receiver, so an attribute with a null prefix never matches,
            // and a null argument throws NullPointerException.
            if (prefix.equals(itemName))
                return i;
        }
        return -1;
    }

    /**
     * Number of elements in the collection.
     */
    int getAttributeCount()
    {
        return attributes.size();
    }

    /**
     * Clears the name, the empty flag and all attributes.
     */
    void reset()
    {
        name = "";
        empty = false;
        attributes.clear();
    }

    /**
     * Adds an element to the collection. If the element exists the value is replaced. A Value can be empty,
     * so do not use this as an indication of whether the element was added.
     *
     * @param attr The element to add.
     * @return True if the item was either added or replaced, false if it was updated with equal value.
     */
    boolean addOrReplaceAttribute(XmlAttribute attr)
    {
        // Attributes are keyed by prefix. This returns false only when an equal attribute already
        // holds that prefix, and readFromTslv treats that case as a load error.
        int i = indexOfAttribute(attr.getPrefix());
        if (i == -1)
        {
            this.attributes.add(attr);
            return true;
        }
        if (!(attr.equals(attributes.get(i))))
        {
            this.attributes.set(i, attr);
            return true;
        }
        return false;
    }

    /**
     * Removes an attribute from the collection
     *
     * @return True if the item was found and removed, false if it was not found.
     */
    boolean removeAttribute(XmlAttribute attr)
    {
        int i = indexOfAttribute(attr.getPrefix());
        if (i == -1)
            return false;
        // Removal matches on prefix alone, so an attribute with the same prefix but other values
        // is still removed.
        attributes.remove(i);
        return true;
    }

    /**
     * Clears all the attributes.
     */
    void clearAttributes()
    {
        attributes.clear();
    }

    /**
     * For each attribute in the tag, flags attributes that are really fields.
     * If no underlying field found, converts back to string.
     */
    void resolveFieldObjects(ReportDefinition repDoc)
    {
        XmlAttribute attr = null;
        for (Iterator it = attributes.iterator(); it.hasNext();)
        {
            attr = (XmlAttribute) it.next();
            // Only ELEMENT attributes are resolved. An unresolved one is demoted to ATTRIBUTE, so
            // later calls no longer try it.
            if (attr.getType() == XmlAttributeType.ELEMENT)
            {
                //attempt to resolve the field
                ReportObject fieldObj = findFieldObject(repDoc, attr.getName());
                if (fieldObj != null)
                    attr.setReportObject(fieldObj);
                else
                    attr.setType(XmlAttributeType.ATTRIBUTE);
            }//if
        }
    }

    /**
     * Looks to see if caption is the name of a field and returns that FieldObject if so.
     *
     * @param caption - A possible FieldObject name.
     * @return The FieldObject or null.
     */
    protected ReportObject findFieldObject(ReportDefinition repDoc, String caption)
    {
        //ask the report if it has a field like the caption
        ReportObject obj = null;

        //for retrieving sections
        int sectLen = repDoc.getSectionCount();
        Section sect = null;

        //for retrieving objects
        int objLen = 0;
        ReportObject rptObj = null;

        //loop on sections
        for (int i = 0; i < sectLen; i++)
        {
            sect = repDoc.getSection(i);
            objLen = sect.getObjectCount();
            //look at all objects for a possible match
            for (int j = 0; j < objLen; j++)
            {
                rptObj = sect.getObject(j);
                // Non-field objects are skipped. Sections and their objects are scanned in order,
                // and the first field whose definition name equals caption wins.
                if (rptObj.isFieldObject())
                {
                    obj = rptObj;
                    FieldObject fieldObj = (FieldObject) rptObj;
                    if (caption.equals(fieldObj.getFieldDefinition().getName()))
                    {
                        return obj;
                    }

                }//if is field
            }//for

        }//next sect
        //no more sections
        return null;
    }

    // ---------------------------------------------------------------------
    // Serialization
    // ---------------------------------------------------------------------
    void writeToTslv(ITslvOutputRecordArchive toTslv) throws SaveLoadException, ArchiveException
    {
        // An unnamed tag, or one not marked as having a valid name, is saved as a record with no
        // fields, no attributes and no closing 338 record. readFromTslv detects this by a record
        // size of 0.
        if (name == null || name.length() == 0 || !hasValidName)
        {
            toTslv.startRecord(337, 1792, 0);
            toTslv.endRecord();
            return;//empty preservable tag

        }//if empty
        //Major type 2
        toTslv.startRecord(337, 1792, 2);
        // This field order must match readFromTslv: name, reserved length, empty, attribute count.
        // Each attribute then follows as its own record, and the closing 338 record comes last.
        toTslv.writeString(name);
        toTslv.writeLength(0);//reserved
        toTslv.writeBoolean(empty);
        toTslv.writeInt(getAttributeCount());
        toTslv.endRecord();

        //list values
        for (Iterator it = attributes.iterator(); it.hasNext();)
        {
            ((XmlAttribute) it.next()).saveTslv(toTslv);
        }//for

        toTslv.startRecord(338, 1792, 0);
        toTslv.endRecord();
    }

    void readFromTslv(ITslvInputRecordArchive fromTslv) throws SaveLoadException, ArchiveException
    {
        fromTslv.startRecord(337, 1792, 101);

        // A size of 0 is the bare record from writeToTslv. Returning here skips the attributes and
        // the closing record, which were never written.
        if (fromTslv.readRecordSize() == 0)
        {
            //empty tag
            fromTslv.endRecord();
            return;
        }
        int count = 0;

        this.name = fromTslv.readString();

        // hasValidName is only ever set to true here, never cleared, so an empty name leaves any
        // earlier value in place.
        if (this.name != null && this.name.length() > 0)
            this.hasValidName = true;

        // The reserved length is read and discarded.
        fromTslv.readCount();
        this.empty = fromTslv.readBoolean();
        count = fromTslv.readByte();
        fromTslv.endRecord();
        XmlAttribute attr = null;
        for (int i = 0; i < count; i++)
        {
            attr = XmlAttribute.fromTslv(fromTslv);
            // An attribute equal to one already loaded under the same prefix aborts the load. A
            // differing one with the same prefix silently replaces the earlier one.
            if (!addOrReplaceAttribute(attr))
                throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingXmlTag");
        }

        //end the record
        fromTslv.startRecord(338, 1792, 101);
        fromTslv.endRecord();
    }

    /**
     * The order must match readFromArchive: name, empty, count, the attributes, and hasValidName
     * last.
     */
    void writeToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.writeString(name);
        archive.writeBoolean(empty);
        archive.writeInt(getAttributeCount());
        List attrs = getAttributes();
        for (Iterator iter = attrs.iterator(); iter.hasNext();)
        {
            ((XmlAttribute) iter.next()).save(archive);
        }
        archive.writeBoolean(hasValidName);
    }

    void readFromArchive(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        name = archive.readString();
        empty = archive.readBoolean();
        List attrs = new ArrayList();
        XmlAttribute attr = null;
        int count = archive.readByte();
        for (int i = 0; i < count; i++)
        {
            attr = new XmlAttribute();
            attr.load(archive);
            attrs.add(attr);
        }
        // Loaded attributes are appended to any already present rather than replacing them.
        addAttributes(attrs);
        hasValidName = archive.readBoolean();
    }

}//public class XmlTag
