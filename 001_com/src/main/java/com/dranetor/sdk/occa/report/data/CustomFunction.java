/*
 * A named formula that can also be linked to a repository object through a URI and a version
 * number. Formula content comes from the superclass, and this class adds the name, linked URI and
 * version. readElement fills these from the Name, LinkedURI and Version elements, which
 * saveContents writes after the formula's own content. The setters hand their assignments to
 * controllableMixin.makeChange, whereas readElement and copyTo's empty-name branch assign the
 * fields directly. refresh and doControllerModification reach the controller interface held by the
 * same mixin.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CustomFunction extends Formula
    implements IXMLSerializable, ICustomFunction, IRepositoryObjectInternal {
    private String name = null;
    private String linkedURI = null;
    /**
     * Starts at -1 until it is set through setVersion, copied, or read from a Version element.
     */
    private int version = -1;

    public CustomFunction(ICustomFunction source) {
        source.copyTo(this, true);
    }

    public CustomFunction() {}

    public Object clone(boolean cloneInternals) {
        CustomFunction clone = new CustomFunction();
        copyTo(clone, cloneInternals);
        return clone;
    }

    /**
     * Copies the formula content through the superclass, then the name, linked URI and version.
     * The last two go through casts to CustomFunction, so the target must be an instance of this
     * class and not merely of ICustomFunction.
     */
    public void copyTo(Object object, boolean cloneInternals) {
        if (object == null)
            throw new NullPointerException();
        super.copyTo(object, cloneInternals);
        if (!(object instanceof ICustomFunction))
            throw new ClassCastException();
        ICustomFunction target = (ICustomFunction)object;
        // A non-empty name goes through setName; a null or empty name is copied directly, since
        // setName rejects it.
        if (name == null || name.length() == 0)
            ((CustomFunction)target).name = name;
        else
            target.setName(name);
        ((CustomFunction)target).setLinkedURI(linkedURI);
        ((CustomFunction)target).setVersion(version);
    }

    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext cxt, Map map,
                               boolean[] flags) {
        // Has no complex child members: every field is a simple element handled by readElement, so
        // null is returned for any member element.
        return null;
    }

    public void endElement(String str, Map map) {
    }

    //ICustomFunction
    public String getName() {
        return this.name;
    }

    public boolean hasContent(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof IFormula))
            return false;
        // Content is equal only when the formula parts match through the superclass and then the
        // name, linked URI and version all match; the first mismatch returns false.
        if (!super.hasContent((IFormula)obj))
            return false;
        if (!(obj instanceof ICustomFunction))
            return false;
        ICustomFunction other = (ICustomFunction)obj;
        if (!CloneUtil.equalStrings(name, other.getName()))
            return false;
        // Requires the other object to also implement IRepositoryObjectInternal, because its URI
        // and version are read through that interface.
        IRepositoryObjectInternal ro = (IRepositoryObjectInternal)other;
        if (!CloneUtil.equalStrings(linkedURI, ro.getLinkedURI()))
            return false;
        if (this.version != ro.getVersion())
            return false;
        return true;
    }

    public void readElement(String elementName, String value, Attributes attributes,
                            Map map) {
        // The superclass handles its own formula elements first. The assignments below bypass
        // setName, so its non-empty check does not apply when loading.
        super.readElement(elementName, value, attributes, map);
        if (elementName.equals("Name"))
            name = value;
        else if (elementName.equals("LinkedURI"))
            linkedURI = value;
        else if (elementName.equals("Version"))
            version = XMLConverter.getInt(value);
    }

    public void save(XMLWriter writer,
                     XMLSerializationContext cxt) throws IOException {
        java.util.Properties x = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        writer.writeStartElement("PriteRio.CustomFunction", x);
        saveContents(writer, cxt);
        writer.writeEndElement("PriteRio.CustomFunction");
    }

    public void save(XMLWriter writer, String s,
                     XMLSerializationContext cxt) throws IOException {
        writer.writeStartObjectElement(s, "2", this, cxt);
        saveContents(writer, cxt);
        writer.writeEndElement(s);
    }

    public void saveContents(XMLWriter writer,
                                XMLSerializationContext cxt) throws IOException {
        super.saveContents(writer, cxt);
        // These element names must match the ones tested in readElement for a saved function to
        // load back.
        writer.writeTextElement("Name", name, null);
        writer.writeTextElement("LinkedURI", getLinkedURI(), null);
        writer.writeIntElement("Version", getVersion(), null);
    }

    public void setName(final String name) {
        // Null or empty names are rejected before any change is submitted.
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException();
        controllableMixin.makeChange(new IChange() {

            @Override
            public void run() {
                CustomFunction.this.name = name;
            }

        });
    }

    public void startElement(String str, Map map, Attributes attributes) {
    }

    //IRepositoryObject

    /**
     * The URI of the metadata object that sourced this object or null
     * for non-connected objects.
     */
    public String getLinkedURI() {
        return this.linkedURI;
    }

    /**
     * The version id of this object.
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * Set the Linked URI.
     */
    public void setLinkedURI(final String newURI) {
        controllableMixin.makeChange(new IChange() {

            @Override
            public void run() {
                CustomFunction.this.linkedURI = newURI;
            }

        });
    }

    /**
     * Set the version.
     */
    public void setVersion(final int newVersion) {
        controllableMixin.makeChange(new IChange() {

            @Override
            public void run() {
                CustomFunction.this.version = newVersion;
            }

        });
    }

    /**
     * True if this object is connected to a metadata object.
     */
    public boolean isConnected() {
        String uri = this.getLinkedURI();
        // A null URI and an empty URI both count as not connected; disconnect sets it to null.
        return uri != null && uri.length() > 0;
    }

    public void disconnect() {
        setLinkedURI(null);
    }

    /**
     * Refresh this object from the repository.
     */
    public void refresh() {
        IEROMControllerInterface iInterface =
            (IEROMControllerInterface)controllableMixin.getControllerInterface();
        // Delegates to the repository service taken from the controller interface, passing this
        // object to be refreshed.
        iInterface.getRepositoryService().refreshRepositoryObject(this);
    }

    /**
     * Applies the state of the modified object through the controller,
     * renaming first if the name changed.
     */
    public void doControllerModification(Object obj)
        throws ReportSDKException {
        ICustomFunction modified = (ICustomFunction)obj;
        IEROMControllerInterface iInterface =
            (IEROMControllerInterface)controllableMixin.getControllerInterface();
        // Names that differ only in case, such as Total and TOTAL, skip the rename. Otherwise the
        // rename is issued first, and modify then applies the rest of the modified object's state.
        if (!CloneUtil.equalStringsIgnoreCase(getName(), modified.getName()))
            iInterface.getCustomFunctionController().rename(this,
                                                            modified.getName());
        iInterface.getCustomFunctionController().modify(this, modified);
    }

    public boolean isDirectlyControllable() {
        return true;
    }

}
