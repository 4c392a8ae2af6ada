/*
 * Adapts SAX parsing to the ADO XML serialization helper. Each start and end tag is passed on by
 * its local name only, with a null parent attribute map, so the helper rather than this handler
 * keeps all parsing state.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.CrystalSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ADOSAXParserHandler extends CrystalSAXParserHandler {
    
    private ADOXMLSerializationHelper helper = null;
        
    public ADOSAXParserHandler(ADOXMLSerializationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void endElement(String uri, String localName,
            String qName) throws SAXException {
        helper.endElement(localName, null); 
    }
    
    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException { 
        helper.startElement(localName, null, attributes);     
    }
}
