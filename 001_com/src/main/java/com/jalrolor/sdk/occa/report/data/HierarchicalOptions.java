/*
 * Holds a group indent and an optional parent ID field, and copies, compares and XML-serializes
 * those two values. Every copy goes through copyTo: the copy constructor calls it on the source,
 * and clone(boolean) calls it on itself. The deep flag decides whether the parent ID field is
 * cloned or shared. When loading, the serialization framework calls readElement for GroupIndent
 * and createMember for ParentIDField. saveContents writes those same two element names, so reading
 * and writing must keep the names in step.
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

public class HierarchicalOptions implements IHierarchicalOptions, IClone, IXMLSerializable {

    /**
     * May be null; copyTo and saveContents both pass a null through unchanged.
     */
    private IField parentIDField;

    private int groupIndent;

    /**
     * Starts from the defaults, then has the source copy into this object with deep set, so its
     * parent ID field is cloned rather than shared; a null source throws NullPointerException.
     */
    public HierarchicalOptions(IHierarchicalOptions hierarchicalOptions) {
        this.parentIDField = null;
        this.groupIndent = 0;
        hierarchicalOptions.copyTo(this, true);
    }

    public HierarchicalOptions() {
        this.parentIDField = null;
        this.groupIndent = 0;
    }

    /**
     * Builds a default instance and fills it through copyTo, passing the deep flag straight
     * through.
     */
    public Object clone(boolean b) {
        final HierarchicalOptions hierarchicalOptions = new HierarchicalOptions();
        this.copyTo(hierarchicalOptions, b);
        return hierarchicalOptions;
    }

    /**
     * Accepts any IHierarchicalOptions target, not only this class; any other object, including
     * null, gets a ClassCastException.
     */
    public void copyTo(Object o, boolean b) {
        if (!(o instanceof IHierarchicalOptions)) {
            throw new ClassCastException();
        }
        final IHierarchicalOptions hierarchicalOptions = (IHierarchicalOptions)o;
        hierarchicalOptions.setGroupIndent(this.groupIndent);
        // The field is cloned only when it is non-null and deep copying is requested; otherwise
        // the target gets the same reference, which may be null.
        if (this.parentIDField != null && b) {
            hierarchicalOptions.setParentIDField((IField)this.parentIDField.clone(b));
        }
        else {
            hierarchicalOptions.setParentIDField(this.parentIDField);
        }
    }

    /**
     * Returns false for null or for an object of another type; otherwise true only when the
     * indents match and CloneUtil.hasContent returns true for the two parent ID fields.
     */
    public boolean hasContent(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IHierarchicalOptions)) {
            return false;
        }
        final IHierarchicalOptions hierarchicalOptions = (IHierarchicalOptions)o;
        return this.groupIndent == hierarchicalOptions.getGroupIndent() && CloneUtil.hasContent(this.parentIDField, hierarchicalOptions.getParentIDField()) != false;
    }

    public void startElement(final String s, final Map map, final Attributes attributes) {
    }

    /**
     * ClassFactory builds the child from its attributes. A non-null result is kept only under the
     * name ParentIDField, and the object is returned to the framework either way.
     */
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        if (s.equals("ParentIDField") && object != null) {
            this.parentIDField = (IField)object;
        }
        return object;
    }

    public void endElement(final String s, final Map map) {
    }

    /**
     * The text is parsed with Integer.valueOf, so "12" sets the indent to 12, while non-numeric
     * text throws NumberFormatException.
     */
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        if (s.equals("GroupIndent")) {
            this.groupIndent = Integer.valueOf(s2);
        }
    }

    /**
     * Writes a root element whose header attributes come from the runtime class name, then the
     * shared contents.
     */
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.HierarchicalOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.HierarchicalOptions");
    }

    /**
     * Writes the same contents nested under whatever element name s the caller supplies.
     */
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }

    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeIntElement("GroupIndent", this.groupIndent, null);
        // The cast requires a non-null parent ID field to also implement IXMLSerializable;
        // otherwise it throws ClassCastException.
        xmlWriter.writeObjectElement((IXMLSerializable)this.parentIDField, "ParentIDField", xmlSerializationContext);
    }

    public IField getParentIDField() {
        return this.parentIDField;
    }

    public int getGroupIndent() {
        return this.groupIndent;
    }

    public void setParentIDField(final IField parentIDField) {
        this.parentIDField = parentIDField;
    }

    public void setGroupIndent(final int groupIndent) {
        this.groupIndent = groupIndent;
    }
}
