/*
 * Extends the data document with report-level parts: summary information, report definition,
 * report options, print options, and major and minor version numbers. Copying, comparing, reading
 * and writing each handle the inherited data first through super and then these extra parts. The
 * getters for the four object parts create a default object on first use, so callers never get
 * null from them. saveContents, by contrast, writes the fields as they stand. XML reading flows
 * through createMember for nested objects and through readElement for the version numbers.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.definition.IReportDefinition;
import com.jalrolor.sdk.occa.report.definition.ReportDefinition;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The ReportDocument class is the primary implementation of the
 * IReportDocument interface.  In addition to the functionality offered by the
 * DataDocument class, a ReportDocument also contains information about
 * Crystal-Reports-specific parts, like the ReportDefinition.
 */

public class ReportDocument extends DataDocument implements IXMLSerializable, IReportDocument {
	/**
	 * These four parts stay null until they are set, read from XML or created by their getter.
	 */
	private IReportOptions reportOptions = (IReportOptions)null;
	private ISummaryInfo summaryInfo = (ISummaryInfo)null;
	private int majorVersion = 0;
	private int minorVersion = 0;
	private IReportDefinition reportDefinition = (IReportDefinition)null;
	private IPrintOptions printOptions = (IPrintOptions)null;


/**
 * Fills this document from the given one in deep mode. A null argument throws
 * NullPointerException.
 */
public ReportDocument( IReportDocument reportdocument ) 
{
reportdocument.copyTo( this, true );
}

public ReportDocument(  ) 
{
}

public Object clone( boolean iscopydeep ) 
{
ReportDocument reportdocument = new ReportDocument(  );
copyTo( reportdocument, iscopydeep );
return reportdocument;
}

public void copyTo( Object object, boolean iscopydeep ) 
{
if( object == null ) 
{
throw new NullPointerException(  );
}
if( !( object instanceof IReportDocument ) ) 
{
throw new ClassCastException(  );
}
// The superclass copies the inherited data parts first, so this method copies only the
// report-level parts.
super.copyTo( object, iscopydeep );
IReportDocument reportdocument = (IReportDocument) object;
// Each part follows the same rule. A deep copy clones a non-null part so the two documents are
// independent; otherwise the target gets the same reference, or null.
if( reportOptions != null && iscopydeep ) 
{
reportdocument.setReportOptions( (IReportOptions) reportOptions.clone( iscopydeep ) );
}
else 
{
reportdocument.setReportOptions( reportOptions );
}
// Print options are set through a cast to ReportDocument, so the target must be this class or a
// subclass. Any other IReportDocument would throw ClassCastException here, after the inherited
// parts and report options were already copied.
if( printOptions != null && iscopydeep ) 
{
( (ReportDocument) reportdocument ).setPrintOptions( (IPrintOptions) printOptions.clone( iscopydeep ) );
}
else 
{
( (ReportDocument) reportdocument ).setPrintOptions( printOptions );
}
if( summaryInfo != null && iscopydeep ) 
{
reportdocument.setSummaryInfo( (ISummaryInfo) summaryInfo.clone( iscopydeep ) );
}
else 
{
reportdocument.setSummaryInfo( summaryInfo );
}
if( reportDefinition != null && iscopydeep ) 
{
reportdocument.setReportDefinition( (IReportDefinition) reportDefinition.clone( iscopydeep ) );
}
else 
{
reportdocument.setReportDefinition( reportDefinition );
}
reportdocument.setMajorVersion( majorVersion );
reportdocument.setMinorVersion( minorVersion );

}

/**
 * Creates the nested object described by the attributes and returns it. UID, Database and
 * DataDefinition go through inherited setters, while the report-level parts are stored directly in
 * their fields. Objects for unknown names are created and returned but not kept.
 */
public Object createMember( String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flag[] ) 
{
Object s1 = ClassFactory.createObject( attributes, xmlserializationcontext, flag );
if( s.equals( "UID" ) ) 
{
setUID( (PropertyBag) s1 );
}
else 
{
if( s.equals( "SummaryInfo" ) ) 
{
summaryInfo = (ISummaryInfo) s1;
}
else 
{
if( s.equals( "Database" ) ) 
{
setDatabase( (IDatabase) s1 );
}
else 
{
if( s.equals( "DataDefinition" ) ) 
{
setDataDefinition( (IDataDefinition) s1 );
}
else 
{
if( s.equals( "ReportDefinition" ) ) 
{
reportDefinition = (IReportDefinition) s1;
}
else 
{
if( s.equals( "ReportOptions" ) ) 
{
reportOptions = (IReportOptions) s1;
}
else 
{
if( s.equals( "PrintOptions" ) ) 
{
printOptions = (IPrintOptions) s1;
}
}
}
}
}
}
}
return s1;
}

public void endElement( String s, Map map ) 
{
}
public int getMajorVersion(  ) 
{
return majorVersion;
}

public int getMinorVersion(  ) 
{
return minorVersion;
}

/**
 * Creates an empty definition on first call and keeps it, so later calls return the same object
 * and changes made through it stay in this document.
 */
public IReportDefinition getReportDefinition(  ) 
{
if( reportDefinition == null ) 
{
reportDefinition = new ReportDefinition(  );
}
return reportDefinition;
}

public IReportOptions getReportOptions(  ) 
{
if( reportOptions == null ) 
{
reportOptions = new ReportOptions(  );
}
return reportOptions;
}

public IPrintOptions getPrintOptions(  ) 
{
if( printOptions == null ) 
{
printOptions = new PrintOptions(  );
}
return printOptions;
}

public ISummaryInfo getSummaryInfo(  ) 
{
if( summaryInfo == null ) 
{
summaryInfo = new SummaryInfo(  );
}
return summaryInfo;
}

/**
 * Returns false for null or anything that is not an IReportDocument, then defers to the superclass
 * before comparing versions, definition, report options and summary info. Because it reads through
 * the getters, a comparison can create default parts on this document as a side effect.
 */
public boolean hasContent( Object obj ) 
{
if( !( obj instanceof IReportDocument ) ) 
{
return false;
}
if( !super.hasContent( obj ) ) 
{
return false;
}
IReportDocument reportdocument = (IReportDocument) obj;
if( majorVersion != reportdocument.getMajorVersion() ) 
{
return false;
}
if( minorVersion != reportdocument.getMinorVersion() ) 
{
return false;
}
if( !CloneUtil.hasContent( getReportDefinition(), reportdocument.getReportDefinition() ) ) 
{
return false;
}
if( !CloneUtil.hasContent( getReportOptions(), reportdocument.getReportOptions() ) ) 
{
return false;
}
if( !CloneUtil.hasContent( getSummaryInfo(), reportdocument.getSummaryInfo() ) ) 
{
return false;
}
return true;
}

public void readElement( String s, String value, Attributes attributes, Map map ) 
{
// The superclass sees every element first, so inherited elements are still handled. Only the two
// version elements are parsed here, with XMLConverter.getInt.
super.readElement(s, value, attributes, map );
if( s.equals( "MajorVersion" ) ) 
{
majorVersion = XMLConverter.getInt( value );
}
else if( s.equals( "MinorVersion" ) ) 
{
minorVersion = XMLConverter.getInt( value );
}
}

public void save( XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext ) throws IOException 
{
xmlwriter.writeStartElement( "PriteRio.ReportDocument", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
saveContents( xmlwriter, xmlserializationcontext );
xmlwriter.writeEndElement( "PriteRio.ReportDocument" );
}

public void save( XMLWriter xmlwriter, String name, XMLSerializationContext xmlserializationcontext ) throws IOException 
{
xmlwriter.writeStartObjectElement( name, "2", this, xmlserializationcontext );
saveContents( xmlwriter, xmlserializationcontext );
xmlwriter.writeEndElement( name );
}

/**
 * Inherited contents are written first, then the parts in the order below. The fields are written
 * as they stand, without the defaults the getters would create.
 */
public void saveContents( XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext ) throws IOException 
{
super.saveContents( xmlwriter, xmlserializationcontext );
xmlwriter.writeObjectElement( (IXMLSerializable)summaryInfo, "SummaryInfo", xmlserializationcontext );
xmlwriter.writeObjectElement( (IXMLSerializable)reportDefinition, "ReportDefinition", xmlserializationcontext );
xmlwriter.writeObjectElement( (IXMLSerializable)reportOptions, "ReportOptions", xmlserializationcontext );
xmlwriter.writeObjectElement( (IXMLSerializable)printOptions, "PrintOptions", xmlserializationcontext );
xmlwriter.writeIntElement( "MajorVersion", majorVersion, null );
xmlwriter.writeIntElement( "MinorVersion", minorVersion, null );
}

/**
 * There is no range check; any int is stored and later written back unchanged.
 */
public void setMajorVersion( int majorversion ) 
{
majorVersion = majorversion;
}

public void setMinorVersion( int minorversion ) 
{
minorVersion = minorversion;
}

public void setReportDefinition( IReportDefinition reportdefinition ) 
{
reportDefinition = reportdefinition;
}

public void setReportOptions( IReportOptions reportoptions ) 
{
reportOptions = reportoptions;
}

public void setPrintOptions( IPrintOptions printoptions ) 
{
printOptions = printoptions;
}

public void setSummaryInfo( ISummaryInfo summaryinfo ) 
{
summaryInfo = summaryinfo;
}

public void startElement( String s, Map map, Attributes attributes ) 
{
}

}
