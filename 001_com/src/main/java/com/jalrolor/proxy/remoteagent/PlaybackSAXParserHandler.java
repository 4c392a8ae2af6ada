/*
 * Extends the base SAX handler so that a playback file, whose Request and Result tags carry no
 * type attribute, can be loaded into playback objects. Before passing a start tag on, it appends
 * an xsi:type attribute in three cases: the root Requests element, and Request or Result met while
 * the current object is a PlaybackRequests. Every other element passes through unchanged.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.xml.serialization.CrystalSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class is used by XMLObjectSerializer to construct objects from XML. It adds xsi:type attributes
 * to the elements of a playback request file.
 */
final public class PlaybackSAXParserHandler extends CrystalSAXParserHandler 
{		
	public PlaybackSAXParserHandler() 
	{
		super();
		super.context = null;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if ( ( getCurrentObject() == null ) && localName.equals("Requests") )
		{
			// A new AttributesImpl is needed because the SAX Attributes interface has no mutators;
			// the original attributes are copied first, then xsi:type is appended.
			AttributesImpl attributes2 = new AttributesImpl();
			
			if ( attributes != null && attributes.getLength() > 0 )
				attributes2.setAttributes(attributes);
			
			attributes2.addAttribute("http://www.w3.org/2001/XMLSchema-instance","type","xsi:type","CDATA","Requests");
       	
			super.startElement( uri, localName, qName, attributes2 );
		}
		else if ( getCurrentObject() instanceof PlaybackRequests && localName.equals("Request") )
		{
			AttributesImpl attributes2 = new AttributesImpl();
			
			if ( attributes != null && attributes.getLength() > 0 )
				attributes2.setAttributes(attributes);
			
			attributes2.addAttribute("http://www.w3.org/2001/XMLSchema-instance","type","xsi:type","CDATA","Request");
   	
			super.startElement( uri, localName, qName, attributes2 );
		}
		else if ( getCurrentObject() instanceof PlaybackRequests && localName.equals("Result") )
		{
			AttributesImpl attributes2 = new AttributesImpl();
				
			if ( attributes != null && attributes.getLength() > 0 )
				attributes2.setAttributes(attributes);
				
			attributes2.addAttribute("http://www.w3.org/2001/XMLSchema-instance","type","xsi:type","CDATA","Result");
	   	
			super.startElement( uri, localName, qName, attributes2 );
		}
		else
		{		
			super.startElement( uri, localName, qName, attributes );						
		}
	}
 	
	
}
