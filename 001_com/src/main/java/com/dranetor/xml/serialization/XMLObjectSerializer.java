package com.dranetor.xml.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ResourceBundle;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XMLObjectSerializer loads java objects from xml streams and saves 
 * IXMLSerializable objects into xml streams.
 * 
 * This class load objects from a inputstream or a reader and save an IXMLSerializable 
 * into an outputstream or a writer. 
 */
public class XMLObjectSerializer
{
    private XMLReader reader;
    CrystalSAXParserHandler handler = new CrystalSAXParserHandler();
    // SaveOption is inner to the XMLObjectSerializer.
    SaveOption saveOption = new SaveOption(); 
    
    /**
     * Create XMLObjectSerializer instance and initiate XMLReader
     */
    public XMLObjectSerializer()
    {
        //get parser  
        try
        {
            reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        }
        catch(SAXException e)
        {
            try
            {
                reader = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
            }
            catch(SAXException ee)
            {
                try {
                    reader = XMLReaderFactory.createXMLReader("gnu.xml.aelfred2.XmlReader");
                }
                catch(SAXException eee)
                {
                    try
                    {
                        reader = XMLReaderFactory.createXMLReader();
                    }
                    catch(SAXException eeee)
                    {
                        throw new NoClassDefFoundError( "No SAX parser is available" );
                    }
                }
            }
        }
        // do not resolve external entities; parsers that lack these features are left as they are
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch(SAXException e)
        {
        }
        handler.setSaveOption(saveOption);
        reader.setContentHandler(handler);
        reader.setErrorHandler(handler);
    }
    
    /** 
     * Registers a resource bundle with the XMLConverter.
     * 
     * @param bundle the resource bundle to use
     */
    public static void addResourceBundle(ResourceBundle bundle)
    {
        if(bundle == null)
        {
            throw new NullPointerException();
        }
        XMLConverter.addBundle(bundle);
    }
    
    /**
     * The method returns a SaveOption which is inner to this class instance. 
     * 
     * @return saveOption which is inner to this class instance
     */
    public SaveOption getSaveOption()
    {
        return saveOption;
    }

    /** 
     * Load the objects from an inputstream of xml/IXMLSerializable defined format
     * 
     * @param inputstream inputstream  of xml/IXMLSerializable defined format
     * @return the root object of the object tree
     */
    public Object load( InputStream inputstream )throws IOException, SAXException
    {
        reader.parse(new InputSource(inputstream));
        return handler.getResultObject();
    }

    /** 
     * Load the objects from a reader of xml/IXMLSerializable defined format
     * 
     * @param reader a reader
     * @return the root object of the object tree
     */
    public Object load( Reader reader )throws IOException, SAXException
    {
        this.reader.parse(new InputSource(reader));
        return handler.getResultObject();
    }

    /**
     * Reset this XmlObjectSerializer so that it can be used to lode the 
     * objects from another inputstream
     */
    public void reset()
    {
        handler.reset();
    }

    /** 
     * Save an IXMLSerializable object into a binary output stream class.
     * 
     * @param ixmlserializable object to be saved
     * @param outputstream the output stream
     */
    public void save( IXMLSerializable ixmlserializable, OutputStream outputstream ) throws IOException
    {
        XMLWriter xmlwriter = new XMLWriter( outputstream, saveOption );
        ixmlserializable.save( xmlwriter, new XMLSerializationContext() );
        xmlwriter.flush();
        xmlwriter = null;
    }

    /**
     * Save an IXMLSerializable object into an xml stream
     * 
     * @param ixmlserializable the serializable object to save
     * @param writer the writer
     */
    public void save( IXMLSerializable ixmlserializable, Writer writer ) throws IOException
    {
        XMLWriter xmlwriter = new XMLWriter( writer, saveOption );
        ixmlserializable.save( xmlwriter, new XMLSerializationContext() );
        xmlwriter.flush();
        xmlwriter = null;
    }

    /** 
     * Save an IXMLSerializable object into a binary output stream class.
     * 
     * @param ixmlserializable object to be saved
     * @param rootname the root name of the xml object stream
     * @param outputstream the output stream
     */
    public void save( IXMLSerializable ixmlserializable, String rootname, OutputStream outputstream ) throws IOException
    {
        XMLWriter xmlwriter = new XMLWriter( outputstream, saveOption );
        ixmlserializable.save( xmlwriter , rootname, new XMLSerializationContext() );
        xmlwriter.flush();
        xmlwriter = null;
    }
    
    /**
     * Package protected method
     * 
     * @param handler the CrystalSAXParserHandler instance
     */
    public void setHandler(CrystalSAXParserHandler handler)
    {
        this.handler = handler;
        reader.setContentHandler(this.handler);
        reader.setErrorHandler(this.handler);
    }
}
