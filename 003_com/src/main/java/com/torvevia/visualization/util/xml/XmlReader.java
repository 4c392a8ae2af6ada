package com.torvevia.visualization.util.xml;

import com.torvevia.visualization.internal.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.XMLConstants;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML based data format reader. The semantics of the methods exposed by
 * <code>XmlReader</code> directly follow the semantics of the ones
 * in <code>javax.xml.stream.XMLStreamReader</code>.
 * <p/>
 * The main XML processing loop is controlled by the <code>hasNext</code>
 * and <code>next</code> methods. The next event can be determined by calling
 * the <code>getEventType</code> method. There are several accessor methods to
 * determine event specific properties such as the local name using the
 * <code>getName</code> method.
 * <p/>
 * The <code>XmlReader</code> can also read entire element text contents using
 * the <code>readText</code> method.
 */
public class XmlReader {
    /**
     * Interns names so they can be compared by reference with ==; the first string added for a
     * given text stays the shared instance.
     */
    private static class XmlNameTable implements IXmlNameTable {
        private final Map map = new HashMap();

        XmlNameTable() {
        }

        public final String add(final String text) {
            if (text == null) {
                return null;
            }

            // put replaces the stored value, so the previous shared instance is put back to keep
            // identity stable.
            String shared = (String)map.put(text, text);
            if (shared != null) {
                map.put(text, shared);

            } else {
                shared = text;
            }

            return shared;
        }

        public final String get(final String text) {
            if (text == null) {
                return null;
            }

            return (String)map.get(text);
        }
    }

    /**
     * An xml:lang value together with the element depth at which it was declared.
     */
    private static class XmlLangContext {
        public XmlLangContext(final int depth, final String lang) {
            this.depth = depth;
            this.lang = lang;
        }

        public final int getDepth() {
            return depth;
        }

        public final String getLang() {
            return lang;
        }

        private final int depth;
        private final String lang;
    }

    /**
     * Constructs a new reader to read xml from the specified stream.
     * 
     * @param is
     *            stream to read characters from
     * 
     * @throws XmlException
     *             if the document could not be successfully read
     */
    public XmlReader(final InputStream is) throws XmlException {
        if (is == null) {
            throw new NullPointerException("is == null");
        }

        try {
            // Namespace processing is turned on so that names, prefixes and namespace URIs are
            // reported separately.
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // The stream is always decoded as UTF-8 here.
            parser.setInput(is, "UTF-8");
            this.is = is;
            this.reader = null;

        } catch (XmlPullParserException e) {
            throw XmlException.createXmlException(e);
        }
    }

