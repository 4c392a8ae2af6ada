/*
 * Pairs a report export format with an optional format-specific options object and a useDefault
 * flag, and copies, compares and serializes them together. copyTo sets the target's format and,
 * only when the target is itself an ExportOptions, its flag. The options object is cloned on a
 * deep copy and shared otherwise. On reading, createMember builds the nested options object from
 * its XML attributes, and readElement fills the two simple values; saveContents writes the format,
 * the flag and the options in that order.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ExportOptions
  implements IExportOptions, IClone, IXMLSerializable
{
  /**
   * A new instance exports as PDF, has no format options and has useDefault off.
   */
  private ReportExportFormat exportFormatType = ReportExportFormat.PDF;
  private IExportFormatOptions formatOptions = null;
  private boolean useDefault = false;
  private static final String XML_ROOT_ELEMENT = "PriteRio.ExportOptions";
  private static final String EXPORT_FORMAT_ELEMENT = "ExportFormat";
  private static final String USE_DEFAULT_ELEMENT = "UseDefault";
  private static final String EXPORT_OPTIONS_ELEMENT = "ExportOptions";
  
  public ExportOptions() {}
  
  public ExportOptions(IExportOptions parent)
  {
    parent.copyTo(this, true);
  }
  
  public Object clone(boolean deep) {
    ExportOptions obj = new ExportOptions();
    copyTo(obj, deep);
    return obj;
  }
  
  public void copyTo(Object toCopy, boolean deep)
  {
    if (toCopy == null) {
      throw new NullPointerException();
    }
    
    if (!(toCopy instanceof IExportOptions))
    {
      throw new ClassCastException();
    }
    
    IExportOptions myObj = (IExportOptions)toCopy;
    myObj.setExportFormatType(exportFormatType);
    // IExportOptions has no accessor for useDefault, so the flag only reaches targets that are
    // ExportOptions.
    if (myObj instanceof ExportOptions) {
      ((ExportOptions)myObj).setUseDefault(useDefault);
    }
    
    // A shallow copy, or a null formatOptions, stores the same reference in the target, so later
    // changes to that options object show through both owners.
    if ((formatOptions != null) && (deep)) {
      myObj.setFormatOptions((IExportFormatOptions)formatOptions.clone(deep));
    } else
    {
      myObj.setFormatOptions(formatOptions);
    }
  }
  





  public ReportExportFormat getExportFormatType()
  {
    return exportFormatType;
  }
  
  public Object getFormatOptions() {
    return formatOptions;
  }
  





  public boolean hasContent(Object toCompare)
  {
    if (toCompare == null) {
      return false;
    }
    
    if (!(toCompare instanceof IExportOptions))
    {
      return false;
    }
    
    IExportOptions myObj = (IExportOptions)toCompare;
    if (exportFormatType != myObj.getExportFormatType()) {
      return false;
    }
    // useDefault is compared only when the other object is an ExportOptions; any other
    // IExportOptions is judged on format and options alone.
    if ((myObj instanceof ExportOptions) && 
      (useDefault != ((ExportOptions)myObj).getUseDefault())) {
      return false;
    }
    
    if (!CloneUtil.hasContent(formatOptions, myObj.getFormatOptions()))
    {
      return false;
    }
    return true;
  }
  
  public void setExportFormatType(ReportExportFormat exportFormatType)
  {
    if (exportFormatType == null) {
      throw new IllegalArgumentException();
    }
    this.exportFormatType = exportFormatType;
  }
  
  /**
   * A non-null argument that is not an IExportFormatOptions fails here with ClassCastException;
   * null passes through and clears the options.
   */
  public void setFormatOptions(Object formatOptions) {
    setFormatOptions((IExportFormatOptions)formatOptions);
  }
  
  public void setFormatOptions(IExportFormatOptions formatOptions) {
    this.formatOptions = formatOptions;
  }
  
  public boolean getUseDefault()
  {
    return useDefault;
  }
  
  public void setUseDefault(boolean useDefault)
  {
    this.useDefault = useDefault;
  }
  
  /**
   * ClassFactory builds an object for every child element from its attributes, but only the
   * ExportOptions tag stores it as formatOptions; if the built object is not an
   * IExportFormatOptions, the cast throws ClassCastException.
   */
  public Object createMember(String tagName, Attributes attributes, XMLSerializationContext context, Map outgoingArguments, boolean[] newFrameStack)
  {
    Object instance = ClassFactory.createObject(attributes, context, newFrameStack);
    
    if (tagName.equals("ExportOptions")) {
      formatOptions = ((IExportFormatOptions)instance);
    }
    return instance;
  }
  
  public void readElement(String tagName, String text, Attributes attributes, Map incomingArguments)
  {
    if (tagName.equals("ExportFormat")) {
      exportFormatType = ReportExportFormat.from_string(text);
    } else if (tagName.equals("UseDefault")) {
      useDefault = XMLConverter.getBooleanValue(text);
    }
  }
  
  public void startElement(String tagName, Map outgoingArguments, Attributes attributes) {}
  
  public void endElement(String tagName, Map outgoingArguments) {}
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // The root element name is fixed, while the header attributes come from the runtime class
    // name.
    writer.writeStartElement("PriteRio.ExportOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.ExportOptions");
  }
  
  public void save(XMLWriter writer, String tagName, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(tagName, "2", this, context);
    
    saveContents(writer, context);
    writer.writeEndElement(tagName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeTextElement("ExportFormat", exportFormatType.toString(), null);
    writer.writeBooleanElement("UseDefault", useDefault, null);
    // Written under the ExportOptions tag, which is the tag createMember recognizes when reading
    // the object back.
    writer.writeObjectElement((IXMLSerializable)formatOptions, "ExportOptions", context);
  }
}
