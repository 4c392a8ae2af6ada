/*
 * Holds an ordered list of prompting units plus one free-text user-data string, and moves both to
 * and from XML. On reading, the XML framework hands each created child object to createMember and
 * each text element to readElement, so units are appended in document order and the user data is
 * stored. On writing, saveContents emits a Units wrapper holding every unit as a Unit element,
 * followed by a UserData element. find searches the list by parameter name and prompt group
 * reference.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingUnits extends ReportSDKVector<IPromptingUnit> implements IPromptingUnits, IXMLSerializable {
    private static final String USER_DATA_TAG = "UserData";
    private static final String UNIT_TAG = "Unit";
    /**
     * Stays null until set or read from a UserData element; saveContents writes it whatever its
     * value.
     */
    private String userData = null;

    private IPromptingUnit getUnitAt(final int index) {
        return this.get(index);
    }

    @Override
    public void startElement(final String xmlTag, final Map context, final Attributes attributes) {
    }

    /**
     * ClassFactory builds the object from the element's attributes, but only a Unit element adds
     * it to this list, so an object created for any other tag is returned without being kept; a
     * null result is never added.
     */
    @Override
    public Object createMember(final String xmlTag, final Attributes attributes, final XMLSerializationContext serializationContext, final Map context, final boolean[] serializationFlags) {
        final Object result = ClassFactory.createObject(attributes, serializationContext, serializationFlags);

        if (xmlTag.equals("Unit") && result != null) {
            this.add((IPromptingUnit)result);
        }

        return result;
    }

    @Override
    public void endElement(final String xmlTag, final Map context) {
    }

    @Override
    public void readElement(final String xmlTag, final String value, final Attributes attributes, final Map context) {
        // Only UserData text is kept; every other text element is ignored here.
        if (xmlTag.equals("UserData")) {
            this.userData = value;
        }
    }

    @Override
    public String getUserData() {
        return this.userData;
    }

    @Override
    public void setUserData(final String userData) {
        this.userData = userData;
    }

    /**
     * Returns the first unit, in list order, that matches every non-empty criterion. A null or
     * empty argument means that criterion is not checked, and if both are empty the result is null
     * rather than the first unit. For example, find("Region", "") returns the first unit whose
     * getName() equals "Region" exactly, whatever its prompt group. Null entries in the list are
     * passed over.
     */
    @Override
    public IPromptingUnit find(final String parametername, final String promptsgrouprefId) {
        final int nNameLen = parametername != null ? parametername.length() : 0;
        final int nGroupLen = promptsgrouprefId != null ? promptsgrouprefId.length() : 0;

        if (nNameLen == 0 && nGroupLen == 0) {
            return null;
        }

        IPromptingUnit OUnit = null;
        IPromptingUnit OFoundUnit = null;
        boolean bSkip = false;

        for (int n = 0, count = this.size(); n < count; ++n) {
            OUnit = this.get(n);

            if (OUnit != null) {
                bSkip = false;

                if (nNameLen > 0) {
                    final String OUnitParameterName = OUnit.getName();

                    if (OUnitParameterName == null || !OUnitParameterName.equals(parametername)) {
                        bSkip = true;
                    }
                }

                // The group test runs only after the name test passed, so a returned unit
                // satisfies both given criteria.
                if (!bSkip && nGroupLen > 0) {
                    final String OUnitPromptsgroupRef = OUnit.getPromptGroupRef();

                    if (OUnitPromptsgroupRef == null || !OUnitPromptsgroupRef.equals(promptsgrouprefId)) {
                        bSkip = true;
                    }
                }

                if (!bSkip) {
                    OFoundUnit = OUnit;
                    break;
                }
            }
        }

        return OFoundUnit;
    }

    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext serializationContext) throws IOException {
        // Top-level form: both the element name and the header attributes come from the runtime
        // class name through XMLConverter.
        final String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlWriter.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(tag));
        this.saveContents(xmlWriter, serializationContext);
        xmlWriter.writeEndElement(tag);
    }

    @Override
    public void save(final XMLWriter xmlWriter, final String tag, final XMLSerializationContext context) throws IOException {
        // Nested form, where the caller chooses the element name.
        xmlWriter.writeStartObjectElement(tag, "2", this, context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(tag);
    }

    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext context) throws IOException {
        // Units are written as Unit, the tag createMember adds to the list on reading, so renaming
        // either side breaks the round trip. Each unit must implement IXMLSerializable or the cast
        // throws ClassCastException.
        xmlWriter.writeStartElement("Units", null);

        for (int nIndex = 0, nCount = this.size(); nIndex < nCount; ++nIndex) {
            ((IXMLSerializable)this.get(nIndex)).save(xmlWriter, "Unit", context);
        }

        xmlWriter.writeEndElement("Units");
        xmlWriter.writeTextElement("UserData", this.userData, null);
    }
}
