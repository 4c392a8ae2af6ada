/*
 * Holds an ordered list of IValue items and reads and writes them as XML. While reading,
 * createMember builds each child through ClassFactory and keeps only those under the "Value"
 * element. saveContents writes each item under that same element name, so what it writes is what
 * createMember reads back.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Values extends ClonableList<IValue> implements IValues {

	private final String valueElementName = "Value";
	
	/**
	 * Two lists are equal only if they have the same size and equal items at each position, so
	 * order matters: [a, b] is not equal to [b, a]. A null item in this list throws
	 * NullPointerException.
	 */
	public boolean equals( Object obj ) {
	    if( obj instanceof Values ) {
	        Values other = (Values)obj;
	        if( other.size() != this.size() )
	            return false;
	        
	        for( int i = 0; i < this.size(); i++ ) {
	            if( !this.get( i ).equals( other.get( i ) ) )
	                return false;
	        }
	        
	        return true;
	    }
	    
	    return false;
	}
	
	public Object createMember(String member, Attributes properties, XMLSerializationContext context,
            Map parsingState, boolean[] needsReadCall) {
        
	    // An object is created for every member, but it is added only when the member is "Value"
	    // and the factory returned non-null; any other member is handed back to the parser without
	    // being stored.
	    Object obj = ClassFactory.createObject(properties, context, needsReadCall);
        if( member.equals( valueElementName ) && obj != null ) {
            this.add( (IValue)obj );
        }
        
        return obj;
    }

    public void endElement(String localName, Map parsingState) {
    }

    public void readElement(String namespaceUri, String localName, Attributes namespaceMap, Map parsingState) {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(className, com.jalrolor.xml.serialization.SerializationHelper.createTypeProperties( className ));
        saveContents(writer, context);
        writer.writeEndElement(className);
    }

    public void save(XMLWriter writer, String key, XMLSerializationContext context) throws IOException {
        String formatVersion = "2";        
        writer.writeStartObjectElement( key, formatVersion, this, context );
        saveContents(writer, context);
        writer.writeEndElement( key );
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        int count = this.size();
        for (int i = 0; i < count; i++) {
            // Each item must also implement IXMLSerializable, or this cast throws
            // ClassCastException.
            IXMLSerializable serializable = (IXMLSerializable) this.get(i);
            serializable.save(writer, valueElementName, context);
        }
    }

    public void startElement(String localName, Map parsingState, Attributes attributes) {
    }
}
