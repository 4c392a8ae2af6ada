/*
 * Implements RecordWriter2 by building a JDOM tree in memory and writing it out as XML only when
 * close is called. currentElement tracks the open element: startElement adds a child to it and
 * moves down into the child, and endElement moves back up to the parent. Every typed value becomes
 * a child element holding the value as text, and a null value becomes an empty element marked
 * xsi:nil="true".
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.archive.IGetIdForObject;
import com.dranetor.reports.common.HexCodec;
import com.dranetor.reports.common.value.ColourValue;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TslvWriter implements com.dranetor.reports.common.io2.RecordWriter2
{
   static String elementName    = "elem";
   static String idAttributeName = "id";
   static String schemaAttributeName = "schema";

   /**
    * Elements and id and schema attributes all use no namespace; only the nil attribute uses
    * xsiNamespace.
    */
   Namespace     namespace      = Namespace.NO_NAMESPACE;
   Document      document       = null;
   Element       currentElement = null;
   static Namespace xsiNamespace = Namespace.getNamespace ("xsi", "http://www.w3.org/2001/XMLSchema-instance");
   OutputStream  output         = null;
   int           defaultLevel   = 0;
   /**
    * When true, every element gets a schema attribute, even at the default level.
    */
   boolean       forceLevelAttribute = false;

/**
The root element is optional; if you do not specify one, then the recordkeys passed
to calls to startElement will be used.  The schema id is written on each element
if TslvWriter.setForceLevelAttribute has been called with true; otherwise, if
the element's schema id is equal to defaultLevel, then it is not written on the element.
*/
   public TslvWriter( OutputStream outputStream, int defaultOutputLevel, String rootName )
   {
		defaultLevel = defaultOutputLevel;
		output    = outputStream;
		// The stream is checked here, so close can always try to close it.
		if (output == null)
			throw new NullPointerException();
		// With a root name, every later element is nested under this root. Without one, the first
		// startElement creates the document.
		if (rootName != null && rootName.length() > 0)
		{
			currentElement = new Element (rootName, namespace);
			document = new Document (currentElement);
		}
   }

   public TslvWriter( OutputStream outputStream, int defaultOutputLevel )
   {
      this (outputStream, defaultOutputLevel, null);
   }

