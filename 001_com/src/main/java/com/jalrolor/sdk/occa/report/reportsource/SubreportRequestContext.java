/*
 * Describes a request aimed at one subreport: its name, a page number that starts at 1, x and y
 * offsets, and an optional totaller node ID. clone and the copy constructor both go through
 * copyTo, and hasContent compares the same five values. saveContents writes them as XOffset,
 * YOffset, PageNumber, SubreportName and TotallerNodeID elements. On reading, readElement restores
 * the four simple values from element text, while createMember builds and stores the node ID
 * object.
 */
package com.jalrolor.sdk.occa.report.reportsource;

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

public class SubreportRequestContext implements ISubreportRequestContext, IClone, IXMLSerializable {
    private String subreportName = null;
    /**
     * Defaults to 1 instead of 0, so a context built with the no-argument constructor points at
     * the first page until set.
     */
    private int pageNumber = 1;
    private int xOffset = 0;
    private int yOffset = 0;
    private ITotallerNodeID totallerNodeID = null;
    private static final String SUBREPORT_CONTEXT_TAG = "PriteRio.SubreportRequestContext";
    private static final String SUBREPORT_NAME_TAG = "SubreportName";
    private static final String PAGE_NUMBER_TAG = "PageNumber";
    private static final String X_OFFSET_TAG = "XOffset";
    private static final String Y_OFFSET_TAG = "YOffset";
    private static final String TOTALLER_NODE_ID_TAG = "TotallerNodeID";

    /**
     * Fills this object by having the source copy itself in with deep set to true, so the source
     * must also implement IClone. A null source throws NullPointerException.
     */
    public SubreportRequestContext(ISubreportRequestContext srhc) {
        ((IClone) srhc).copyTo(this, true);
    }

    public SubreportRequestContext() {
    }

    @Override // com.jalrolor.sdk.occa.report.lib.IClone
    public Object clone(boolean deep) {
        SubreportRequestContext src = new SubreportRequestContext();
        copyTo(src, deep);
        return src;
    }

