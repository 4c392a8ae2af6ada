/*
 * Holds four int margins as a mutable value that can be copied, compared and serialized to XML.
 * The copy constructor and clone both go through copyTo, which pushes the four values onto any
 * IPageMargins through its setters. Loading goes tag by tag through readElement and saving goes
 * through saveContents. Both use the same four tag constants, so the XML names stay in step.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PageMargins implements IPageMargins, IClone, IXMLSerializable {
    /**
     * Each margin defaults to zero, and the code attaches no unit to these values.
     */
    private int top = 0;
    private int bottom = 0;
    private int left = 0;
    private int right = 0;

    /**
     * Copies by asking the source to write into this object, so a null source throws
     * NullPointerException.
     */
    public PageMargins(IPageMargins pageMargins) {
        pageMargins.copyTo(this, true);
    }

    public PageMargins() {
    }

    /**
     * The flag is passed on to copyTo, which ignores it, so deep and shallow clones produce the
     * same four-int copy.
     */
    public Object clone(boolean flag) {
        PageMargins pageMargins = new PageMargins();
        this.copyTo(pageMargins, flag);
        return pageMargins;
    }

    /**
     * Compares values without overriding equals. It returns true only for an IPageMargins whose
     * four values all match. For example, margins 10,10,5,5 checked against 10,10,5,6 pass three
     * checks and fail on right.
     */
    public boolean hasContent(Object object) {
        if (object == null) {
            return false;
        } else if (!(object instanceof IPageMargins)) {
            return false;
        } else {
            IPageMargins pageMargins = (IPageMargins)object;
            if (this.top != pageMargins.getTop()) {
                return false;
            } else if (this.bottom != pageMargins.getBottom()) {
                return false;
            } else if (this.left != pageMargins.getLeft()) {
                return false;
            } else {
                return this.right == pageMargins.getRight();
            }
        }
    }

    /**
     * Unlike hasContent, which answers false, this throws NullPointerException for a null target
     * and ClassCastException for a target that is not an IPageMargins.
     */
    public void copyTo(Object object, boolean flag) {
        if (object == null) {
            throw new NullPointerException();
        } else if (!(object instanceof IPageMargins)) {
            throw new ClassCastException();
        } else {
            IPageMargins pageMargins = (IPageMargins)object;
            pageMargins.setTop(this.top);
            pageMargins.setBottom(this.bottom);
            pageMargins.setLeft(this.left);
            pageMargins.setRight(this.right);
        }
    }

    public int getTop() {
        return this.top;
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getLeft() {
        return this.left;
    }

    public int getRight() {
        return this.right;
    }

    public void setTop(int i) {
        this.top = i;
    }

    public void setBottom(int i) {
        this.bottom = i;
    }

    public void setLeft(int i) {
        this.left = i;
    }

    public void setRight(int i) {
        this.right = i;
    }

    /**
     * readElement and saveContents share these names, so renaming one changes both the XML that is
     * written and the XML that is accepted.
     */
    private static final String topTag = "Top";
    private static final String bottomTag = "Bottom";
    private static final String leftTag = "Left";
    private static final String rightTag = "Right";
    public void startElement(String s, Map map, Attributes attributes) {
    }

    /**
     * Here s is the element name and s1 is its text. Unmatched names are ignored and leave every
     * field unchanged.
     */
    public void readElement(String s, String s1, Attributes attributes, Map map) {
        if (s.equals(topTag)) {
            this.top = XMLConverter.getInt(s1);
        } else if (s.equals(bottomTag)) {
            this.bottom = XMLConverter.getInt(s1);
        } else if (s.equals(leftTag)) {
            this.left = XMLConverter.getInt(s1);
        } else if (s.equals(rightTag)) {
            this.right = XMLConverter.getInt(s1);
        } 
    }

    public void endElement(String s, Map map) {
    }

    /**
     * The margins have no child objects, so this returns null for every element.
     */
    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean[] aflag) {
        return null;
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeStartElement("PriteRio.PageMargins", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.PageMargins");
    }

    /**
     * Unlike the one-argument save, this writes the start element under the caller's name s, using
     * writeStartObjectElement.
     */
    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        this.saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    /**
     * Writes top, bottom, left and right in that order. readElement matches by name, so the order
     * does not matter when reading.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeIntElement(topTag, this.top, null);
        xmlwriter.writeIntElement(bottomTag, this.bottom, null);
        xmlwriter.writeIntElement(leftTag, this.left, null);
        xmlwriter.writeIntElement(rightTag, this.right, null);
    }
}
