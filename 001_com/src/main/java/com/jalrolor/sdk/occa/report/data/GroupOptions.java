/*
 * Holds a group's options: an optional set of condition formulas keyed by
 * GroupOptionsConditionFormulaType, and optional hierarchical sorting options. The formulas are
 * created lazily by their getter. The hierarchical options stay null until set, and null there
 * means the group is not sorted hierarchically. copyTo, hasContent and the XML methods treat the
 * two members side by side, and createMember and saveContents share the element names
 * ConditionFormulas and HierarchicalOptions.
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

public class GroupOptions implements IGroupOptions, IClone, IXMLSerializable
{
    /**
     * Null until it is set, read from XML or first requested through getConditionFormulas.
     */
    private GroupOptionsConditionFormulas conditionFormulas;
    /**
     * Null means no hierarchical sorting; isSortedHierarchically reads exactly this.
     */
    private IHierarchicalOptions hierarchicalOptions;
    
    public GroupOptions(final IGroupOptions groupOptions) {
        this.conditionFormulas = null;
        this.hierarchicalOptions = null;
        // The copy constructor makes a deep copy of the source.
        groupOptions.copyTo(this, true);
    }
    
    public GroupOptions() {
        this.conditionFormulas = null;
        this.hierarchicalOptions = null;
    }
    
    public Object clone(final boolean deep) {
        final GroupOptions groupOptions = new GroupOptions();
        this.copyTo(groupOptions, deep);
        return groupOptions;
    }
    
    public void copyTo(final Object o, final boolean deep) {
        if (o == null) {
            // Rejects null with NullPointerException and a non-IGroupOptions target with
            // ClassCastException before changing anything.
            throw new NullPointerException();
        }
        if (!(o instanceof IGroupOptions)) {
            throw new ClassCastException();
        }
        final IGroupOptions groupOptions = (IGroupOptions)o;
        // Deep copies clone each non-null member. Shallow copies, and null members, are assigned
        // as the same reference, so a null member here clears the target's member.
        if (this.conditionFormulas != null && deep) {
            groupOptions.setConditionFormulas((GroupOptionsConditionFormulas)this.conditionFormulas.clone(deep));
        }
        else {
            groupOptions.setConditionFormulas(this.conditionFormulas);
        }
        if (this.hierarchicalOptions != null && deep) {
            groupOptions.setHierarchicalOptions((IHierarchicalOptions)this.hierarchicalOptions.clone(deep));
        }
        else {
            groupOptions.setHierarchicalOptions(this.hierarchicalOptions);
        }
    }
    
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        // The created object is returned for any element name, but only ConditionFormulas and
        // HierarchicalOptions children are stored, and a null result never overwrites a member.
        if (s.equals("ConditionFormulas")) {
            if (object != null) {
                this.conditionFormulas = (GroupOptionsConditionFormulas)object;
            }
        }
        else if (s.equals("HierarchicalOptions") && object != null) {
            this.hierarchicalOptions = (IHierarchicalOptions)object;
        }
        return object;
    }
    
    public void endElement(final String s, final Map map) {
    }
    
    public boolean hasContent(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IGroupOptions)) {
            return false;
        }
        final IGroupOptions groupOptions = (IGroupOptions)o;
        // getConditionFormulas runs on both sides, so comparing creates empty formula collections
        // where none existed. Hierarchical options are compared as stored, nulls included.
        return CloneUtil.hasContent(this.getConditionFormulas(), groupOptions.getConditionFormulas()) && CloneUtil.hasContent(this.hierarchicalOptions, groupOptions.getHierarchicalOptions());
    }
    
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
    }
    
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.GroupOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.GroupOptions");
    }
    
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Empty condition formula collections are not written.
        xmlWriter.writeObjectElement((this.conditionFormulas == null || this.conditionFormulas.count() <= 0) ? null : this.conditionFormulas, "ConditionFormulas", xmlSerializationContext);
        // Unlike the formulas, the hierarchical options are passed on even when null.
        xmlWriter.writeObjectElement((IXMLSerializable)this.hierarchicalOptions, "HierarchicalOptions", xmlSerializationContext);
    }
    
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    public GroupOptionsConditionFormulas getConditionFormulas() {
        // Lazy creation means this getter never returns null, unlike getHierarchicalOptions.
        if (this.conditionFormulas == null) {
            this.conditionFormulas = new GroupOptionsConditionFormulas();
        }
        return this.conditionFormulas;
    }
    
    public void setConditionFormulas(final GroupOptionsConditionFormulas conditionFormulas) {
        // Accepts null, after which the next getConditionFormulas call creates a new empty
        // collection.
        this.conditionFormulas = conditionFormulas;
    }
    
    public boolean isSortedHierarchically() {
        return this.hierarchicalOptions != null;
    }
    
    public IHierarchicalOptions getHierarchicalOptions() {
        return this.hierarchicalOptions;
    }
    
    public void setHierarchicalOptions(final IHierarchicalOptions hierarchicalOptions) {
        this.hierarchicalOptions = hierarchicalOptions;
    }
}