    /**
     * Constructs a new reader to read xml from the specified reader.
     * 
     * @param reader
     *            reader to read characters from
     * 
     * @throws XmlException
     *             if the document could not be successfully read
     */
    public XmlReader(final Reader reader) throws XmlException {
        if (reader == null) {
            throw new NullPointerException("reader == null");
        }

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
            this.is = null;
            this.reader = reader;

        } catch (XmlPullParserException e) {
            throw XmlException.createXmlException(e);
        }
    }

    private static XmlEventType getEventType(final int event) {
        switch (event) {
        case XmlPullParser.START_DOCUMENT:
            return XmlEventType.START_DOCUMENT;

        case XmlPullParser.END_DOCUMENT:
            return XmlEventType.END_DOCUMENT;

        case XmlPullParser.START_TAG:
            return XmlEventType.START_ELEMENT;

        case XmlPullParser.END_TAG:
            return XmlEventType.END_ELEMENT;

        case XmlPullParser.TEXT:
            return XmlEventType.TEXT;

        case XmlPullParser.CDSECT:
            return XmlEventType.CDATA;

        case XmlPullParser.IGNORABLE_WHITESPACE:
            return XmlEventType.WHITESPACE;

        default:
            return XmlEventType.NONE;
        }
    }

    private static final String LANG_ATTR = "lang";

    private static boolean isText(final XmlEventType eventType) {
        switch (eventType.value()) {
        case XmlEventType.I_TEXT:
        case XmlEventType.I_CDATA:
        case XmlEventType.I_WHITESPACE:
            return true;

        default:
            return false;
        }
    }

    /**
     * Frees any allocated resources associated with processing the document and
     * closes the document.
     * 
     * @throws XmlException
     *             if there is an error closing
     */
    public final void close() throws XmlException {
        try {
            // Exactly one of is and reader is set by the constructors, so the other branch never
            // meets a null.
            if (is != null) {
                is.close();

            } else {
                reader.close();
            }

        } catch (IOException e) {
            throw new XmlException(e.getMessage(), this, e);
        }
    }

    /**
     * Returns the current event's number of attributes.
     * 
     * @return attribute count of the current event
     */
    public final int getAttributeCount() {
        // Before the first event the arrays are still null, so zero is reported.
        return attNames != null ? attNames.length : 0;
    }

    /**
     * Returns the local name of the specified attribute.
     * 
     * @param index
     *            position of the attribute
     * 
     * @return local name of the specified attribute
     */
    public final String getAttributeName(final int index) {
        return attNames[index];
    }

    /**
     * Returns the namespace URI of the specified attribute.
     * 
     * @param index
     *            position of the attribute
     * 
     * @return namespace URI of the specified attribute; otherwise
     *         <code>null</code> if the specified attribute has no specified
     *         namespace URI
     */
    public final String getAttributeNamespace(final int index) {
        return attNamespaces[index];
    }

    /**
     * Returns the prefix of the specified attribute.
     * 
     * @param index
     *            position of the attribute
     * 
     * @return prefix of the specified attribute; otherwise <code>null</code>
     *         if the specified attribute has no specified prefix
     */
    public final String getAttributePrefix(final int index) {
        return attPrefixes[index];
    }

    /**
     * Returns the value of the specified attribute.
     * 
     * @param index
     *            position of the attribute
     * 
     * @return value of the specified attribute
     */
    public final String getAttributeValue(final int index) {
        return attValues[index];
    }

    /**
     * Returns the value of the specified attribute.
     * 
     * @param localName
     *            the local name of the attribute
     * 
     * @return value of the specified attribute
     */
    public final String getAttributeValue(final String localName) {
        return getAttributeValue(null, localName);
    }

    /**
     * Returns the value of the specified attribute.
     * 
     * @param namespace
     *            the namespace of the attribute, or <code>null</code> if the
     *            attribute has no namespace
     * @param localName
     *            the local name of the attribute
     * 
     * @return value of the specified attribute
     */
    public final String getAttributeValue(final String namespace, final String localName) {
        // xmlns attributes are answered from the parser's namespace bindings, with localName taken
        // as the prefix.
        if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespace)) {
            return parser.getNamespace(localName);
        }

        if (localName == null) {
            throw new NullPointerException("localName == null");
        }

        return parser.getAttributeValue(namespace, localName);
    }

    /**
     * Returns 0-based column number of the current event.
     * 
     * @return column number
     */
    public final int getColumnNumber() {
        return parser.getColumnNumber();
    }

    public int getDepth() {
        return parser.getDepth();
    }

    /**
     * Returns the current event's type.
     * 
     * @return current event type
     */
    public final XmlEventType getEventType() {
        return eventType;
    }

    /**
     * Returns 1-based line number of the current event.
     * 
     * @return line number
     */
    public final int getLineNumber() {
        // Reports 0 before the first call to next.
        return eventType == XmlEventType.NONE ? 0 : parser.getLineNumber();
    }

    /**
     * Returns the location of the current event. The location is a description
     * intended for people, like "line 7, column 15".
     * 
     * @return location of the current event
     */
    public String getLocationDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("line ").append(getLineNumber()).append(", column ").append(getColumnNumber());
        return sb.toString();
    }

    /**
     * Returns the local name of the current event.
     * 
     * @return local name of the current event
     */
    public final String getName() {
        // Cached until next() clears it, and interned so callers can compare with ==.
        if (name == null) {
            name = nameTable.add(parser.getName());
        }

        return name;
    }

    /**
     * Returns the namespace URI of the current event.
     * 
     * @return namespace URI of the current event
     */
    public final String getNamespace() {
        if (ns == null) {
            // An empty namespace is stored as null, so "no namespace" always appears as null.
            ns = nameTable.add(Strings.nullForEmpty(parser.getNamespace()));
        }

        return ns;
    }

    public final IXmlNameTable getNameTable() {
        return nameTable;
    }

    /**
     * Returns the prefix of the current event.
     * 
     * @return prefix of the current event otherwise <code>null</code> if the
     *         event does not have a prefix
     */
    public final String getPrefix() {
        if (prefix == null) {
            prefix = nameTable.add(parser.getPrefix());
        }

        return prefix;
    }

    /**
     * Returns the text of the current event.
     * 
     * @return text of the current event
     */
    public final String getText() {
        if (eventType == XmlEventType.START_ELEMENT || eventType == XmlEventType.END_ELEMENT) {
            return null;
        }

        return parser.getText();
    }

    /**
     * Returns the xml:lang (XML language) of the current event. The
     * <code>XmlReader</code> will keep track of the last xml:lang attribute
     * within the current xml scope.
     * 
     * @return the xml:lang encountered for the current event. <code>null</code>
     *         if no xml:lang has been seen in the current xml scope.
     */
    public final String getXmlLang() {

        // Set only on the end tag that closed an xml:lang scope, so that end tag still reports the
        // language it had.
        if (xmlLang != null) {
            return xmlLang;
        }

        if (langs == null || langs.isEmpty()) {
            return null;
        }

        final XmlLangContext topLang = (XmlLangContext)langs.peek();
        return topLang.lang;
    }

    /**
     * Returns whether there are any more events.
     * 
     * @return <code>true</code> if there are more events; <code>false</code>
     *         otherwise
     */
    public boolean hasNext() {
        return eventType != XmlEventType.END_DOCUMENT;
    }

    /**
     * Finds the index of the specified attribute.
     * 
     * @param namespace
     *            the namespace of the attribute, or <code>null</code> to
     *            search all attributes
     * @param localName
     *            the local name of the attribute
     * 
     * @return zero-based index of the specified attribute or -1 if the
     *         attribute does not exist
     */
    public final int indexOfAttribute(final String namespace, final String localName) {
        if (eventType != XmlEventType.START_ELEMENT) {
            return -1;
        }

        // the localName cannot just be looked up by identity because
        // the localName parameter could be a string literal ("")

        final String singleName = nameTable.get(localName);
        if (singleName == null) {
            return -1;
        }
        final String singleNs = nameTable.get(namespace);
        if (namespace != null && singleNs == null) {
            return -1;
        }

        for (int i = 0; i < attNames.length; i++) {
            // Reference comparison is valid because attribute names and namespaces are interned in
            // setAttributes.
            if (attNames[i] == singleName && (namespace == null || attNamespaces[i] == singleNs)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns whether the current element is empty.
     * 
     * @return <code>true</code> if the current element is empty
     */
    public final boolean isEmptyElementTag() {
        try {
            return parser.isEmptyElementTag();

        } catch (XmlPullParserException e) {
            return false;
        }
    }

    /**
     * Returns whether the current event is whitespace.
     * 
     * @return <code>true</code> if the current event is whitespace;
     *         <code>false</code> otherwise
     */
    public final boolean isWhitespace() {
        return eventType == XmlEventType.WHITESPACE;
    }

    public final String lookupNamespace(final String nsPrefix) {
        return nameTable.add(parser.getNamespace(nsPrefix));
    }

    /**
     * Moves to the next event, skipping whitespace and events of unsupported
     * types.
     * 
     * @return the next event
     * 
     * @throws XmlException
     *             if this event cannot legally follow the current event, or a
     *             parsing exception occurs
     */
    public XmlEventType next() throws XmlException {
        // Clears cached values for the old event before moving on.
        name = null;
        ns = null;
        prefix = null;
        xmlLang = null;

        try {
            setEventType(parser.next());
            // Whitespace and unsupported events are skipped, so callers never see WHITESPACE or
            // NONE from this method.
            while (eventType == XmlEventType.WHITESPACE || eventType == XmlEventType.NONE) {
                setEventType(parser.next());
            }

            return eventType;

        } catch (XmlPullParserException e) {
            throw XmlException.createXmlException(e);

        } catch (IOException e) {
            throw new XmlException(e.getMessage(), this, e);
        }
    }

    /**
     * Reads the end element event and moves past it.
     * 
     * @param namespace
     *            the namespace of the expected end element
     * @param localName
     *            the local name of the expected end element
     * 
     * @throws XmlException
     *             if this event cannot legally follow the current event, or a
     *             parsing exception occurs
     */
    public final void readEndElement(final String namespace, final String localName) throws XmlException {
        require(XmlEventType.END_ELEMENT, namespace, localName);
        next();
    }

    /**
     * Reads the start element event and moves past it.
     * 
     * @param namespace
     *            the namespace of the expected start element
     * @param localName
     *            the local name of the expected start element
     * 
     * @throws XmlException
     *             if this event cannot legally follow the current event, or a
     *             parsing exception occurs
     */
    public final void readStartElement(final String namespace, final String localName) throws XmlException {
        require(XmlEventType.START_ELEMENT, namespace, localName);
        next();
    }

    /**
     * Reads the text of an entire element and moves past it.
     * 
     * @return text of the entire element
     * 
     * @throws XmlException
     *             if this event cannot legally follow the current event, or a
     *             parsing exception occurs
     */
    public final String readText() throws XmlException {
        // Returns an empty string and does not move when the current event is not text.
        if (!isText(eventType)) {
            return "";
        }

        StringBuffer sb = new StringBuffer(getText());
        // Adjacent text and CDATA events are joined; reading stops on the first non-text event,
        // which becomes current.
        while (isText(next())) {
            sb.append(getText());
        }

        return sb.toString();
    }

    /**
     * Reads the text value of an entire element and moves past it.
     * 
     * @param namespace
     *            the namespace of the element
     * @param localName
     *            the local name of the element
     * 
     * @return text value of the entire element
     * 
     * @throws XmlException
     *             if this event cannot legally follow the current event, or a
     *             parsing exception occurs
     */
    public final String readTextElement(final String namespace, final String localName) throws XmlException {
        readStartElement(namespace, localName);
        final String result = readText();
        readEndElement(namespace, localName);

        return result;
    }

    /**
     * Moves to the end element event with the specified namespace and local
     * name. Intervening elements and attributes are ignored.
     * 
     * @param namespace
     *            the namespace of the element to move to
     * @param localName
     *            the local name of the element to move to
     * 
     * @return <code>true</code> if the specified end element was found,
     *         otherwise <code>false</code> if <code>END_DOCUMENT</code>
     *         was met instead
     * 
     * @throws XmlException
     *             if a parsing exception occurs
     */
    public boolean readToEndElement(final String namespace, final String localName) throws XmlException {
        // Limited to the current depth, so the search does not leave the enclosing element.
        return readToEvent(XmlEventType.END_ELEMENT, namespace, localName, getDepth());
    }

    /**
     * Moves to the specified event, but not past the specified end depth. Null
     * values will skip condition checks.
     * 
     * @param eventType
     *            the event to move to
     * @param namespace
     *            the namespace of the event, or null to skip this check
     * @param localName
     *            the local name of the event, or null to skip this check
     * @param endDepth
     *            the depth in the document where you should stop processing
     *            events
     * 
     * @return true if the specified event was found before the specified end
     *         depth
     * 
     * @throws XmlException
     *             if a parsing exception occurs while moving forward through
     *             the document
     */
    public boolean readToEvent(final XmlEventType eventType,
                               final String namespace,
                               final String localName,
                               final int endDepth) throws XmlException {

        // Arguments are interned so the loop can compare by reference against the interned current
        // name and namespace.
        final String singleNs = nameTable.add(namespace);
        final String singleName = nameTable.add(localName);

        // Stops when the reader rises above endDepth or reaches END_DOCUMENT, returning false in
        // both cases.
        while (getDepth() >= endDepth) {
            if (this.eventType == eventType) {
                if (singleNs != null && singleNs != getNamespace()) {
                    next();
                    continue;
                }
                if (singleName != null && singleName != getName()) {
                    next();
                    continue;
                }

                return true;
            }

            if (this.eventType == XmlEventType.END_DOCUMENT) {
                break;
            }

            next();
        }

        return false;
    }

    /**
     * Moves to the start element event with the specified namespace and local
     * name. Intervening elements and attributes are ignored.
     * 
     * @param namespace
     *            the namespace of the element to move to
     * @param localName
     *            the local name of the element to move to
     * 
     * @return <code>true</code> if the specified start element was found,
     *         otherwise <code>false</code> if <code>END_DOCUMENT</code>
     *         was met instead
     * 
     * @throws XmlException
     *             if a parsing exception occurs
     */
    public boolean readToStartElement(final String namespace, final String localName) throws XmlException {
        return readToEvent(XmlEventType.START_ELEMENT, namespace, localName, getDepth());
    }

    /**
     * Reads the start element event and moves past it.
     * 
     * @return XML serialization of the element and any child nodes.
     * 
     * @throws XmlException
     *             if this event cannot legally follow the current event, or a
     *             parsing exception occurs
     */
    public String readXml() throws XmlException {
        // Must start on a start element; the element is serialised through XmlWriter into a
        // string.
        require(XmlEventType.START_ELEMENT, null, null);

        final Writer sw = new StringWriter();
        String result = null;
        XmlWriter xw = null;

        try {
            xw = new XmlWriter(sw, Charset.forName("UTF-16"));
            xw.node(this);
            result = sw.toString();

        } finally {
            if (xw != null) {
                xw.close();
            }
        }

        return result;
    }

    /**
     * Requires the specified event, namespace, and local name.
     * 
     * @param eventType
     *            the event to require
     * @param namespace
     *            the namespace of the event, or null to skip this check
     * @param localName
     *            the local name of the event, or null to skip this check
     * 
     * @throws XmlException
     *             if this event cannot legally follow the current event, or a
     *             parsing exception occurs
     */
    public void require(final XmlEventType eventType, final String namespace, final String localName) throws XmlValidationException {

        // NONE as the expected type skips the event check.
        if (eventType != XmlEventType.NONE && eventType != this.eventType) {
            throw new XmlValidationException("Not on correct event type; expected " + eventType + " but was "
                    + this.eventType, this, null);
        }

        // Reference comparison; a namespace never interned returns null and fails unless the
        // current namespace is also null.
        if (namespace != null && getNamespace() != nameTable.get(namespace)) {
            throw new XmlValidationException("Invalid namespace: expected \"" + namespace + "\" but was: \""
                    + getNamespace() + '"', this, null);
        }

        if (localName != null && getName() != nameTable.get(localName)) {
            throw new XmlValidationException("Invalid name: expected \"" + localName + "\" but was: \"" + getName()
                    + '"', this, null);
        }
    }

    private void checkAddLangContext() {

        final String lang = parser.getAttributeValue(XMLConstants.XML_NS_URI, LANG_ATTR);
        if (lang != null) {
            if (langs == null) {
                langs = new Stack<XmlLangContext>();
            }

            // The depth stored here is later matched against the depth of the end tag to find
            // where the scope closes.
            langs.push(new XmlLangContext(parser.getDepth(), lang));
        }
    }

    private void checkRemoveLangContext() {

        if (langs == null || langs.isEmpty()) {
            return;
        }

        final XmlLangContext topLang = (XmlLangContext)langs.peek();

        // the end tag reports the same depth as its start tag
        if (topLang.getDepth() == getDepth()) {
            langs.pop();
            // Kept so getXmlLang still returns it while the reader sits on this end tag.
            xmlLang = topLang.getLang();
        }
    }

    private void handleEvent() throws XmlException {
        // Attributes are recomputed on every event and are empty except on a start element.
        setAttributes();

        switch (eventType.value()) {
        case XmlEventType.I_START_ELEMENT:
            checkAddLangContext();
            break;

        case XmlEventType.I_END_ELEMENT:
            checkRemoveLangContext();
            break;

        default:
            break;
        }
    }

    private void setAttributes() throws XmlException {
        if (eventType != XmlEventType.START_ELEMENT) {
            attNames = EMPTY_STRINGS;
            attValues = EMPTY_STRINGS;
            attPrefixes = EMPTY_STRINGS;
            attNamespaces = EMPTY_STRINGS;
            return;
        }

        try {
            final int attrCount = parser.getAttributeCount();

            // XmlPullParser returns all previously defined namespaces, not
            // only those defined on the current declaration.
            // Subtract the namespaces on the previous declaration to get just
            // those
            // defined on the current element.
            final int thisParentCount = parser.getNamespaceCount(parser.getDepth() - 1);
            final int namespaceCount = parser.getNamespaceCount(parser.getDepth());
            final int namespaces = namespaceCount - thisParentCount;

            final int count = attrCount + namespaces;
            attNames = new String[count];
            attValues = new String[count];
            attPrefixes = new String[count];
            attNamespaces = new String[count];

            for (int i = 0; i < attrCount; i++) {
                attNames[i] = nameTable.add(Strings.nullForEmpty(parser.getAttributeName(i)));
                attValues[i] = parser.getAttributeValue(i);
                attPrefixes[i] = parser.getAttributePrefix(i);
                attNamespaces[i] = nameTable.add(Strings.nullForEmpty(parser.getAttributeNamespace(i)));
            }

            // Namespace declarations come after the ordinary attributes and are reported as xmlns
            // attributes.
            for (int i = attrCount; i < count; i++) {
                // Maps positions after the ordinary attributes onto this element's own namespace
                // entries.
                final int index = thisParentCount + i - attrCount;
                attNames[i] = parser.getNamespacePrefix(index);
                attValues[i] = parser.getNamespaceUri(index);
                attPrefixes[i] = XMLConstants.XMLNS_ATTRIBUTE;
                attNamespaces[i] = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
            }

        } catch (XmlPullParserException e) {
            throw XmlException.createXmlException(e);
        }
    }

    private void setEventType(final int event) throws XmlException {
        setEventType(getEventType(event));
    }

    private void setEventType(final XmlEventType event) throws XmlException {
        XmlEventType e = event;
        // Whitespace-only text becomes WHITESPACE so that next() can skip it; if the check fails,
        // the event stays TEXT.
        if (e == XmlEventType.TEXT) {
            try {
                e = parser.isWhitespace() ? XmlEventType.WHITESPACE : e;

            } catch (XmlPullParserException ex) {
                // ignore
            }
        }

        eventType = e;

        // Attributes and language scope must be updated after eventType is set, because both read
        // it.
        handleEvent();
    }

    private static final String[] EMPTY_STRINGS = new String[0];

    private final IXmlNameTable nameTable = new XmlNameTable();

    private final XmlPullParser parser;
    private final InputStream is;
    private final Reader reader;

    private String name;
    private String ns;
    private String prefix;
    private String xmlLang;

    private XmlEventType eventType = XmlEventType.NONE;

    private String[] attNames;
    private String[] attNamespaces;
    private String[] attPrefixes;
    private String[] attValues;

    /**
     * Open xml:lang scopes, innermost on top; created only when the first xml:lang is seen.
     */
    private Stack langs;
}
