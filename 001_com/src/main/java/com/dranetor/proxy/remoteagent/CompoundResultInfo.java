/*
 * Extends a single result with a list of child results and the index of the failed request, which
 * is -1 when none failed. The XML reader fills it through readElement for the index and through
 * createMember for the result object, the previous result and each Result child. saveContents
 * writes the parent's fields, then the index, then the children, under the same names the reader
 * matches, so a saved result reads back into the same fields. getErrorMsg picks its message either
 * from the previous result or from the first child that has one.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Wraps the results of a compound request.
 */
public class CompoundResultInfo extends ResultInfo {
    /**
     * -1 means no request failed; getErrorMsg consults the children only when this is not -1.
     */
    private int failedRequestIndex = -1;
    /**
     * Null until the first result is added or read; ensureResults creates it on demand.
     */
    private ArrayList results = null;

    /**
     * Add a result.
     */
    public void add(ResultInfo value){
        ensureResults().add(value);
    }

    /**
     * Create a member object.
     */
    public Object createMember(String name, Attributes atts, XMLSerializationContext xmlSerializationContext, Map context, boolean[] isNewReference) {
        // The object is created before the name is checked, so it is returned even when the
        // element name matches none of the branches below.
        Object ret = ClassFactory.createObject(atts, xmlSerializationContext, isNewReference);

        if (name.equals("ResultObject"))
        {
            if (ret != null)
            {
                this.setResultObj((IXMLSerializable)ret);
            }
        }
        else if (name.equals("PrevResultInfo"))
        {
            if (ret != null)
            {
                this.setPreviousResultInfo((ResultInfo)ret);
            }
        }
        else if (name.equals("Result"))
        {
            if (ret != null){
                // Added without a type check; getResultInfoByIndex and getErrorMsg later cast the
                // entries to ResultInfo.
                this.ensureResults().add(ret);
            }
        }

        return ret;
    }

    /**
     * Get the error msg associated with
     *   this ResultInfo.
     */
    public String getErrorMsg(boolean giveIndex){
        // With giveIndex set, a previous result takes precedence, and its own message is returned
        // whatever the children hold.
        if (giveIndex && getPreviousResultInfo() != null){
            return getPreviousResultInfo().getErrorMsg(giveIndex);
        }
        else {
            // return the first non-empty error message of the contained results
            if (results != null && results.size() > 0 && failedRequestIndex != -1){
                // The scan starts at index 0, not at failedRequestIndex: with failedRequestIndex 2
                // and child messages "", "x", "y", the result is "x".
                int nCount = results.size();
                for (int i=0; i<nCount; i++){
                    String errorMsg = ((ResultInfo)results.get(i)).getErrorMsg(giveIndex);
                    if (errorMsg != null && errorMsg.length() > 0){
                        return errorMsg;
                    }
                }
                // No child has a non-empty message, so an empty string is returned rather than
                // null.
                return "";
            }
            else {
                // Reached when the list is missing or empty, or when the index is -1, even if
                // children carry messages.
                return "";
            }
        }
    }

    /**
     * The index of failed request
     *   (-1 if everything is successful).
     */
    public int getFailedRequestIndex(){
        return failedRequestIndex;
    }

    /**
     * Get the result info by index
     * @param index
     */
    public ResultInfo getResultInfoByIndex(int index){
        if (results != null){
            return (ResultInfo)results.get(index);
        }
        else {
            // With no list yet, every index throws; with a list, ArrayList.get throws for an index
            // outside the list.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the list of results, creating it on first use.
     */
    private ArrayList ensureResults(){
        if (results == null){
            results = new ArrayList();
        }

        return results;
    }

    /**
     * defining how to read element on demand
     */
    public void readElement(String tag, String value, Attributes atts, Map context) {
        // The parent reads its own tags first; only FailedRequestIndex is handled here.
        super.readElement(tag, value, atts, context);

        if (tag.equals("FailedRequestIndex")){
            // The parsed index is stored and also passed to setLineNumber.
            failedRequestIndex = XMLConverter.getInt(value);
            setLineNumber(failedRequestIndex);
        }
    }

    public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext serializationContext)
            throws IOException {

        // Normal object save, no serialization tags
        xmlWriter.writeStartObjectElement(elementName,
            "2",
            this, serializationContext);

        this.saveContents(xmlWriter, serializationContext);

        // Normal object save end
        xmlWriter.writeEndElement(elementName);
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
            throws IOException {

        Properties attrs = XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName()));

        xmlWriter.writeStartElement("CrystalAnalysis.CompoundResultInfo", attrs);

        this.saveContents(xmlWriter, serializationContext);

        xmlWriter.writeEndElement("CrystalAnalysis.CompoundResultInfo");
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
            throws IOException {

        super.saveContents(xmlWriter, serializationContext);
        // The index is always written, even when it is -1, so the reader restores it explicitly.
        xmlWriter.writeIntElement("FailedRequestIndex", failedRequestIndex, null);
        if (results != null){
            int nResults = results.size();
            for (int i=0; i<nResults; i++){
                // Children are written as Result elements in list order, matching the name
                // createMember collects on reading.
                xmlWriter.writeObjectElement(
                    (ResultInfo)results.get(i),
                    "Result",
                    serializationContext);
            }
        }
    }

    /**
     * Sets the failedRequestIndex.
     * @param failedRequestIndex The failedRequestIndex to set
     */
    public void setFailedRequestIndex(int failedRequestIndex) {
        // No range check is made; any value other than -1 turns on the child scan in getErrorMsg.
        this.failedRequestIndex = failedRequestIndex;
    }

}
