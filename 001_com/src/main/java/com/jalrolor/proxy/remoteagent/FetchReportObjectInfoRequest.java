package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Gets the object string for a particular object name
 */

public class FetchReportObjectInfoRequest extends RequestBase
{
	private String objectName = null;

   public FetchReportObjectInfoRequest()
   {
   }

  	public String getObjectName()
	{
		// A null name is replaced by an empty string on first read, so this getter never returns
		// null, though saveContents still writes the raw field.
		if (objectName==null)
		{
			objectName = "";
		}
		return objectName;
	}

  // This request has no child objects to create
  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map xmlSaveTrackingTable, boolean[] bHasClassId)
  {
    return null;
  }//end of method createMember

  public void endElement(String elementName, Map xmlSaveTrackingTable)
  {
  }//end of method endElement

  public void readElement(String elementName, String body, Attributes attributes, Map xmlSaveTrackingTable)
  {
    // The base class reads its own elements first; only the ObjectName element is handled here.
    super.readElement( elementName, body, attributes, xmlSaveTrackingTable );

    if ( elementName.equals("ObjectName") )
    {
      // The body is stored as given, so an empty or null body overwrites any earlier name.
      this.objectName = body;
    }
    
  }//end of method readElement

  public void save(XMLWriter writer,XMLSerializationContext context) throws IOException 
  {
    // The root element name is fixed, while the header attributes come from the runtime class
    // name, so a subclass keeps this element name.
    writer.writeStartElement( "CrystalAnalysis.FetchReportObjectInfoRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

    this.saveContents( writer,context );

    writer.writeEndElement("CrystalAnalysis.FetchReportObjectInfoRequest");
  }//end of method save

  public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException 
  {
    // This form nests the request inside a parent element of the caller's choosing, tagged with
    // version "2".
    writer.writeStartObjectElement( elementName, "2", this, context );

    this.saveContents( writer,context );

    writer.writeEndElement(elementName);
  }//end of method save

  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException 
  {
    super.saveContents( writer,context );

    // Written after the inherited properties; a null name is passed straight to the writer rather
    // than through getObjectName.
    writer.writeTextElement( "ObjectName", this.objectName, null );
  }//end of method saveContents

  public void startElement(String elementName,Map xmlSaveTrackingTable, Attributes attributes)
  {
  }//end of method startElement

	/**
	* Sets the object name.
	* @param objectName
	*/
	public void setObjectName( String objectName )
	{
	   this.objectName = objectName;
	}

    
}//end of class FetchReportObjectInfoRequest
