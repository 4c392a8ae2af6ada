package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Outcome of one recorded request. A resultCode of 0 means success, and it appears as "S_OK" in
 * the file.
 */
public class PlaybackResult implements IXMLSerializable {
    private int instanceID = 0;

    private int resultCode = 0;

    private ResultInfo resultInfo = null;

    /**
     * @return Returns the instanceID.
     */
    public int getInstanceID() {
        return this.instanceID;
    }

    /**
     * @return Returns the resultCode.
     */
    int getResultCode() {
        return this.resultCode;
    }

    /**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String localName, String value, Attributes attributes, Map context) {
    }

    public void endElement(String localName, Map context) {
    }

    /**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String localName, Attributes attributes, XMLSerializationContext context, Map currentObject, boolean[] canAddMember) {
        Object ret = ClassFactory.createObject(attributes, context, canAddMember);

        // Matched by prefix, so any element name starting with "CrystalAnalysis.ResultInfo" fills
        // resultInfo, as does the plain "ResultInfo" written by saveContents. A null from the
        // factory leaves the previous value.
        if ((localName.startsWith("CrystalAnalysis.ResultInfo") || localName.equals("ResultInfo")) && ret != null) {
            this.resultInfo = (ResultInfo)ret;
        }
        return ret;
    }

    /**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement(String localName, Map context, Attributes attributes) {
    }

    /**
     * @param instanceID The instanceID to set.
     */
    void setInstanceID(int instanceID) {
        this.instanceID = instanceID;
    }

    /**
     * @param resultCode The resultCode to set.
     */
    void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return Returns the resultInfo.
     */
    ResultInfo getResultInfo() {
        return this.resultInfo;
    }

    /**
     * @param resultInfo The resultInfo to set.
     */
    void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        Properties attrs = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        attrs.setProperty("InstanceID", String.valueOf(this.instanceID));
        // 0 is written as "S_OK", like RecordingUtil.writeResult; PlaybackRequests turns
        // non-numeric codes back into 0, so the value survives a round trip.
        attrs.setProperty("ResultCode", (this.resultCode == 0) ? "S_OK" : String.valueOf(this.resultCode));
        writer.writeStartElement("Result", attrs);
        saveContents(writer, context);
        writer.writeEndElement("Result");
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     */
    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException {
        // Unlike the other save, this writes no InstanceID or ResultCode attributes; only the
        // ResultInfo child is emitted.
        writer.writeStartObjectElement(localName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(localName);
    }

    /**
     * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // With no resultInfo the element is written empty.
        if (this.resultInfo != null) {
            this.resultInfo.save(writer, "ResultInfo", context);
        }
    }
}
