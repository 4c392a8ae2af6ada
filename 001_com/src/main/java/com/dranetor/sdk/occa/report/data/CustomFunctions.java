/*
 * Ordered list of custom functions that reads and writes itself as XML and sends controlled
 * additions and removals to a custom function controller. createMember keeps only children named
 * CustomFunction, the element name saveContents uses for each member, so the order survives a
 * round trip. doControllerAdd and doControllerRemove reach the controller interface held in
 * m_controllableMixin. find looks functions up by name.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CustomFunctions extends ReportSDKVector<ICustomFunction> implements IClone, IXMLSerializable {

    public CustomFunctions(CustomFunctions source) {
        source.copyTo(this, true);
    }

    public CustomFunctions() {
    }

    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext cxt, Map map,
                               boolean[] flags) {
        // The created object is returned to the framework whatever the element name, but only a
        // non-null object read under CustomFunction is added.
        Object result = ClassFactory.createObject(attributes, cxt, flags);
        if (name.equals("CustomFunction") && result != null)
            add((ICustomFunction)result);
        return result;
    }

    public void endElement(String str, Map map) {
    }

    /**
     * Case-insensitive linear search that returns the index of the first match, or -1. Null
     * entries and entries with null names are skipped. For entries Total and tax, find("TAX")
     * returns 1. A null argument throws IllegalArgumentException.
     */
    public int find(String name) {
        if (name == null)
            throw new IllegalArgumentException();
        int size = size();
        for (int i = 0; i < size; i++) {
            ICustomFunction function = this.get(i);
            if (function == null)
                continue;
            String funcName = function.getName();
            if (funcName != null && name.equalsIgnoreCase(funcName))
                return i;
        }

        return -1;
    }

    public ICustomFunction getCustomFunction(int index) {
        return this.get(index);
    }

    //IXMLSerializable
    public void readElement(String str, String str1, Attributes attributes,
                            Map map) {
    }

    public void save(XMLWriter writer,
                     XMLSerializationContext cxt) throws IOException {
        java.util.Properties x = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        writer.writeStartElement("PriteRio.CustomFunctions", x);
        this.saveContents(writer, cxt);
        writer.writeEndElement("PriteRio.CustomFunctions");
    }

    public void save(XMLWriter writer, String s,
                     XMLSerializationContext cxt) throws IOException {
        writer.writeStartObjectElement(s, "2", this, cxt);
        saveContents(writer, cxt);
        writer.writeEndElement(s);
    }

    public void saveContents(XMLWriter writer,
                             XMLSerializationContext cxt) throws IOException {
        int size = this.size();
        for (int i = 0; i < size; i++)
            ((IXMLSerializable)this.get(i)).save(writer, "CustomFunction", cxt);
    }

    public void startElement(String str, Map map, Attributes attributes) {
    }

    protected void doControllerAdd(int index, ICustomFunction customFunction)
            throws ReportSDKException {
        IEROMControllerInterface iInterface =
            (IEROMControllerInterface)m_controllableMixin.getControllerInterface();
        // The end position is taken from the data definition's custom function list through the
        // controller, not from this list's size.
        int size = iInterface.getDataDefController().getDataDefinition().getCustomFunctions().size();
        // Only appending is allowed. With three functions in the data definition, index 3 is
        // passed to the controller, while index 1 throws a ReportSDKException with the localized
        // Error_MustAddToEndOfVector message naming CustomFunction.
        if (index != size) {
            Object args[] = {"CustomFunction"};
            ReportSDKException.throwReportSDKException(-2147467259,
                                                       SDKResourceManager.getStringWithParams("Error_MustAddToEndOfVector",
                                                                                              m_controllableMixin.getControllerInterface().getLocale(),
                                                                                              args));
        }
        iInterface.getCustomFunctionController().add(customFunction);
    }

    protected void doControllerRemove(int index)
            throws ReportSDKException {
        IEROMControllerInterface iInterface =
            (IEROMControllerInterface)m_controllableMixin.getControllerInterface();
        // The controller receives the function object found at this index in this list, not the
        // index itself.
        ICustomFunction customFunction = this.get(index);
        iInterface.getCustomFunctionController().removeCustomFunction(customFunction);
    }

    public boolean isDirectlyControllable() {
        return true;
    }

}
