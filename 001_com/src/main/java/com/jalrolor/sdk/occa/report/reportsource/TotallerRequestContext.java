/*
 * Extends the general request context with the settings for a totaller request: a starting child
 * number, a count of levels past the root, a list of maximum node counts and a root group path.
 * Each copy, comparison and XML method runs the RequestContext version first and then handles
 * these four fields. While reading, a nested RequestContext element is held in a separate field.
 * At endElement with an empty element name, it is copied shallowly into this object.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class TotallerRequestContext extends RequestContext implements ITotallerRequestContext, IClone, IXMLSerializable {
    private int startingChildNumber = 0;
    private int numberLevelsPastRoot = 0;
    private ArrayList maxNodeCounts = null;
    private IGroupPath rootGroupPath = null;
    /**
     * Holds a nested RequestContext found while parsing. In this class, only endElement reads it.
     */
    private RequestContext requestContext = null;
    private static final String TOTALLER_REQUEST_CONTEXT_TAG = "PriteRio.TotallerRequestContext";
    private static final String STARTING_CHILD_NUMBER_TAG = "StartingChildNumber";
    private static final String NUMBER_LEVELS_PAST_ROOT_TAG = "NumberLevelsPastRoot";
    private static final String MAX_NODE_COUNTS_TAG = "MaxNodeCounts";
    private static final String ROOT_GROUP_PATH_TAG = "RootGroupPath";

    /**
     * Copies the source into this object with deep set to true, so the source must implement
     * IClone. A null source throws NullPointerException.
     */
    public TotallerRequestContext(ITotallerRequestContext trc) {
        ((IClone) trc).copyTo(this, true);
    }

    public TotallerRequestContext() {
    }

    public TotallerRequestContext(RequestContext value) {
        super(value);
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.sdk.occa.report.lib.IClone
    public Object clone(boolean deep) {
        TotallerRequestContext src = new TotallerRequestContext();
        copyTo(src, deep);
        return src;
    }

    /**
     * The null check comes before super.copyTo, but the type check comes after it. A target that
     * is some other kind of context therefore reaches the base copy before ClassCastException is
     * thrown.
     */
    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.sdk.occa.report.lib.IClone
    public void copyTo(Object clone, boolean deep) {
        ITotallerRequestContext target;
        if (clone == null) {
            throw new NullPointerException();
        }
        super.copyTo(clone, deep);
        if (clone instanceof ITotallerRequestContext) {
            target = (ITotallerRequestContext) clone;
        } else {
            throw new ClassCastException();
        }
        target.setStartingChildNumber(this.startingChildNumber);
        target.setNumberLevelsPastRoot(this.numberLevelsPastRoot);
        // A deep copy gets a new ArrayList from ArrayList.clone, which copies only the list
        // itself, so its elements stay shared. Example: cloning [5, 9] gives a separate list, and
        // adding to it leaves the source unchanged.
        if (this.maxNodeCounts != null && deep) {
            target.setMaxNodeCounts((ArrayList) this.maxNodeCounts.clone());
        } else {
            target.setMaxNodeCounts(this.maxNodeCounts);
        }
        // The root group path is cloned only when deep is true and the path is non-null. Otherwise
        // the target shares the same reference or gets null.
        if (this.rootGroupPath != null && deep) {
            target.setRootGroupPath((IGroupPath) this.rootGroupPath.clone(deep));
        } else {
            target.setRootGroupPath(this.rootGroupPath);
        }
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public ArrayList getMaxNodeCounts() {
        return this.maxNodeCounts;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public int getNumberLevelsPastRoot() {
        return this.numberLevelsPastRoot;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public IGroupPath getRootGroupPath() {
        return this.rootGroupPath;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public int getStartingChildNumber() {
        return this.startingChildNumber;
    }

    /**
     * Rejects null and non-totaller targets, then requires the base fields to match through
     * super.hasContent. It then compares the two counts, the node count list with
     * CloneUtil.equalObjects, and the root group path with CloneUtil.hasContent.
     */
    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.sdk.occa.report.lib.IClone
    public boolean hasContent(Object target) {
        if (target == null) {
            return false;
        }
        if (!(target instanceof ITotallerRequestContext)) {
            return false;
        }
        ITotallerRequestContext that = (ITotallerRequestContext) target;
        if (!super.hasContent(that)) {
            return false;
        }
        if (this.startingChildNumber != that.getStartingChildNumber()) {
            return false;
        }
        if (this.numberLevelsPastRoot != that.getNumberLevelsPastRoot()) {
            return false;
        }
        if (!CloneUtil.equalObjects(this.maxNodeCounts, that.getMaxNodeCounts())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.rootGroupPath, that.getRootGroupPath())) {
            return false;
        }
        return true;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public void setMaxNodeCounts(ArrayList newMaxNodeCounts) {
        this.maxNodeCounts = newMaxNodeCounts;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public void setNumberLevelsPastRoot(int newNumberLevelsPastRoot) {
        this.numberLevelsPastRoot = newNumberLevelsPastRoot;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public void setRootGroupPath(IGroupPath newRootGroupPath) {
        this.rootGroupPath = newRootGroupPath;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext
    public void setStartingChildNumber(int newStartingChildNumber) {
        this.startingChildNumber = newStartingChildNumber;
    }

    /**
     * Standalone form: wraps the contents, base fields first, in a fixed element whose header
     * attributes are built from the runtime class name.
     */
    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.xml.serialization.IXMLSerializable
    public void save(XMLWriter xw, XMLSerializationContext ctx) throws IOException {
        xw.writeStartElement(TOTALLER_REQUEST_CONTEXT_TAG, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xw, ctx);
        xw.writeEndElement(TOTALLER_REQUEST_CONTEXT_TAG);
    }

    /**
     * Child form, with the element name chosen by the enclosing object.
     */
    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.xml.serialization.IXMLSerializable
    public void save(XMLWriter xw, String tagName, XMLSerializationContext ctx) throws IOException {
        xw.writeStartObjectElement(tagName, "2", this, ctx);
        saveContents(xw, ctx);
        xw.writeEndElement(tagName);
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter xw, XMLSerializationContext ctx) throws IOException {
        // The base context's elements are written before this class's own, so the totaller fields
        // follow them in the output.
        super.saveContents(xw, ctx);
        xw.writeIntElement("StartingChildNumber", this.startingChildNumber, null);
        xw.writeIntElement("NumberLevelsPastRoot", this.numberLevelsPastRoot, null);
        // Only the first node count is serialized; an unset list writes nothing
        if (this.maxNodeCounts != null && !this.maxNodeCounts.isEmpty()) {
            XMLSerializationHelper.writeVariantObject(xw, MAX_NODE_COUNTS_TAG, this.maxNodeCounts.get(0), ctx);
        }
        // The root group path goes through its IXMLSerializable view, so a non-null path must
        // implement that interface.
        xw.writeObjectElement((IXMLSerializable) this.rootGroupPath, ROOT_GROUP_PATH_TAG, ctx);
    }

    /**
     * Lets the base class build the object first, then keeps that same object in the field that
     * matches the element name. For MaxNodeCounts the object is cast to ArrayList, and a
     * RequestContext element is only held for endElement.
     */
    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.xml.serialization.IXMLSerializable
    public Object createMember(String elementType, Attributes attrs, XMLSerializationContext ctx, Map attributeList, boolean[] match) {
        Object obj = super.createMember(elementType, attrs, ctx, attributeList, match);
        if (elementType.equals(MAX_NODE_COUNTS_TAG)) {
            this.maxNodeCounts = (ArrayList) obj;
        } else if (elementType.equals(ROOT_GROUP_PATH_TAG)) {
            this.rootGroupPath = (IGroupPath) obj;
        } else if (elementType.equals("RequestContext")) {
            this.requestContext = (RequestContext) obj;
        }
        return obj;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.xml.serialization.IXMLSerializable
    public void readElement(String elementType, String elementValue, Attributes attrs, Map attributeList) {
        // Every element is offered to the base class first, then matched against this class's own
        // names.
        super.readElement(elementType, elementValue, attrs, attributeList);
        if (elementType.equals("StartingChildNumber")) {
            this.startingChildNumber = XMLConverter.getInt(elementValue);
            return;
        }
        if (elementType.equals("NumberLevelsPastRoot")) {
            this.numberLevelsPastRoot = XMLConverter.getInt(elementValue);
        } else if (elementType.equals(MAX_NODE_COUNTS_TAG)) {
            // A MaxNodeCounts element becomes a fresh one-item list that replaces any earlier
            // list; a null variant leaves the field as it was. Example: a saved list [4, 7] is
            // written as 4 and read back as [4].
            Object obj = XMLSerializationHelper.getVariantObject(elementValue, attrs);
            if (obj != null) {
                this.maxNodeCounts = new ArrayList();
                this.maxNodeCounts.add(obj);
            }
        }
    }

    /**
     * Acts only when the element name is empty and a nested RequestContext was read. The nested
     * object then copies itself into this one with deep set to false, so both share the members it
     * passes over.
     */
    @Override // com.jalrolor.sdk.occa.report.reportsource.RequestContext, com.jalrolor.xml.serialization.IXMLSerializable
    public void endElement(String elementType, Map attributeList) {
        if (elementType != null && elementType.length() == 0 && this.requestContext != null) {
            this.requestContext.copyTo(this, false);
        }
    }
}
