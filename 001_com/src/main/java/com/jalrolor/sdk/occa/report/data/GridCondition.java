/*
 * Pairs a group with an optional sort to form one grid condition that can be copied and stored as
 * XML. getSort derives a sort from the group's condition field when none was set, and hasContent
 * relies on that derived sort when comparing. copyTo either shares or clones both members
 * depending on its flag. createMember and saveContents read and write the members as child
 * elements named Group and Sort.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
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
 *<p>Provides functionality to deal with specific grid conditions.
 */
public class GridCondition implements 
    IGridCondition,
    IClone, 
    IXMLSerializable {

    private IGroup group;
    private ISort sort;

    /**
     * Both fields start null and are then filled through toCopy.copyTo, with deep cloning
     * requested.
     */
    public GridCondition(IGridCondition toCopy) {
        group = null;
        sort = null;
        toCopy.copyTo(this, true);
    }

    public GridCondition() {
        group = null;
        sort = null;
    }

    public IGroup getGroup() {
        return group;
    }

    public void setGroup(IGroup group) {
        this.group = group;
    }

    /**
     * The first read with no sort but with a group builds a Sort on the group's condition field
     * and caches it in the field, so later calls return that same object and saveContents writes
     * it. With no group, null is returned.
     */
    public ISort getSort() {
        if (sort == null && group != null) {
            sort = new Sort();
            sort.setSortField(group.getConditionField());
        }
        return sort;
    }

    public void setSort(ISort sort) {
        this.sort = sort;
    }

    /**
     * Starts from an empty condition and delegates to copyTo, so clone follows the same deep or
     * shallow rules.
     */
    public Object clone(boolean flag) {
        GridCondition obj = new GridCondition();
        copyTo(obj, flag);
        return obj;
    }

    public void copyTo(Object obj, boolean flag) {
        if (obj == null) {
            throw new NullPointerException();
        }
        if (!(obj instanceof IGridCondition)) {
            throw new ClassCastException();
        }
        IGridCondition igridcondition = (IGridCondition) obj;
        // With flag true, each non-null member is cloned; otherwise the target receives the same
        // references, so later changes to them show in both conditions.
        if (group != null && flag) {
            igridcondition.setGroup((IGroup) group.clone(flag));
        } else {
            igridcondition.setGroup(group);
        }
        // Copies the stored field without calling getSort, so a sort not yet derived stays null in
        // the target.
        if (sort != null && flag) {
            igridcondition.setSort((ISort) sort.clone(flag));
        } else {
            igridcondition.setSort(sort);
        }
    }

    public boolean hasContent(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IGridCondition)) {
            return false;
        }
        IGridCondition igridcondition = (IGridCondition) obj;
        if (!CloneUtil.hasContent(group, igridcondition.getGroup())) {
            return false;
        }
        // getSort is used on both sides, so an unset sort on this object is created and cached as
        // a side effect of the comparison.
        if (!CloneUtil.hasContent(getSort(), igridcondition.getSort())) {
            return false;
        }
        return true;
    }

    public void endElement(String s, Map map) {
    }

    public void startElement(String s, Map map, Attributes attributes) {
    }

    public void readElement(String s, String s1, Attributes attributes,
                            Map map) {
    }

    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext xmlserializationcontext,
                               Map map, boolean[] aflag) {
        Object obj = ClassFactory.createObject(attributes,
                                               xmlserializationcontext, aflag);
        // A created object is assigned only for the names Group and Sort and only when it is
        // non-null; it is returned in every case.
        if (name.equals("Group")) {
            if (obj != null) {
                group = (IGroup) obj;
            }
        } else if (name.equals("Sort")) {
            if (obj != null) {
                sort = (ISort) obj;
            }
        }
        return obj;
    }

    public void save(XMLWriter xmlwriter,
                     XMLSerializationContext xmlserializationcontext)
        throws IOException {
        xmlwriter.writeStartElement(
                               "PriteRio.GridCondition",
                           XMLSerializationHelper.getHeaderAttributes(
                               XMLConverter.getXMLFromClassName(getClass()
                                       .getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.GridCondition");
    }

    public void save(XMLWriter xmlwriter, String s,
                     XMLSerializationContext xmlserializationcontext)
        throws IOException {
        xmlwriter
        .writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    public void saveContents(XMLWriter xmlwriter,
                             XMLSerializationContext xmlserializationcontext)
        throws IOException {
        xmlwriter.writeObjectElement((IXMLSerializable) group, "Group",
                                     xmlserializationcontext);
        xmlwriter.writeObjectElement((IXMLSerializable) sort, "Sort",
                                     xmlserializationcontext);
    }
}
