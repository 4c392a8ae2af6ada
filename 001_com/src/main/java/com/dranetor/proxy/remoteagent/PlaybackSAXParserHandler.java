package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.CrystalSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A custom SAX parser handler that adds the xsi:type attribute
 * that our parser requires to the top-level Requests element and to
 * the Request and Result elements it contains.
 */
public final class PlaybackSAXParserHandler extends CrystalSAXParserHandler
{
    /**
     * The serialization context starts out null.
     */
    public PlaybackSAXParserHandler()
    {
        context = null;
    }

    @Override
    public void startElement(String namespace, String localName, String qualName, Attributes attr)
        throws SAXException
    {
        // A null current object means this is the document root, so the type attribute is added
        // only to a top-level Requests element.
        if (currentObject() == null && localName.equals("Requests")) 
        {
            AttributesImpl attrs = new AttributesImpl();
            // Existing attributes are copied first so the original ones are kept and xsi:type is
            // added alongside them.
            if (attr != null && attr.getLength() > 0) 
                attrs.setAttributes(attr);            
            // Add Requests to the attrs as the xsi:type attribute
            attrs.addAttribute("http://www.w3.org/2001/XMLSchema-instance",
                "type", "xsi:type", "CDATA", "Requests");
            // The copied attributes are passed on in place of the original ones, which stay
            // unmodified.
            super.startElement(namespace, localName, qualName, attrs);
        }
        else if((currentObject() instanceof PlaybackRequests) && localName.equals("Request"))
        {
            AttributesImpl attrs = new AttributesImpl();
            if (attr != null && attr.getLength() > 0) 
                attrs.setAttributes(attr);            
            // Add Request to the attrs as the xsi:type attribute
            attrs.addAttribute("http://www.w3.org/2001/XMLSchema-instance",
                "type", "xsi:type", "CDATA", "Request");
            super.startElement(namespace, localName, qualName, attrs);
        }
        else if ((currentObject() instanceof PlaybackRequests) && localName.equals("Result")) 
        {
            AttributesImpl attrs = new AttributesImpl();
            if (attr != null && attr.getLength() > 0) 
                attrs.setAttributes(attr);            
            // Add Result to the attrs as the xsi:type attribute
            attrs.addAttribute("http://www.w3.org/2001/XMLSchema-instance",
                "type", "xsi:type", "CDATA", "Result");
            super.startElement(namespace, localName, qualName, attrs);
        }
        else
            super.startElement(namespace, localName, qualName, attr);        
    }
}
