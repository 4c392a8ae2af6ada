/*
 * Holds one report's printer and page-layout settings and moves them between objects and XML.
 * copyTo is the core of copying: clone and the copying constructor both fill an object through it,
 * and the deep flag decides whether page margins are cloned or shared. hasContent compares two
 * settings objects field by field. For XML, save and saveContents write each setting as a named
 * element. On reading, the reader calls createMember for the nested margins object and readElement
 * for each text element, using the same element names.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PrintOptions implements IPrintOptions, IClone, IXMLSerializable 
{
/**
 * The text fields start null and the sizes start at 0. The four choice fields start at the
 * defaults below until a setter, copyTo or readElement replaces them.
 */
private String driverName = null;
private String portName = null;
private String printerName = null;
private IPageMargins pageMargins = null;
private int contentWidth = 0;
private int contentHeight = 0;
private PaperOrientation paperOrientation = PaperOrientation.portrait;
private PaperSize paperSize = PaperSize.useDefault;
private PaperSource paperSource = PaperSource.auto;
private PrinterDuplex printerDuplex = PrinterDuplex.useDefault;

/**
 * Copies every setting from the given object in deep mode through that object's copyTo. A null
 * argument throws NullPointerException.
 */
public PrintOptions( IPrintOptions printoptions ) 
{
printoptions.copyTo( this, true );
}

public PrintOptions(  ) 
{
}

public void setContentWidth( int contentWidth ) 
{
this.contentWidth = contentWidth;
}

public void setContentHeight( int contentHeight ) 
{
this.contentHeight = contentHeight;
}

public void setDriverName( String driverName ) 
{
this.driverName = driverName;
}

public void setPortName( String portName ) 
{
this.portName = portName;
}

public String getDriverName(  ) 
{
return driverName;
}

public String getPortName(  ) 
{
return portName;
}
public void setPrinterName( String printername ) 
{
this.printerName = printername;
}

public void setPageMargins( IPageMargins pagemargins ) 
{
this.pageMargins = pagemargins;
}

public void setPaperOrientation( PaperOrientation paperorientation ) 
{
this.paperOrientation = paperorientation;
}

public void setPaperSize( PaperSize papersize ) 
{
this.paperSize = papersize;
}

public void setPaperSource( PaperSource papersource ) 
{
this.paperSource = papersource;
}

public void setPrinterDuplex( PrinterDuplex printerduplex ) 
{
this.printerDuplex = printerduplex;
}

public String getPrinterName(  ) 
{
return printerName;
}

public IPageMargins getPageMargins(  ) 
{
return pageMargins;
}

public int getContentWidth(  ) 
{
return this.contentWidth;
}

public int getContentHeight(  ) 
{
return this.contentHeight;
}

public PaperOrientation getPaperOrientation(  ) 
{
return paperOrientation;
}

public PaperSize getPaperSize(  ) 
{
return paperSize;
}

public PaperSource getPaperSource(  ) 
{
return paperSource;
}

public PrinterDuplex getPrinterDuplex(  ) 
{
return printerDuplex;
}

/**
 * Builds an empty instance and lets copyTo fill it, so clone and copyTo always copy the same
 * fields.
 */
public Object clone( boolean iscopydeep ) 
{
PrintOptions printoptions = new PrintOptions(  );
copyTo( printoptions, iscopydeep );
return printoptions;
}

/**
 * Returns false for null or for an object that is not IPrintOptions. Names are compared with
 * CloneUtil.equalStrings and margins with CloneUtil.hasContent. The four choice fields are
 * compared by identity, which works because each choice type keeps one shared instance per value.
 */
public boolean hasContent( Object obj ) 
{
if( obj == null ) 
{
return false;
}
if( !( obj instanceof IPrintOptions ) ) 
{
return false;
}
IPrintOptions printoptions = (IPrintOptions) obj;
if( !CloneUtil.equalStrings( printerName, printoptions.getPrinterName() ) ) 
{
return false;
}
if( !CloneUtil.equalStrings( driverName, printoptions.getDriverName() ) ) 
{
return false;
}
if( !CloneUtil.equalStrings( portName, printoptions.getPortName() ) ) 
{
return false;
}
if( !CloneUtil.hasContent( getPageMargins(), printoptions.getPageMargins() ) ) 
{
return false;
}
if( contentWidth != printoptions.getContentWidth() ) 
{
return false;
}
if( contentHeight != printoptions.getContentHeight() ) 
{
return false;
}
if( paperOrientation != printoptions.getPaperOrientation() ) 
{
return false;
}
if( paperSize != printoptions.getPaperSize() ) 
{
return false;
}
if( paperSource != printoptions.getPaperSource() ) 
{
return false;
}
if( printerDuplex != printoptions.getPrinterDuplex() ) 
{
return false;
}
return true;
}

/**
 * The target must be a PrintOptions, not just any IPrintOptions. Content size, margins, driver and
 * port are set through casts to this class, so any other implementation passes the instanceof
 * check but then throws ClassCastException.
 */
