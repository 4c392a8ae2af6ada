/*
 * Holds an ordered list of tab stops that reads and writes itself as XML. When reading,
 * createMember builds each child object through ClassFactory and appends it in document order.
 * When saving, each element is written as a "TabStop" member, so a saved list reads back in the
 * same order. The controller add and remove hooks are not meant to be reached, and
 * isDirectlyControllable reports false.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a collection of TabStop objects.
 */
public class TabStops extends ReportSDKVector<ITabStop> implements IClone, IXMLSerializable {

    /**
     * Initializes a new instance of the TabStops class
     *
     * @param tabStops the tab stops used to initialize this instance
     */
    public TabStops(TabStops tabStops) {
        // Copies deeply from the given list. A null argument throws NullPointerException.
        tabStops.copyTo(this, true);
    }

    /**
     * Initializes a new instance of the TabStops class
     */
    public TabStops() {
        super();
    }

    public Object createMember(final String memberName,
                               final Attributes attrs,
                               final XMLSerializationContext context,
                               final Map externalContext,
                               boolean[] created) {
        // The factory is called for every member name. Its result is returned even when it is not
        // appended below.
        Object member = ClassFactory.createObject(attrs, context, created);

        // Only members named "TabStop" are kept, and a null result from the factory is skipped
        // rather than added.
        if (memberName.equals("TabStop") && member != null) {
            // The cast assumes the factory built an ITabStop; any other type throws
            // ClassCastException here.
            add((ITabStop) member);
        }

        return member;
    }

    public void endElement(String name, Map map) {

    }


    /**
     * Returns the tab stop at the specified index
     */
    public ITabStop getTabStop(int Index) {
        return get(Index);
    }

    public void readElement(final String name, final String value,
                            final Attributes attrs,
                            final Map externalContext) {
    }

    /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
    public void save(XMLWriter xw, XMLSerializationContext context) throws IOException {
        // The element name written here is fixed, while the header attributes are taken from this
        // class's own name.
        String fullName = "PriteRio.TabStops";
        Properties atts = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        xw.writeStartElement(fullName, atts);
        saveContents(xw, context);
        xw.writeEndElement(fullName);
    }

    /* (non-Javadoc)
     * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter xw, String memberName, XMLSerializationContext context) throws IOException {
        // This form is used when the list is nested in another object. The caller supplies the
        // element name and "2" is passed to the writer with it.
        xw.writeStartObjectElement(memberName, "2", this, context);
        saveContents(xw, context);
        xw.writeEndElement(memberName);
    }

    public void saveContents(XMLWriter xw, XMLSerializationContext context) throws IOException {
        int cnt = this.size();
        for (int i = 0; i < cnt; i++) {
            // Each element must also be IXMLSerializable, or this cast throws ClassCastException
            // partway through the output.
            IXMLSerializable se = (IXMLSerializable) this.get(i);
            se.save(xw, "TabStop", context);
        }
    }

    public void startElement(String pName, Map externalContext, Attributes attrs) {
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.ReportSDKVector#doControllerAdd(int, java.lang.Object)
     */
    protected void doControllerAdd(final int index, final ITabStop newValue) {

        // With assertions enabled, reaching this throws AssertionError. With them disabled, the
        // call does nothing.
        assert false : "not directly controllable";
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.ReportSDKVector#doControllerRemove(int)
     */
    protected void doControllerRemove(int index) {

        assert false : "not directly controllable";

    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.IControllable#isDirectlyControllable()
     */
    public boolean isDirectlyControllable() {

        // Reporting false tells the controller machinery that this list is not changed through it
        // directly.
        return false;
    }
}