    /**
     * The name and the three integers are assigned directly. The node ID, when present, goes
     * through its own clone(deep) with the caller's flag, even for a shallow copy. A null node ID
     * sets the target's to null.
     */
    @Override // com.jalrolor.sdk.occa.report.lib.IClone
    public void copyTo(Object clone, boolean deep) {
        ISubreportRequestContext target;
        if (clone == null) {
            throw new NullPointerException();
        }
        if (clone instanceof ISubreportRequestContext) {
            target = (ISubreportRequestContext) clone;
        } else {
            throw new ClassCastException();
        }
        target.setSubreportName(this.subreportName);
        target.setPageNumber(this.pageNumber);
        target.setXOffset(this.xOffset);
        target.setYOffset(this.yOffset);
        if (this.totallerNodeID != null) {
            // The node ID must implement IClone for this cast, and its clone is then cast back to
            // ITotallerNodeID.
            target.setTotallerNodeID((ITotallerNodeID) ((IClone) this.totallerNodeID).clone(deep));
        } else {
            target.setTotallerNodeID(null);
        }
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public int getPageNumber() {
        return this.pageNumber;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public String getSubreportName() {
        return this.subreportName;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public ITotallerNodeID getTotallerNodeID() {
        return this.totallerNodeID;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public int getXOffset() {
        return this.xOffset;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public int getYOffset() {
        return this.yOffset;
    }

    /**
     * Checks the offsets and page number first, then the name, where two nulls match and a null
     * against a non-null does not. The node ID is compared last through its own hasContent.
     * Example: two contexts that are identical except for YOffset 10 versus 12 return false at the
     * second check.
     */
    @Override // com.jalrolor.sdk.occa.report.lib.IClone
    public boolean hasContent(Object target) {
        if (target == null) {
            return false;
        }
        if (!(target instanceof ISubreportRequestContext)) {
            return false;
        }
        ISubreportRequestContext that = (ISubreportRequestContext) target;
        if (this.xOffset != that.getXOffset()) {
            return false;
        }
        if (this.yOffset != that.getYOffset()) {
            return false;
        }
        if (this.pageNumber != that.getPageNumber()) {
            return false;
        }
        if (this.subreportName == null) {
            if (that.getSubreportName() != null) {
                return false;
            }
        } else if (!CloneUtil.equalStrings(this.subreportName, that.getSubreportName())) {
            return false;
        }
        if (this.totallerNodeID == null) {
            if (that.getTotallerNodeID() != null) {
                return false;
            }
        } else if (!((IClone) this.totallerNodeID).hasContent(that.getTotallerNodeID())) {
            return false;
        }
        return true;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public void setPageNumber(int i) {
        this.pageNumber = i;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public void setSubreportName(String string) {
        this.subreportName = string;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public void setTotallerNodeID(ITotallerNodeID iTotallerNodeID) {
        this.totallerNodeID = iTotallerNodeID;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public void setXOffset(int newXOffset) {
        this.xOffset = newXOffset;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ISubreportRequestContext
    public void setYOffset(int newYOffset) {
        this.yOffset = newYOffset;
    }

    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void save(XMLWriter xw, XMLSerializationContext ctx) throws IOException {
        // Writes a standalone element named by SUBREPORT_CONTEXT_TAG. Its header attributes are
        // derived from this object's runtime class name, so a subclass puts its own name in the
        // header.
        xw.writeStartElement(SUBREPORT_CONTEXT_TAG, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xw, ctx);
        xw.writeEndElement(SUBREPORT_CONTEXT_TAG);
    }

    /**
     * Child form: the enclosing object picks the element name in place of the fixed tag.
     */
    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void save(XMLWriter xw, String tagName, XMLSerializationContext ctx) throws IOException {
        xw.writeStartObjectElement(tagName, "2", this, ctx);
        saveContents(xw, ctx);
        xw.writeEndElement(tagName);
    }

    /**
     * readElement does not depend on this order, since it dispatches on each element's name.
     */
    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter xw, XMLSerializationContext ctx) throws IOException {
        xw.writeIntElement(X_OFFSET_TAG, this.xOffset, null);
        xw.writeIntElement(Y_OFFSET_TAG, this.yOffset, null);
        xw.writeIntElement(PAGE_NUMBER_TAG, this.pageNumber, null);
        xw.writeTextElement("SubreportName", this.subreportName, null);
        // The node ID is cast to IXMLSerializable to be written, so a non-null value must
        // implement that interface.
        xw.writeObjectElement((IXMLSerializable) this.totallerNodeID, TOTALLER_NODE_ID_TAG, ctx);
    }

    /**
     * Builds whatever object ClassFactory makes from the attributes for every child element, but
     * keeps it only under the TotallerNodeID name. The object is returned either way.
     */
    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public Object createMember(String elementType, Attributes attrs, XMLSerializationContext ctx, Map attributeList, boolean[] match) {
        Object obj = ClassFactory.createObject(attrs, ctx, match);
        if (elementType.equals(TOTALLER_NODE_ID_TAG)) {
            this.totallerNodeID = (ITotallerNodeID) obj;
            return obj;
        }
        return obj;
    }

    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void startElement(String elementType, Map attributeList, Attributes attrs) {
    }

    /**
     * Parses the three integer elements with XMLConverter.getInt and takes the name text as it is;
     * unknown element names are ignored. Example: a PageNumber element with text 3 sets pageNumber
     * to 3.
     */
    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void readElement(String elementType, String elementValue, Attributes attrs, Map attributeList) {
        if (elementType.equals(X_OFFSET_TAG)) {
            this.xOffset = XMLConverter.getInt(elementValue);
            return;
        }
        if (elementType.equals(Y_OFFSET_TAG)) {
            this.yOffset = XMLConverter.getInt(elementValue);
        } else if (elementType.equals(PAGE_NUMBER_TAG)) {
            this.pageNumber = XMLConverter.getInt(elementValue);
        } else if (elementType.equals("SubreportName")) {
            this.subreportName = elementValue;
        }
    }

    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void endElement(String elementType, Map attributeList) {
    }
}
