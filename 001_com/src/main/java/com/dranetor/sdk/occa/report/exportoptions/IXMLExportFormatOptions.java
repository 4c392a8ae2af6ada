/*
 * Holds one integer XML export selection, settable and serializable to XML alongside the base
 * export options.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.xml.serialization.IXMLSerializable;

public interface IXMLExportFormatOptions extends IXMLSerializable, IExportFormatOptions
{

    int getXMLExportSelection();

    void setXMLExportSelection(int inNewValue);

}
