/*
 * Holds an ordered list of prompting resolve units, inherited from ReportSDKVector, together with
 * a user-data string and a set of prompt groups for missing information. find scans the list for
 * the first unit that matches a name and/or prompt group reference. In XML the units sit inside a
 * Units element, each written as a Unit. createMember appends the units in document order and
 * stores MissingInfo, while readElement takes UserData.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingResolveUnits extends ReportSDKVector implements IPromptingResolveUnits, IXMLSerializable
{
    private final String PROMPTING_RESOLVE_UNITS_ELEMENT = "PromptingResolveUnits";
    private static final String UNITS_ELEMENT = "Units";
    private static final String UNIT_ELEMENT = "Unit";
    private static final String USER_DATA_ELEMENT = "UserData";
    private static final String MISSING_INFO_ELEMENT = "MissingInfo";
    private String userData;
    private IPromptGroups lovMissingInfo;
    
    public PromptingResolveUnits() {
        this.userData = null;
        this.lovMissingInfo = null;
    }
    
    @Override
    public String getUserData() {
        return this.userData;
    }
    
    @Override
    public void setUserData(final String userData) {
        this.userData = userData;
    }
    
    @Override
    public IPromptGroups getLOVMissingInfo() {
        return this.lovMissingInfo;
    }
    
    @Override
    public void setLOVMissingInfo(final IPromptGroups lovMissingInfo) {
        this.lovMissingInfo = lovMissingInfo;
    }
    
    /**
     * Each non-empty argument acts as a filter, and a null or empty argument matches anything. If
     * both are empty the method returns null without scanning. For example, find("A", null)
     * returns the first unit named A whatever its reference, while find("A", "G1") needs both to
     * match. Null entries are skipped, and the lowest index wins.
     */
    @Override
    public IPromptingResolveUnit find(final String s, final String s2) {
        final int n = (s != null) ? s.length() : 0;
        final int n2 = (s2 != null) ? s2.length() : 0;
        if (n == 0 && n2 == 0) {
            return null;
        }
        for (int size = this.size(), i = 0; i < size; ++i) {
            final IPromptingResolveUnit promptingResolveUnit = (IPromptingResolveUnit)this.get(i);
            if (promptingResolveUnit != null) {
                if (n > 0) {
                    final String name = promptingResolveUnit.getName();
                    if (name == null || !name.equals(s)) {
                        continue;
                    }
                }
                if (n2 > 0) {
                    final String promptGroupRef = promptingResolveUnit.getPromptGroupRef();
                    if (promptGroupRef == null || !promptGroupRef.equals(s2)) {
                        continue;
                    }
                }
                return promptingResolveUnit;
            }
        }
        return null;
    }
    
    @Override
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    @Override
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        // The object is built first, whatever the element name. Unit objects are appended in the
        // order they are read, and null results are dropped. A MissingInfo object must implement
        // IPromptGroups or the cast throws ClassCastException.
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        if (s.equals("Unit")) {
            if (object != null) {
                this.add(object);
            }
        }
        else if (s.equals("MissingInfo")) {
            this.lovMissingInfo = (IPromptGroups)object;
        }
        return object;
    }
    
    @Override
    public void endElement(final String s, final Map map) {
    }
    
    @Override
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        // UserData is the only text element here; every other field arrives through createMember.
        if (s.equals("UserData")) {
            this.userData = s2;
        }
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The top-level form, using a fixed root tag with header attributes from the runtime class
        // name.
        xmlWriter.writeStartElement("PromptingResolveUnits", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PromptingResolveUnits");
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Every entry must be non-null and implement IXMLSerializable, because each one is cast
        // and saved under the element name Unit. The reading side, createMember, expects that
        // name.
        xmlWriter.writeStartElement("Units", null);
        for (int size = this.size(), i = 0; i < size; ++i) {
            ((IXMLSerializable)this.get(i)).save(xmlWriter, "Unit", xmlSerializationContext);
        }
        xmlWriter.writeEndElement("Units");
        // UserData and MissingInfo follow the Units block, and their names must match those used
        // in readElement and createMember.
        xmlWriter.writeTextElement("UserData", this.userData, null);
        xmlWriter.writeObjectElement((IXMLSerializable)this.lovMissingInfo, "MissingInfo", xmlSerializationContext);
    }
}
