package com.dranetor.sdk.occa.report.document;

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

/** 
 * Represents the options associated with the report's printer, paper size, paper source, content widths, etc.
 */
public class PrintOptions implements IPrintOptions, IClone, IXMLSerializable
{
	/**
	 * Creates a new instance of a PrintOptions object, copying contents of
	 * another object implementing IPrintOptions.
	 *
	 * @param copyFrom PrintOptions object to copy from
	 * @throws NullPointerException if copyFrom is null.
	 */
	public PrintOptions( IPrintOptions copyFrom ) 
  {
    // The copy is always deep, so page margins are cloned rather than shared with copyFrom.
    copyFrom.copyTo( this, true );
	}

  
	/**
	 * Creates an empty PrintOptions object.
	 */
	public PrintOptions() 
  {
	}


public void setContentWidth(int contentWidth)
{
	this.contentWidth = contentWidth;
}


public void setContentHeight(int contentHeight)
{
	this.contentHeight = contentHeight;
}


public void setDriverName(String driverName)
{
	this.driverName = driverName;
}


public void setPortName(String portName)
{
	this.portName = portName;
}


public void setPrinterType(PrinterType printerType)
{
	this.printerType = printerType;
}


public PrinterType getPrinterType()
{
	return printerType;
}


public String getDriverName()
{
	return (this.driverName);
}


public String getPortName()
{
	return (this.portName);
}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public void setPageMargins(IPageMargins margins) {
		this.pageMargins = margins;
	}

	public void setPaperOrientation(PaperOrientation papOrient) {
		this.paperOrientation = papOrient;
	}

	public void setPaperSize(PaperSize papSize) {
		this.paperSize = papSize;
	}

	public void setPaperSource(PaperSource papSource) {
		this.paperSource = papSource;
	}

	public void setPrinterDuplex(PrinterDuplex printDup) {
		this.printerDuplex = printDup;
	}
  
  public void setDissociatePageSizeAndPrinterPaperSize(boolean dissociate) {
    this.dissociatePageSizeAndPrinterPaperSize = dissociate;
  }

	public String getPrinterName() {
		return printerName;
	}