public void copyTo( Object object, boolean iscopydeep ) 
{
if( object == null ) 
{
throw new NullPointerException(  );
}
if( !( object instanceof IPrintOptions ) ) 
{
throw new ClassCastException(  );
}
IPrintOptions printoptions = (IPrintOptions) object;
( (PrintOptions) printoptions ).setContentHeight( contentHeight );
( (PrintOptions) printoptions ).setContentWidth( contentWidth );
// With a deep copy, non-null margins are cloned, so later changes to either object's margins do
// not reach the other. A shallow copy, or null margins, hands over the same reference.
if( pageMargins != null && iscopydeep ) 
{
( (PrintOptions) printoptions ).setPageMargins( (IPageMargins) pageMargins.clone( iscopydeep ) );
}
else 
{
( (PrintOptions) printoptions ).setPageMargins( pageMargins );
}
printoptions.setPaperOrientation( paperOrientation );
printoptions.setPaperSize( paperSize );
printoptions.setPaperSource( paperSource );
printoptions.setPrinterDuplex( printerDuplex );
printoptions.setPrinterName( printerName );
( (PrintOptions) printoptions ).setDriverName( driverName );
( (PrintOptions) printoptions ).setPortName( portName );

}

/**
 * Builds whatever object the element's attributes describe through ClassFactory and returns it to
 * the reader. Only an element named PageMargins is kept here; objects for any other name are
 * created but not stored.
 */
public Object createMember( String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flag[] ) 
{
Object obj = ClassFactory.createObject( attributes, xmlserializationcontext, flag );
if( s.equals( "PageMargins" ) ) 
{
pageMargins = (IPageMargins) obj;
}
return obj;
}

public void endElement( String s, Map map ) 
{
}

/**
 * Each recognised element name sets one field, and unknown names are ignored. Sizes are parsed
 * with XMLConverter.getInt. Choice values go through from_string, which throws
 * IndexOutOfBoundsException for any name it does not know.
 */
public void readElement( String s, String value, Attributes attributes, Map map ) 
{
if( s.equals( "PrinterName" ) ) 
{
printerName = value;
}
if( s.equals( "DriverName" ) ) 
{
driverName = value;
}
if( s.equals( "PortName" ) ) 
{
portName = value;
}
else 
{
if( s.equals( "PageContentWidth" ) ) 
{
contentWidth = XMLConverter.getInt( value );
}
else 
{
if( s.equals( "PageContentHeight" ) ) 
{
contentHeight = XMLConverter.getInt( value );
}
else 
{
if( s.equals( "PaperOrientation" ) ) 
{
paperOrientation = PaperOrientation.from_string( value );
}
else 
{
if( s.equals( "PaperSize" ) ) 
{
paperSize = PaperSize.from_string( value );
}
else 
{
if( s.equals( "PaperSource" ) ) 
{
paperSource = PaperSource.from_string( value );
}
else 
{
if( s.equals( "PrinterDuplex" ) ) 
{
printerDuplex = PrinterDuplex.from_string( value );
}
}
}
}
}
}
}
}

public void save( XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext ) throws IOException 
{
// Writes a top-level element whose header attributes are built from this class's name, then the
// contents.
xmlwriter.writeStartElement( "PriteRio.PrintOptions", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
saveContents( xmlwriter, xmlserializationcontext );
xmlwriter.writeEndElement( "PriteRio.PrintOptions" );
}

/**
 * Writes the same contents under the caller's element name, for use when the settings sit inside
 * another object.
 */
public void save( XMLWriter xmlwriter, String name, XMLSerializationContext xmlserializationcontext ) throws IOException 
{
xmlwriter.writeStartObjectElement( name, "2", this, xmlserializationcontext );
saveContents( xmlwriter, xmlserializationcontext );
xmlwriter.writeEndElement( name );
}

public void saveContents( XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext ) throws IOException 
{
// These element names must match the ones checked in createMember and readElement, or the value is
// lost when read back.
xmlwriter.writeObjectElement( (IXMLSerializable) pageMargins, "PageMargins", xmlserializationcontext );
xmlwriter.writeTextElement( "PrinterName", printerName, null );
xmlwriter.writeTextElement( "DriverName", driverName, null );
xmlwriter.writeTextElement( "PortName", portName, null );
xmlwriter.writeIntElement( "PageContentWidth", contentWidth, null );
xmlwriter.writeIntElement( "PageContentHeight", contentHeight, null );
xmlwriter.writeEnumElement( "PaperOrientation", paperOrientation, null );
xmlwriter.writeEnumElement( "PaperSize", paperSize, null );
xmlwriter.writeEnumElement( "PaperSource", paperSource, null );
xmlwriter.writeEnumElement( "PrinterDuplex", printerDuplex, null );
}

public void startElement( String s, Map map, Attributes attributes ) 
{
}
}
