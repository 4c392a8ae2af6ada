package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The OlapGridObject represents an object on the print report for an OLAP Grid.
 * 
 */
public class OlapGridObject extends ReportObject implements IOlapGridObject, IClone

{
    /**
     * The kind is set before the copy runs, so a copy always comes out as an OLAP grid whatever
     * the source reports.
     */
    public OlapGridObject(IOlapGridObject rpo) {
        this.setKind(ReportObjectKind.olapGrid);

        // but always copy the contents.
        rpo.copyTo((Object) this, true);
    }

    public OlapGridObject() {
        this.setKind(ReportObjectKind.olapGrid);

    }

    /**
     * A clone implementation.
     * 
     * @return An object of this type that is nearly identical to this.
     */
    public Object clone(boolean deep) {
        // Starts from the no-argument constructor, so the clone already has the OLAP grid kind
        // before copyTo fills it.
        OlapGridObject retValue = new OlapGridObject();
        this.copyTo((Object) retValue, deep);
        return retValue;
    }

    /**
     * A method to assist in implementing the clone method.
     * 
     * @param otherObj
     *            An object that will become a deep copy of this.
     * @exception ClassCastException
     *                When the object is not a descendant of this object.
     */
    public void copyTo(Object otherObj, boolean deep) {

        // Base data is copied first; the type check comes afterwards, so a target that is not an
        // IOlapGridObject has already had the base fields written when ClassCastException is
        // thrown.
        super.copyTo(otherObj, deep);

        if (!(otherObj instanceof IOlapGridObject))
            throw new ClassCastException();
    }

    public Object createMember(String tag, Attributes attrs, XMLSerializationContext ctx, Map readState, boolean[] created) {

        return super.createMember(tag, attrs, ctx, readState, created);

    }

    public void endElement(String tag, Map readState) {
        // Place class specific end-processing here.
    }

    /**
     * A method for determining if this objects state is identical to another.
     * 
     * @param otherObj
     *            The object to compare this object to.
     * @return <b>true</b> if this object is the same as <b>otherObj</b>,
     *         false otehrwise.
     */
    public boolean hasContent(Object otherObj) {

        // Gives no state beyond ReportObject, so equality is the type check plus the base
        // comparison.
        if (otherObj == null)
            return false;

        if (!(otherObj instanceof IOlapGridObject))
            return false;

        IOlapGridObject other = (IOlapGridObject) otherObj;

        if (!super.hasContent(other))
            return false;

        return true;
    }

    public void readElement(String tag, String value, Attributes attrs, Map readState) {
        super.readElement(tag, value, attrs, readState);
    }

    /**
     * This method saves this object to XML
     * 
     * @param out
     *            The writer to use.
     * @param ctx
     *            The serialization context to use.
     * @exception IOException
     *                A problem arises writing output.
     * 
     * @NOTE Probably, you don't have to change this method to support new
     *       members.
     */
    public void save(XMLWriter out, XMLSerializationContext ctx) throws IOException {
        // Top-level form: the element name is fixed and the header attributes come from the
        // runtime class name.
        out.writeStartElement("PriteRio.OlapGridObject",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(out, ctx);
        out.writeEndElement("PriteRio.OlapGridObject");
    }

    /**
     * This method saves this object to XML
     * 
     * @param out
     *            The writer to use.
     * @param tagName
     *            The name to use as a tag when saving this object.
     * @param ctx
     *            The serialization context to use.
     * @exception IOException
     *                A problem arises writing output.
     * 
     * @NOTE Probably, you don't have to change this method to support new
     *       members.
     */
    public void save(XMLWriter out, String tagName, XMLSerializationContext ctx) throws IOException {
        // Nested form: the caller supplies the tag, and the "2" is passed to the writer for the
        // object element.
        out.writeStartObjectElement(tagName, "2", this, ctx);
        this.saveContents(out, ctx);
        out.writeEndElement(tagName);
    }

    public void saveContents(XMLWriter out, XMLSerializationContext ctx) throws IOException {
        super.saveContents(out, ctx);
    }

    public void startElement(String tag, Map readState, Attributes attrs) {
        // Place class specific intiializations here.
    }

}
