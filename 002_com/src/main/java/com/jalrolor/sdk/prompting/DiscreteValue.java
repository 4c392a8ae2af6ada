package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A single prompt value held as a string, with a separate null flag. The two are set
 * independently, so m_value may hold text while m_isNull is true.
 */
public class DiscreteValue implements IDiscreteValue, IXMLSerializable, IClone {

    private static final String XML_VALUE_ISNULL = "IsNull";

    private static final String XML_DISCRETEVALUE_TYPENAE = "DiscreteValue";

    private static final String XML_DISCRETEVALUE_VALUE = "Value";

    /**
     * A value starts out null until a non-null string is given.
     */
    private boolean m_isNull = true;

    private String m_value;

    public DiscreteValue() {
    }

    /**
     * A null argument leaves the object in its default null state.
     */
    public DiscreteValue(String sz) {
        // The default state is m_isNull = true;
        if (sz != null) {
            m_isNull = false;
            m_value = sz;
        }
    }

    // Implementation of IDiscreteValue

    public boolean getIsNull() {
        return m_isNull;
    }

    /**
     * This does not clear m_value; a stale string stays until setValue is called.
     */
    public void setIsNull(boolean isNull) {
        m_isNull = isNull;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * This does not change m_isNull; passing null here leaves the flag as it was.
     */
    public void setValue(String value) {
        m_value = value;
    }

    // Implementation of IClone

    public Object clone(boolean deepCopy) {
        DiscreteValue out = new DiscreteValue();

        copyTo(out, deepCopy);

        return out;
    }

    public void copyTo(Object dest, boolean deepCopy) {
        if (dest == null) {
            throw new NullPointerException();
        }

        if (dest instanceof IDiscreteValue) {
            IDiscreteValue rdest = (IDiscreteValue) dest;

            rdest.setIsNull(m_isNull);
            // Strings are immutable, so deepCopy makes no difference here.
            rdest.setValue(m_value);
        } else {
            throw new java.lang.ClassCastException();
        }
    }

    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof IDiscreteValue)) {
            return false;
        }

        IDiscreteValue qOther = (IDiscreteValue) other;

        // Both the flag and the string must match, so two null values whose stale strings differ
        // are not equal.
        if (m_isNull != qOther.getIsNull()) {
            return false;
        }

        if (!CloneUtil.equalStrings(m_value, qOther.getValue())) {
            return false;
        }

        return true;
    }

    // Implementation of IXMLSerializable

    /**
     * Called during deserialization to create any serializable child objects for
     * <code>this</code>. <code>this</code> should create appropriate serizalizable objects for
     * the incoming tag and return them or return null.
     */
    public Object createMember(String tag, Attributes attributes,
            XMLSerializationContext context, Map members, boolean delayReadContents[]) {
        // There are no child objects; all content arrives through readElement.
        return null;
    }

    /**
     * Called during deserialization to be ready to accept members of the object currently being
     * deserialized.
     */
    public void endElement(String tag, Map members) {
        // noop
    }

    /**
     * Called during deserialization when <code>tag</code> is encountered.
     */
    public void readElement(String tag, String content, Attributes attributes, Map members) {
        // Tag names match exactly. A tag that is absent leaves its default: true for IsNull and
        // null for Value.
        if (tag.equals(XML_VALUE_ISNULL)) {
            m_isNull = XMLConverter.getBoolean(content);
        } else if (tag.equals(XML_DISCRETEVALUE_VALUE)) {
            m_value = content;
        }
    }

    /**
     * Called during serialization to write out any sub elements and attributes for this object.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement(XML_DISCRETEVALUE_TYPENAE, XMLSerializationHelper
                .getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement(XML_DISCRETEVALUE_TYPENAE);
    }

    /**
     * Called during serialization to write out any sub elements and attributes for this object.
     */
    public void save(XMLWriter writer, String tag, XMLSerializationContext context)
            throws IOException {
        writer.writeStartObjectElement(tag, "2",
                this, context);
        saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    /**
     * Called during serialization to write out children and content.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeBooleanElement(XML_VALUE_ISNULL, m_isNull, null);
        // The value is written even when IsNull is true, so a stale string is saved with it.
        writer.writeTextElement(XML_DISCRETEVALUE_VALUE, m_value, null);
    }

    /**
     * Called during deserialization when <code>tag</code> is encountered.
     */
    public void startElement(String tag, Map members, Attributes attributes) {
        // noop
    }
}