	public IPageMargins getPageMargins() {
		return pageMargins;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public PaperOrientation getPaperOrientation() {
		return paperOrientation;
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	public PaperSource getPaperSource() {
		return paperSource;
	}

	public PrinterDuplex getPrinterDuplex() {
		return printerDuplex;
	}

  /**
   *
   * @return boolean returns the dissociatePageSizeAndPrinterPaperSize Flag if it is set
   */
  public boolean getDissociatePageSizeAndPrinterPaperSize() {
    return dissociatePageSizeAndPrinterPaperSize;
  }

  private String driverName = null;

  private String portName = null;

private String printerName = null;

  private IPageMargins pageMargins = null;

  private int contentWidth = 0;

  private int contentHeight = 0;

  private PaperOrientation paperOrientation = PaperOrientation.portrait;

  private PaperSize paperSize = PaperSize.useDefault;

  /**
   * Defaults match those in PrintReportOptions: auto source, default size and default duplex.
   */
  private PaperSource paperSource = PaperSource.auto;

  private PrinterDuplex printerDuplex = PrinterDuplex.useDefault;

  private PrinterType printerType = PrinterType.noPrinter;


  /**
   * Whether the page size is dissociated from the printer paper size.
   */
  private boolean dissociatePageSizeAndPrinterPaperSize = false;

  
  /**
   * Creates a copy of the object deeply or shallowly based on the value of deepCopy.
   * @param deepCopy A Boolean that indicates whether to copy deeply (true) or shallowly. (false)
   * @return The copied object.
   */
  public Object clone( boolean deepCopy ) 
  {
    PrintOptions clonedObject = new PrintOptions();
    copyTo( clonedObject , deepCopy );
    
    return clonedObject;
  }
  
  
  
  /**
   * Determines whether the source object holds the same data as this object.
   * @param source The object to be compared with this object.
   * @return true if both objects hold the same data, otherwise false.
   */
  public boolean hasContent(Object source) 
  {
    // Treats any IPrintOptions as comparable, not only PrintOptions, so instances of another
    // implementation can compare equal.
    if(source == null)
    {
      return false;
    }
    if(!(source instanceof IPrintOptions)) 
    {
      return false;
    }
    IPrintOptions printOptions = (IPrintOptions)source;
    
    // Null-aware string comparison; two null names count as matching.
    if(!CloneUtil.equalStrings(this.printerName, printOptions.getPrinterName()))
    {
      return false;
    }

    if ( !CloneUtil.equalStrings(this.driverName, printOptions.getDriverName()) )
    {
      return false;
    }

    if ( !CloneUtil.equalStrings(this.portName, printOptions.getPortName()) )
    {
      return false;
    }

    if(!CloneUtil.hasContent(this.getPageMargins(), printOptions.getPageMargins()))
    {
      return false;
    }
    
    if(this.contentWidth != printOptions.getContentWidth())
    {
      return false;
    }

    if(this.contentHeight != printOptions.getContentHeight())
    {
      return false;
    }
    // The enumeration-style types use shared instances, so reference comparison is the value
    // comparison.
    if(this.paperOrientation != printOptions.getPaperOrientation())
    {
      return false;
    }

    if(this.paperSize != printOptions.getPaperSize())
    {
      return false;
    }

    if(this.paperSource != printOptions.getPaperSource())
    {
      return false;
    }
    
   if(this.printerDuplex != printOptions.getPrinterDuplex()) 
   {
     return false;
   }
   
   if (this.printerType != printOptions.getPrinterType())
   {
   	return false;
   }
   
   if(dissociatePageSizeAndPrinterPaperSize != printOptions.getDissociatePageSizeAndPrinterPaperSize()) 
   {
      return false;
   }
   return true;
  }
  
  
  /**
   * Copies data from the current object to the destination object. Cloning takes
   * place deeply or shallowly based on the value of deepCopy.
   * @param destinationObject The object that data is to be copied to.
   * @param deepCopy A Boolean that indicates whether to copy deeply or shallowly. (false)
   * @exception NullPointerException destinationObject is null.
   * @exception ClassCastException If the classes of the source and destination objects 
   * differ.
   */
  public void copyTo(Object destinationObject, boolean deepCopy)
  {
    if(destinationObject == null)
    {
      throw new NullPointerException();
    }
   
    // An IPrintOptions that is not a PrintOptions passes this check but fails the casts below with
    // ClassCastException.
    if(!(destinationObject instanceof IPrintOptions)) 
    {
      throw new ClassCastException();
    }
    
    IPrintOptions printOptions = (IPrintOptions)destinationObject;
   
    ((PrintOptions)printOptions).setContentHeight(this.contentHeight);
    ((PrintOptions)printOptions).setContentWidth(this.contentWidth);

    // A shallow copy, or null margins, shares the same margins object with the destination, so
    // later changes to it show in both.
    if((pageMargins != null) &&  (deepCopy == true))
    {
      ((PrintOptions)printOptions).setPageMargins((IPageMargins)pageMargins.clone(deepCopy));
    }
    else
    {
      ((PrintOptions)printOptions).setPageMargins(pageMargins);
    }

    printOptions.setPaperOrientation(this.paperOrientation);
    printOptions.setPaperSize(this.paperSize);
    printOptions.setPaperSource(this.paperSource);
    printOptions.setPrinterDuplex(this.printerDuplex);
    printOptions.setPrinterName(this.printerName);
    ((PrintOptions)printOptions).setDriverName(this.driverName);
    ((PrintOptions)printOptions).setPortName(this.portName);
    ((PrintOptions)printOptions).setPrinterType(this.printerType);
   
    printOptions.setDissociatePageSizeAndPrinterPaperSize(this.dissociatePageSizeAndPrinterPaperSize);
  }
  
  
  /**
   * Serialization method using XMLSerialable interface
   */
  public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
  {
    xmlWriter.writeStartElement("PriteRio.PrintOptions", 
                                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    
    this.saveContents(xmlWriter, context);  
    
    xmlWriter.writeEndElement("PriteRio.PrintOptions");
  }
 
  
  /**
   * Enables class to be contained in other XMLSerialable object.
   */
  public void save(XMLWriter xmlWriter, String tagName, XMLSerializationContext context) throws IOException 
  {
    // The "2" passed here is part of the written element header and must agree with whatever reads
    // it.
    xmlWriter.writeStartObjectElement(tagName,"2", this, context);
    this.saveContents(xmlWriter, context); 
    xmlWriter.writeEndElement(tagName);
  }    

  
  
  /**
   * Mehod to save conent of the class. Useful when class is derived from
   * another XMLSerializable class.
   */
  public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException 
  {
    // The element names written here must match the tag names in readElement, or values are lost
    // on reload.
    xmlWriter.writeObjectElement((IXMLSerializable)this.pageMargins, "PageMargins", context);
    xmlWriter.writeTextElement("PrinterName", printerName, null);
    xmlWriter.writeTextElement("DriverName", driverName, null);
    xmlWriter.writeTextElement("PortName", portName, null);

    xmlWriter.writeIntElement("PageContentWidth", contentWidth, null);
    xmlWriter.writeIntElement("PageContentHeight", contentHeight, null);
    // Enums are written through their toString form, which readElement turns back using
    // from_string.
    xmlWriter.writeEnumElement("PaperOrientation", paperOrientation, null);
    xmlWriter.writeEnumElement("PaperSize", paperSize, null);
    xmlWriter.writeEnumElement("PaperSource", paperSource, null);
    xmlWriter.writeEnumElement("PrinterDuplex", printerDuplex, null);
    xmlWriter.writeEnumElement("PrinterType", printerType, null);
    xmlWriter.writeBooleanElement("DissociatePageSizeAndPrinterPaperSize",
        dissociatePageSizeAndPrinterPaperSize, null);
  }
  
  
  public void readElement(String tagName, String value, Attributes attributes, Map properties)
  {
    if(tagName.equals("PrinterName"))
    {
      printerName = value;
    }
     
    // These first three checks are separate ifs, not an else-if chain, so each tag is tested
    // against each of them. The result is the same because tag names are distinct.
    if (tagName.equals("DriverName"))
    {
      this.driverName = value;
    }
    
    if(tagName.equals("PortName"))
    {
      this.portName = value;
    }

    else if(tagName.equals("PageContentWidth"))
    {
      contentWidth = XMLConverter.getInt(value);
    }
    else if(tagName.equals("PageContentHeight"))
    {
      contentHeight = XMLConverter.getInt(value);
    }

    else if(tagName.equals("PaperOrientation"))
    {
      this.paperOrientation = PaperOrientation.from_string(value);
    }

    else if(tagName.equals("PaperSize"))
    {
      this.paperSize = PaperSize.from_string(value);
    }

    else if(tagName.equals("PaperSource"))
    {
      // An unknown stored value throws IndexOutOfBoundsException from from_string and stops the
      // read.
      this.paperSource = PaperSource.from_string(value);
    }

    else if(tagName.equals("PrinterDuplex"))
    {
      this.printerDuplex = PrinterDuplex.from_string(value);
    }
    else if(tagName.equals("PrinterType"))
    {
      // PrinterType uses valueOf, not from_string, so the stored text must match what valueOf
      // accepts.
      this.printerType = PrinterType.valueOf(value);
    }
    else if (tagName.equals("DissociatePageSizeAndPrinterPaperSize"))
    {
      this.dissociatePageSizeAndPrinterPaperSize = XMLConverter.getBooleanValue(value);
    }
  }

  
  public Object createMember(String tagName,
                             Attributes atts,
                             XMLSerializationContext context,
                             Map properties,
                             boolean[] useClone)
  {
    // Builds the child object from its attributes for any tag, but only a PageMargins tag assigns
    // it to a field.
    Object o = ClassFactory.createObject(atts, context, useClone);
    
    if(tagName.equals("PageMargins"))
    {
      this.pageMargins = (IPageMargins)o; 
    }
    return o;
  }

  
  public void startElement(String tagName, Map properties, Attributes atts) {
  }

  
  public void endElement(String tagName, Map properties) {
  }  
}
