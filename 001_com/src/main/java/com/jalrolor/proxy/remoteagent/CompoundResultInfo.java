package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * result info for compound request
 */
public class CompoundResultInfo extends ResultInfo {

    /**
     * -1 means no request failed. getErrorMsg searches the child results only when this is set. It
     * is saved and read back as FailedRequestIndex.
     */
    private int     failedRequestIndex = -1;
    /**
     * Created lazily by ensureResults, so null means there are no child results.
     */
    private ArrayList results = null;

    public CompoundResultInfo() {
        super();
    }

    public void add(ResultInfo result) {
        ArrayList r = ensureResults();
        r.add(result);
    }

    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] retValues) {
        Object obj = ClassFactory.createObject(attributes, context, retValues);

        // This override does not call the superclass. ResultObject and PrevResultInfo are
        // therefore handled here, alongside the child "Result" elements.
        if (elementName.equals("ResultObject")) {
            if (obj != null) {
                setResultObj((IXMLSerializable)obj);
            }
        } else if (elementName.equals("PrevResultInfo")) {
            if (obj != null) {
                setPreviousResultInfo((ResultInfo)obj);
            }
        } else if (elementName.equals("Result")) {
            if (obj != null) {
                ArrayList r = ensureResults();
                // Child results are added without a type check. getErrorMsg and
                // getResultInfoByIndex cast them to ResultInfo, so another type fails there.
                r.add(obj);
            }
        }
        return obj;
    }

    public String getErrorMsg(boolean includePreviousErrorMsgs) {
        // A previous result takes precedence: its message is returned, even an empty one, and the
        // child results are not searched.
        if (includePreviousErrorMsgs && getPreviousResultInfo() != null) {
            return getPreviousResultInfo().getErrorMsg(includePreviousErrorMsgs);
        } else if (results != null && results.size() > 0 && failedRequestIndex != -1) {
            // Returns the first non-empty child message, scanning from index 0 rather than from
            // failedRequestIndex. For example, with the index at 2 and a message on child 0, child
            // 0's message is returned.
            for (int i=0; i<results.size(); i++) {
                String msg = ((ResultInfo)results.get(i)).getErrorMsg(includePreviousErrorMsgs);
                if (msg != null && msg.length() > 0) {
                    return msg;
                }
            }
        }
        // Returns an empty string, never null, when no message is found.
        return "";
    }

    public int getFailedRequestIndex() {
        return failedRequestIndex;
    }

    public ResultInfo getResultInfoByIndex(int index) {
        if (results != null) {
            return (ResultInfo) results.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    private ArrayList ensureResults () {
        if (results == null) {
            results = new ArrayList();
        }
        return results;
    }

    public void readElement(String elementName, String strValue, Attributes attributes, Map map) {
        super.readElement(elementName, strValue, attributes, map);
        if (elementName.equals("FailedRequestIndex")) {
            failedRequestIndex = XMLConverter.getInt(strValue);
            // The failed index is also stored as the line number, so code reading the line number
            // gets the position of the failing sub-request.
            setLineNumber(failedRequestIndex);
        }
    }

    /**
     * writes out this class in xml format
     * @param xmlWriter the single xmlWriter to be used in the process of writing all
     *           the objects that need to be serialised out.
     * @param context the single xmlContext to be used in the process of writing all the
     *           objects that need to be serialised out. The context is used to remember
     *           the objects that have already been written and their corresponding
     *           IDs.
     */
    public void save(XMLWriter xmlWriter,
                     XMLSerializationContext context) throws IOException {
        xmlWriter.writeStartElement("CrystalAnalysis.CompoundResultInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.CompoundResultInfo");
    }

    /**
     * Writes out this class as xml elements and values, without headers
     *
     * @param xmlWriter the single xmlWriter to be used in the process of writing all
     *        the objects that need to be serialised out.
     * @param elementName new element name
     * @param context  the single xmlContext to be used in the process of writing all the
     *           objects that need to be serialised out. The context is used to
     *           remember the objects that have already been written and their
     *           corresponding IDs.
     */
    public void save(XMLWriter xmlWriter,
                     String elementName,
                     XMLSerializationContext context) throws IOException {
        xmlWriter.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(elementName);
    }

    /**
     * Writes out this class' elements and values only, without headers.
     * @param xmlWriter the single xmlWriter to be used in the process of writing all
     *                  objects that need to be serialised out.
     * @param context the single xmlContext to be used in the process of writing all
     *                the objects that need to be serialised out. The context is used to
     *                remember the objects that have already been written and their
     *                corresponding IDs.
     */
    public void saveContents(XMLWriter xmlWriter,
                             XMLSerializationContext context) throws IOException {
        super.saveContents(xmlWriter, context);
        // The index is written even when it is -1, so readElement restores -1 on reload.
        xmlWriter.writeIntElement("FailedRequestIndex", failedRequestIndex, null);
        if (results != null) {
            int n = results.size();
            for (int i=0; i<n; i++) {
                ResultInfo result = (ResultInfo) results.get(i);
                xmlWriter.writeObjectElement(result, "Result", context);
            }
        }
    }

    public void setFailedRequestIndex(int index) {
        failedRequestIndex = index;
    }
}