/**
By default, all elements will have a schema attribute, unless that schema level is equal
to the default level, in which case, it is not output.
This behavior can be overridden using the ForceLevelAttribute property.
*/
	public void setForceLevelAttribute(boolean lev)
	{
		forceLevelAttribute = lev;
	}

	public boolean isForceLevelAttribute()
	{
		return forceLevelAttribute;
	}

	public int getDefaultLevel()
	{
		return defaultLevel;
	}

   public void close() throws ReaderException
   {
      // Becomes true only once the XML has been fully written, so the finally block knows whether
      // a close failure is the first error.
      boolean written = false;
      try
      {
         // If no element was ever started, nothing is written and the stream is only closed.
         if (document != null)
         {
            // Raw format keeps text exactly as given, and the indent string is set to two spaces.
            XMLOutputter xml = new XMLOutputter (Format.getRawFormat ().setIndent ("  "));
            xml.output (document, output);
         }
         written = true;
      }
      catch( IOException e )
      {
         throw new ReaderException (e);
      }
      finally
      {
         // The tree is dropped whether or not the output succeeded.
         document = null;
         try
         {
            output.close();
         }
         catch( IOException e )
         {
			// A failure to close the stream is thrown only after a successful write, so an earlier
			// write error is not hidden by it.
			if (written)
			{
			   // output is cleared before the throw because the throw skips the assignment below.
			   output = null;
			   throw new ReaderException (e);
			}
			// Here the write itself failed, so that exception carries on and the close failure
			// only trips the assertion.
			com.dranetor.reports.common.assertions.Assert.assertTrue(false);
         }
         output = null;
      }
   }

   public void startElement( RecordKey recordKey, int schemaId, int index, int id ) throws ReaderException
   {
      String name = recordKey.label;
      // A null or empty label falls back to elementName, "elem".
      if (name == null || name.length() == 0)
         name = elementName;
      Element elem = new Element (name, namespace);
      // An id of 0 means the element gets no id attribute.
      if (id != 0)
         elem.setAttribute (idAttributeName, Integer.toString (id), namespace);
      // With defaultLevel 3, a schemaId of 3 adds no attribute unless forceLevelAttribute is set,
      // while a schemaId of 5 adds schema="5".
      if (forceLevelAttribute || schemaId != defaultLevel)
         elem.setAttribute (schemaAttributeName, Integer.toString (schemaId), namespace);
      // When no element is open, the new element becomes the root of a new Document, which takes
      // the place of any earlier one.
      if (currentElement == null)
         document = new Document (elem);
      else
         currentElement.addContent (elem);
      currentElement = elem;
   }

   public void endElement() throws ReaderException
   {
      // An element must be open. Leaving the root makes currentElement null, because the root has
      // no parent element.
      currentElement = currentElement.getParentElement();
   }

   public void startElementSimple( RecordKey recordKey, int currentLevel, int previousLevel ) throws ReaderException
   {
      // previousLevel becomes the schema id, currentLevel is not used, and no id attribute is
      // written.
      startElement (recordKey, previousLevel, 0, 0);
   }

   public void closeElement() throws ReaderException
   {
      endElement();
   }

   void writeElement( String label, Object value ) throws ReaderException
   {
      String name = label;
      if (name == null || name.length() == 0)
         name = elementName;
      Element elem = new Element (name, namespace);
      // A null value produces, for example, <label xsi:nil="true"/> and no text.
      if (value != null)
         elem.setText (value.toString());
      else
         elem.setAttribute ("nil", "true", xsiNamespace);
      // A value written when no element is open fails, because currentElement is null.
      currentElement.addContent (elem);
   }

   public void writeStringElement( String label, String val ) throws ReaderException
   {
      writeElement (label, val);
   }

   public void writeIntElement( String label, int val ) throws ReaderException
   {
      writeElement (label, Integer.toString (val));
   }

   /**
    * writeIntField, writeIntValue, writeIntNode and writeIntItem all produce the same decimal text
    * element as writeIntElement, so the XML does not tell them apart.
    */
   public void writeIntField( String label, int value ) throws ReaderException
   {
      writeElement (label, Integer.toString (value));
   }

   public void writeIntValue( String label, int value ) throws ReaderException
   {
      writeElement (label, Integer.toString (value));
   }

   public void writeIntNode( String label, int value ) throws ReaderException
   {
      writeElement (label, Integer.toString (value));
   }

   public void writeIntItem( String label, int value ) throws ReaderException
   {
      writeElement (label, Integer.toString (value));
   }

   public void writeLongElement( String label, long val ) throws ReaderException
   {
      writeElement (label, Long.toString (val));
   }

   public void writeDoubleElement( String label, double val ) throws ReaderException
   {
      writeElement (label, Double.toString (val));
   }

   public void writeBooleanElement( String label, boolean val ) throws ReaderException
   {
      writeElement (label, val ? "true" : "false");
   }

   public void writeBytesElement( String label, byte[] val ) throws ReaderException
   {
      // A null array becomes a nil element; otherwise the bytes are written as HexCodec text.
      if (val == null)
         writeElement (label, null);
      else
         writeElement (label, HexCodec.encode(val));
   }

   public void writeMappedIntElement( String label, int val, Map map ) throws ReaderException
   {
      if (map != null)
      {
         // Keys must be Integer and values are cast to String. For example, with {2="left"}, the
         // value 2 writes "left", while 7, or a key that maps to an empty string, writes the
         // number itself.
         String mappedVal = (String) map.get (new Integer(val));
         if (mappedVal != null && mappedVal.length() > 0)
         {
            writeElement (label, mappedVal);
            return;
         }
      }
      writeElement (label, Integer.toString (val));
   }

   public void writeObjectElement( String name, Object obj, IGetIdForObject typeMap ) throws ReaderException
   {
   }

   public void writeColorElement( String label, Color col ) throws ReaderException
   {
      // The colour becomes an int through ColourValue and is written as decimal text.
      writeIntItem (label, ColourValue.getColorRefFromColor(col));
   }

   public void writeIntColumn( String label, int value ) throws ReaderException
   {
      // Columns and attributes are written as ordinary child elements, not as XML attributes.
      writeIntNode (label, value);
   }

   public void writeIntAttribute( String label, int value ) throws ReaderException
   {
      writeIntItem (label, value);
   }


}
