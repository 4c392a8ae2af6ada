/*
 * Loads objects from XML through a SAX reader that drives a CrystalSAXParserHandler, and saves
 * IXMLSerializable objects through XMLWriter. The reader and handler are created once and reused.
 * One SaveOption is shared by the handler and every writer, so changes made through getSaveOption
 * apply to later loads and saves. The handler's id registry carries over between loads until
 * reset() is called, while each save starts with a fresh XMLSerializationContext.
 */
package com.jalrolor.xml.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLObjectSerializer
{
  private XMLReader reader;
  CrystalSAXParserHandler handler = new CrystalSAXParserHandler();
  SaveOption saveOption = new SaveOption();
  
  public XMLObjectSerializer()
  {
    // Reader implementations are tried by class name in a fixed order, then the SAX default, then
    // a JAXP SAXParserFactory. The first one that can be created is used.
    try
    {
      reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
    }
    catch (SAXException e1)
    {
      try
      {
        reader = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
      }
      catch (SAXException e2)
      {
        try
        {
          reader = XMLReaderFactory.createXMLReader("gnu.xml.aelfred2.XmlReader");
        }
        catch (SAXException e3)
        {
          try
          {
            reader = XMLReaderFactory.createXMLReader("com.sun.org.apache.xerces.internal.parsers.SAXParser");
          }
          catch (SAXException e5)
          {
            try
            {
              reader = XMLReaderFactory.createXMLReader();
            }
            catch (SAXException e7)
            {
              try
              {
                SAXParserFactory f = SAXParserFactory.newInstance();
                reader = f.newSAXParser().getXMLReader();
              }
              catch (ParserConfigurationException e6)
              {
                throw new RuntimeException("No SAX parser is available (ParserConfigurationException)");
              }
              catch (SAXException e8)
              {
                throw new NoClassDefFoundError("No SAX parser is available");
              }
            }
          }
        }
      }
    }
    // The option must reach the handler before any parse so that new frames can pick up its time
    // zone.
    handler.setSaveOption(saveOption);
    configureReader();
  }
  
  /**
   * The chosen reader must recognize and support every feature set here, otherwise construction
   * ends with a RuntimeException. External general and parameter entities are switched off and
   * DOCTYPE declarations are disallowed.
   */
  void configureReader()
  {
    reader.setContentHandler(handler);
    reader.setErrorHandler(handler);
    try
    {
      setValidation(false);
      reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      reader.setFeature("http://xml.org/sax/features/namespaces", true);
      
      reader.setFeature("http://apache.org/xml/features/validation/schema", true);
      reader.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
      
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    }
    catch (SAXNotRecognizedException e)
    {
      throw new RuntimeException("Cannot configure XML parser");
    }
    catch (SAXNotSupportedException e)
    {
      throw new RuntimeException("Cannot configure XML parser");
    }
    // Any entity the parser still asks for resolves to empty input instead of being fetched.
    reader.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
      {
        return new InputSource(new ByteArrayInputStream(new byte[0]));
      }
    });
  }
  
  public static void addResourceBundle(ResourceBundle bundle)
  {
    // Bundles are registered in XMLConverter's static list, so they affect every serializer.
    if (bundle == null) {
      throw new NullPointerException();
    }
    XMLConverter.addBundle(bundle);
  }
  
  public SaveOption getSaveOption()
  {
    return saveOption;
  }
  
  public Object load(InputStream in) throws IOException, SAXException
  {
    // Returns whatever root the handler last completed. If this document has no typed root, an
    // earlier result comes back.
    reader.parse(new InputSource(in));
    return handler.getResultObject();
  }
  
  public Object load(Reader reader) throws IOException, SAXException
  {
    this.reader.parse(new InputSource(reader));
    return handler.getResultObject();
  }
  
  public void reset()
  {
    // Clears the handler's id registry and frames. Call it between documents whose ids must not be
    // shared.
    handler.reset();
  }
  
  public void save(IXMLSerializable obj, OutputStream out)
    throws IOException
  {
    // A fresh context per save means ids restart at 1 in each output.
    XMLWriter writer = new XMLWriter(out, saveOption);
    obj.save(writer, new XMLSerializationContext());
    writer.flush();
    writer = null;
  }
  
  public void save(IXMLSerializable obj, Writer out)
    throws IOException
  {
    XMLWriter writer = new XMLWriter(out, saveOption);
    obj.save(writer, new XMLSerializationContext());
    writer.flush();
    writer = null;
  }
  
  public void save(IXMLSerializable obj, String tagName, OutputStream out)
    throws IOException
  {
    XMLWriter writer = new XMLWriter(out, saveOption);
    obj.save(writer, tagName, new XMLSerializationContext());
    writer.flush();
    writer = null;
  }
  
  /**
   * Rebinds the reader's content and error handlers to the new handler. The serializer's
   * SaveOption is not passed to it.
   */
  public void setHandler(CrystalSAXParserHandler handler)
  {
    this.handler = handler;
    reader.setContentHandler(this.handler);
    reader.setErrorHandler(this.handler);
  }
  
  public void setValidation(boolean flag)
    throws SAXNotRecognizedException, SAXNotSupportedException
  {
    // Toggles DTD validation on the current reader.
    getReader().setFeature("http://xml.org/sax/features/validation", flag);
  }
  
  XMLReader getReader()
  {
    return reader;
  }
  
  void setReader(XMLReader reader)
  {
    this.reader = reader;
  }
}
