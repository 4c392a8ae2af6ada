package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This is a very generic request command. It takes an object and makes a request to the server.
 * The server must be able to handle the requested object.
 */
public class GenericRequest extends RequestBase
{
	private Object object = null;

    

	/**
	 * Creates a new default command
	 */
	public GenericRequest()
	{
	}


	/**
	 * returns the optional object
	 */
	public Object getObject()
	{
		// A missing object is replaced by a plain Object that is not kept, so a save never
		// meets it.
		if (this.object == null)
		{
			return new Object();
		}
		return this.object;
	}


	/**
	 * Sets the optional object that may be needed for the request
	 */
	public void setObject(Object object)
	{
		this.object = object;
	}


	/*
	 * Reading
	 */

	public void readElement(String name,String body,Attributes attributes,Map xmlSaveElement)
	{
		// No own elements are read as text; the payload arrives only as the Object child through
		// createMember.
		super.readElement(name, body, attributes, xmlSaveElement);
	}//end of method readElement

	  public Object createMember( String name, Attributes attributes, XMLSerializationContext context, Map xmlSaveElement, boolean[] bHasClassId )
	  {
	      Object member = ClassFactory.createObject( attributes, context, bHasClassId );
	      // A null created member leaves the current object unchanged.
	      if ( name.equals("Object") && (member != null) )
	      {
	        this.object = member;
	      }         
	      return member;
	  }//end of method createMember


	  public void endElement(String name, Map xmlSaveElement)
	  {
	  }//end of method endElement


	  public void startElement(String name, Map xmlSaveElement, Attributes attributes)
	  {
	  }//end of method startElement


	 /*
	  * Writing
	  */

	 public void save(XMLWriter writer, XMLSerializationContext context) throws IOException 
	 {
		 java.util.Properties headerAttrs;
		 headerAttrs = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
		 writer.writeStartElement( "CrystalAnalysis.GenericRequest",headerAttrs);

		 this.saveContents( writer, context);

		 writer.writeEndElement("CrystalAnalysis.GenericRequest");
	 }//end of method save

	 public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
	 {
		 writer.writeStartObjectElement( name, "2", this, context);

		 this.saveContents( writer, context);

		 writer.writeEndElement( name);
	 }//end of method save



	 public void saveContents( XMLWriter writer, XMLSerializationContext context) throws IOException 
	 {
		 // Save inherited properties
		 super.saveContents(writer, context);

		 // save for object
		 writer.writeObjectElement((IXMLSerializable)this.object, "Object",context);
	 }//end of method saveContents


}//end of class GenericRequest
