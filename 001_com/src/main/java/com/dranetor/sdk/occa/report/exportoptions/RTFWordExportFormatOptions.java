/*
 * Page-based options for RTF and Word export that add no fields of their own. Copying, comparison,
 * validation and element reading all come from PageBasedExportFormatOptions. This class supplies
 * only clone and the two save overloads, which wrap the inherited saveContents output in an
 * element.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;

public class RTFWordExportFormatOptions extends PageBasedExportFormatOptions implements IRTFWordExportFormatOptions
{

    public RTFWordExportFormatOptions(IRTFWordExportFormatOptions inExportFormatOptions)
    {
        // Copies from the argument through its copyTo, so a null argument throws
        // NullPointerException.
        inExportFormatOptions.copyTo(this, true);
    }

    public RTFWordExportFormatOptions()
    {
    }

    public Object clone(boolean isDeep)
    {
        // The new instance receives the page range through the inherited copyTo.
        RTFWordExportFormatOptions rTFWordExportFormatOptions = new RTFWordExportFormatOptions();
        copyTo(rTFWordExportFormatOptions, isDeep);
        return rTFWordExportFormatOptions;
    }

    public void save(XMLWriter inWriter, XMLSerializationContext inContext)
        throws IOException
    {
        // The root element name is a fixed literal, while the header attributes are built from the
        // runtime class name.
        inWriter.writeStartElement("PriteRio.RTFWordExportOptions",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        // Save the contents of the object
        saveContents(inWriter, inContext);
        inWriter.writeEndElement("PriteRio.RTFWordExportOptions");
    }

    public void save(XMLWriter inWriter, String inName, XMLSerializationContext inContext)
        throws IOException
    {
        // Uses the caller's element name; the body matches the other overload.
        inWriter.writeStartObjectElement(inName, "2", this, inContext);

        // Save the contents of the object
        saveContents(inWriter, inContext);
        inWriter.writeEndElement(inName);
    }

}
