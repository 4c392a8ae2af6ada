/*
 * Holds the settings for an editable RTF export: whatever the page-based base class keeps, plus
 * one page-break flag. Copy, compare, XML read and XML write each call the base class first and
 * then deal with InsertPageBreaks. clone and the copy constructor both fill a fresh instance
 * through copyTo.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class EditableRTFExportFormatOptions
  extends PageBasedExportFormatOptions
  implements IEditableRTFExportFormatOptions, IClone, IXMLSerializable
{
  /**
   * Defaults to false, so a new or cloned object has no page breaks until copyTo or readElement
   * sets the flag.
   */
  private boolean m_InsertPageBreaks = false;
  private static final String XML_TAG_INSERTPAGEBREAKS = "InsertPageBreaks";
  
  /**
   * The source's copyTo fills this object; a null source throws NullPointerException here.
   */
  public EditableRTFExportFormatOptions(IEditableRTFExportFormatOptions options)
  {
    options.copyTo(this, true);
  }
  
  public EditableRTFExportFormatOptions() {}
  
  public boolean getInsertPageBreaks()
  {
    return this.m_InsertPageBreaks;
  }
  
  public void setInsertPageBreaks(boolean InsertPageBreaks)
  {
    this.m_InsertPageBreaks = InsertPageBreaks;
  }
  
  public Object clone(boolean deep)
  {
    IEditableRTFExportFormatOptions target = new EditableRTFExportFormatOptions();
    copyTo(target, deep);
    return target;
  }
  
  public void copyTo(Object target, boolean deep)
  {
    if (target == null) {
      throw new NullPointerException();
    }
    // The type check comes before super.copyTo, so a wrong target fails before the base class
    // writes anything to it.
    if (!(target instanceof IEditableRTFExportFormatOptions)) {
      throw new ClassCastException();
    }
    super.copyTo(target, deep);
    IEditableRTFExportFormatOptions rtfopt = (IEditableRTFExportFormatOptions)target;
    

    rtfopt.setInsertPageBreaks(this.m_InsertPageBreaks);
  }
  
  // True only when the base options and the page-break setting all match.
  public boolean hasContent(Object target)
  {
    boolean bhascontent = true;
    if (target == null) {
      return false;
    }
    if (!(target instanceof IEditableRTFExportFormatOptions)) {
      return false;
    }
    // Inherited settings are compared first; any mismatch there returns false before the
    // page-break flag is checked.
    if (!super.hasContent(target)) {
      return false;
    }
    IEditableRTFExportFormatOptions rtfopt = (IEditableRTFExportFormatOptions)target;
    if (this.m_InsertPageBreaks != rtfopt.getInsertPageBreaks()) {
      return false;
    }
    return bhascontent;
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext ctx, Map fixups, boolean[] isNonNull)
  {
    return null;
  }
  
  public void startElement(String elemName, Map objectIDHash, Attributes attributes) {}
  
  public void endElement(String name, Map objectIDHash) {}
  
  public void readElement(String elemName, String value, Attributes attributes, Map objectIDHash)
  {
    // Every element goes to the base class first, then is checked here, so inherited names are
    // handled there and InsertPageBreaks is handled here.
    super.readElement(elemName, value, attributes, objectIDHash);
    if (elemName.equals("InsertPageBreaks")) {
      this.m_InsertPageBreaks = XMLConverter.getBooleanValue(value);
    }
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    // Inherited elements are written first and InsertPageBreaks last.
    super.saveContents(writer, ctx);
    writer.writeBooleanElement("InsertPageBreaks", this.m_InsertPageBreaks, null);
  }
  
  public void save(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    // Names the element after the runtime class, with the body from this class's saveContents.
    String name = XMLConverter.getXMLFromClassName(getClass().getName());
    Attributes attrs = XMLSerializationHelper.getHeaderAttributes(name);
    writer.writeStartElement(name, attrs);
    saveContents(writer, ctx);
    writer.writeEndElement(name);
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext ctx)
    throws IOException
  {
    // The caller chooses the element name when this object is written nested inside another.
    writer.writeStartObjectElement(elementName, "2", this, ctx);
    saveContents(writer, ctx);
    writer.writeEndElement(elementName);
  }
}
