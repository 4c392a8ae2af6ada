/*
 * Typed list of FormulaSyntax values that can be written to and read from XML. Both add overloads
 * reject null with NullPointerException and any other type with ClassCastException, so the cast in
 * getSyntax holds for every element added through them. saveContents writes each element as a
 * "Syntax" enum element. When reading, the same tag is accepted either as text, through
 * readElement, or as an object element, through createMember, and both paths append through add.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contains a vector of FormulaSyntax enum type
 * @see FormulaSyntax
 */
public class FormulaSyntaxes extends ReportSDKVector implements IClone, IXMLSerializable
{


   /**
    * Copy constructor
    */
    public FormulaSyntaxes(FormulaSyntaxes newFormulaSyntaxes){
       // Fills the new list from the given one through its copyTo with deep set to true; a null
       // argument throws NullPointerException.
       newFormulaSyntaxes.copyTo(this,true);
    }


    /**
    * Default constructor
    */
    public FormulaSyntaxes() {
    }

    /**
    * get a formula syntax at the specified index
    */
    public FormulaSyntax getSyntax(int index) {
        return (FormulaSyntax)get(index);
    }

    /* Add Operations */
    public boolean add (Object value) {

        if (value == null) {
            throw new NullPointerException();
        }

        if ((value instanceof FormulaSyntax)) {
            return super.add(value);
        }
        else
            throw new ClassCastException();
    }

    public void add (int index, Object value){

        if (value == null) {
            throw new NullPointerException();
        }

        if ((value instanceof FormulaSyntax)) {
            super.add(index, value);
        }
        else
            throw new ClassCastException();
     }


        /**
         * Writes object to XML context.
         */
        public void save(XMLWriter w, XMLSerializationContext context) throws IOException
        {
                // The root element name comes from the runtime class name, so a subclass writes
                // its own element name; the same string is used to build the header attributes.
                String s = XMLConverter.getXMLFromClassName(getClass().getName());
                w.writeStartElement(s, XMLSerializationHelper.getHeaderAttributes(s));
                saveContents(w, context);
                w.writeEndElement(s);
        }

        public void save(XMLWriter w, String s, XMLSerializationContext context) throws IOException
        {
                // Used when the list is a member of another object: the caller chooses the element
                // name, and the contents are written the same way as in the root form.
                w.writeStartObjectElement(s, "2", this, context);
                saveContents(w, context);
                w.writeEndElement(s);
        }

        public void saveContents(XMLWriter w, XMLSerializationContext context)
                throws IOException
        {
                // An empty list writes only the wrapper element, with no Syntax children.
                int size = size();
                for (int i = 0; i < size; i++)
                    w.writeEnumElement("Syntax", getSyntax(i), null);

        }


        /*
        * Used for setting the simple elements.
        */
        public void readElement(String name, String contents, Attributes attributes, Map map)
        {
                // Text elements named Syntax are parsed with FormulaSyntax.from_string and
                // appended in document order, so saving and then reading keeps the order; elements
                // with other names are ignored.
                if ( name.equals("Syntax") )
                   this.add(FormulaSyntax.from_string( contents ) );
        }


        /**
         * Returns an object through the object tag which may contain other tags
         */
        public Object createMember (String name,Attributes attributes,XMLSerializationContext c, Map contextData, boolean[] fail){

                Object obj = ClassFactory.createObject(attributes,c,fail);
                // The object is appended only if ClassFactory built one, and add throws
                // ClassCastException if it is not a FormulaSyntax. The created object is returned
                // whatever the name is.
                if ( name.equals("Syntax") && obj != null )
                    add(obj);
                return obj;

        }

       /**
        * Called when an end XML element is encountered.
        */
        public void endElement(String s, Map contextData)
        {
        }

        /**
         * Called when a start XML element is encountered.
         */
        public void startElement(String s, Map contextData, Attributes attributes)
        {
        }

}
