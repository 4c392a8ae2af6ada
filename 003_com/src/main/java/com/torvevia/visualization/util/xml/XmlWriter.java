package com.torvevia.visualization.util.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

import com.torvevia.visualization.internal.util.Enum;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is used to write xml.
 *
 */
public class XmlWriter {

  /**
   * The writer's position in the document. Each public method checks this first and throws
   * IllegalStateException on a call out of order. The normal path is INITIAL, DOCUMENT, ELEMENT,
   * ATTRIBUTE, CONTENT, CLOSED_LAST_ELEMENT, END_DOCUMENT, CLOSED.
   */
  private static final class WriteState extends Enum {
    public static final int I_INITIAL = 0;
    public static final int I_DOCUMENT = 1;
    public static final int I_ELEMENT = 2;
    public static final int I_ATTRIBUTE = 3;
    public static final int I_CONTENT = 4;
    public static final int I_CLOSED_LAST_ELEMENT = 5;
    public static final int I_END_DOCUMENT = 6;
    public static final int I_CLOSED = 7;

    public static final WriteState INITIAL = new WriteState(I_INITIAL, "INITIAL");
    public static final WriteState DOCUMENT = new WriteState(I_DOCUMENT, "DOCUMENT");
    public static final WriteState ELEMENT = new WriteState(I_ELEMENT, "ELEMENT");
    public static final WriteState ATTRIBUTE = new WriteState(I_ATTRIBUTE, "ATTRIBUTE");
    public static final WriteState CONTENT = new WriteState(I_CONTENT, "CONTENT");
    public static final WriteState CLOSED_LAST_ELEMENT = new WriteState(I_CLOSED_LAST_ELEMENT, "CLOSED_LAST_ELEMENT");
    public static final WriteState END_DOCUMENT = new WriteState(I_END_DOCUMENT, "END_DOCUMENT");
    public static final WriteState CLOSED = new WriteState(I_CLOSED, "CLOSED");

    private WriteState(int i, String s) {
      super(i, s);
    }

    public static WriteState fromInt(int value) {
      return (WriteState)Enum.fromInt(WriteState.class, value);
    }

    public static List values() {
      return Enum.values(WriteState.class);
    }
  }




  private WriteState writeState = WriteState.INITIAL;

  /**
   * Count of open elements. It goes up in startElement and down in endElement. endDocument
   * requires it to be 0.
   */
  private int depth;
  /**
   * Set only by startDocument. It lets endDocument reject a document that was never started, even
   * though writing may begin without a prolog.
   */
  private boolean calledStartDocument;

  private final XmlSerializer serializer;
  private final Writer writer;
  private final OutputStream os;

  private final Charset encoding;

  /**
   * Creates a new instance with the given output stream.
   *
   * @param os
   *          The output stream.
   * @param encoding
   *          The preferred encoding.
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public XmlWriter(OutputStream os, Charset encoding) throws XmlException  {
    if (os == null || encoding == null)
      throw new NullPointerException();

    try {
      XmlPullParserFactory pfactory = XmlPullParserFactory.newInstance();
      serializer = pfactory.newSerializer();
      // The stream is encoded by the serializer using the charset's name.
      serializer.setOutput(os, encoding.name());
      this.encoding = encoding;
      this.os = os;
      writer = null;

    } catch (XmlPullParserException e) {
      throw XmlException.createXmlException(e);
    } catch (IOException e) {
      throw new XmlException(e);
    }
  }

  /**
   * Creates a new instance with the given writer.
   *
   * @param writer
   *          The writer to be used.
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public XmlWriter(Writer writer, Charset encoding) throws XmlException {
    if (writer == null || encoding == null)
      throw new NullPointerException();

    try {
      XmlPullParserFactory pfactory = XmlPullParserFactory.newInstance();
      serializer = pfactory.newSerializer();
      // A Writer already takes characters, so no encoding is passed to the serializer here. The
      // charset is kept only for startDocument and getEncoding.
      serializer.setOutput(writer);
      this.encoding = encoding;
      os = null;
      this.writer = writer;
    } catch (XmlPullParserException e) {
      throw XmlException.createXmlException(e);
    } catch (IOException e) {
      throw new XmlException(e);
    }
  }


  /**
   * Outputs the attribute to the xml.
   * @param localName The local name
   * @param value The value
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void attribute(String localName, String value) throws XmlException  {
    attribute(null, localName, value);
  }


  /**
   * Outputs the attribute to the xml.
   * @param namespace The namespace
   * @param localName The local name
   * @param value The value
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void attribute(String namespace, String localName, String value) throws XmlException
  {
    attribute(namespace, localName, value, false);
  }


  /**
   * Outputs the attribute to the xml.
   * @param namespace The namespace
   * @param localName The local name
   * @param value The value
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void attribute(String namespace, String localName, int value) throws XmlException  {
    Integer i = new Integer(value);
    attribute(namespace, localName, i.toString(), false);
  }


  /**
   * Outputs the attribute to the xml.
   * @param namespace The namespace
   * @param localName The local name
   * @param value The value
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void attribute(String namespace, String localName, boolean value) throws XmlException  {
    Boolean b = new Boolean(value);
    attribute(namespace, localName, b.toString(), false);
  }


  /**
   * Outputs the attribute to the xml.
   * @param namespace The namespace
   * @param localName The local name
   * @param value The value
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void attribute(String namespace, String localName, double value) throws XmlException  {
    Double d = new Double(value);
    attribute(namespace, localName, d.toString(), false);
  }


  /**
   * Outputs an attribute to the xml.
   * @param namespace The namespace
   * @param localName The local name
   * @param value The value
   * @param skipUndeclaredNs Whether to skip undeclared namespaces or throw an exception
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  private void attribute(String namespace, String localName, String value, boolean
    skipUndeclaredNs) throws XmlException {

    // A namespace given here must be one declared earlier, either through declareNamespace,
    // startElement or setNSPrefixes. Declarations themselves cannot be written as attributes.
    if (namespace != null)  {
      if (namespace.equals("http://www.w3.org/2000/xmlns/")) {
        // With skipUndeclaredNs set, as in attributes(XmlReader), an xmlns attribute or an
        // attribute in an undeclared namespace is dropped silently instead of throwing.
        if (skipUndeclaredNs) return;
        throw new IllegalArgumentException("Cannot write namspace declarations.");
      } else {
        if (serializer.getPrefix(namespace, false) == null) {
          if (skipUndeclaredNs) return;
          throw new IllegalArgumentException("The specified namespace (" + namespace
            + ") has not been declared.");
        }
      }
    }

    if (localName == null)
      throw new NullPointerException("localName == null");

    if (localName.length() == 0)
      throw new IllegalArgumentException("localName is empty.");

    if (value == null)
      throw new NullPointerException("value == null");

    // Attributes are allowed only right after startElement or after another attribute. Once text,
    // cdata or a child element has been written, the start tag is finished and attribute throws.
    switch (writeState.value()) {
    case WriteState.I_ATTRIBUTE:
      break;


    case WriteState.I_ELEMENT:
      writeState = WriteState.ATTRIBUTE;
      break;


    default:
      throw new IllegalStateException("Currently not in an element: " + writeState);
    }//switch

    try
    {
      serializer.attribute(namespace, localName, value);
    }
    catch (IOException ioe)
    {
      throw new XmlException(ioe);
    }
  }

  /**
   * Outputs the attributes to the xml using the positional
   * methods in the reader.
   * Namespace declarations are skipped, as are attributes in undeclared namespaces.
   * @param parser the parser
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void attributes(XmlReader parser) throws XmlException {
    // This reads the attribute values by index, so it works only while the reader is on the start
    // tag whose attributes are to be copied.
    if (parser.getEventType() != XmlEventType.START_ELEMENT) {
      throw new IllegalStateException("The reader is not on a start element.");
    }
    int i;
    int nbAtts = parser.getAttributeCount();

    for (i = 0; i < nbAtts; ++i)
      attribute(parser.getAttributeNamespace(i), parser.getAttributeName(i),
        parser.getAttributeValue(i), true);
  }


  /**
   * Outputs cdata text in the xml.
   * @param text The cdata text.
   */
  public void cdata(String text) throws XmlException {
    if (text == null) throw new NullPointerException("text");

    switch (writeState.value()) {
    case WriteState.I_ELEMENT:
    case WriteState.I_ATTRIBUTE:
    case WriteState.I_CONTENT:
      break;


    default:
      throw new IllegalStateException("Writer not in correct state: " + writeState);
    }

    try
    {
      // check to see if our text contains the cdata closer "]]>"
      // any attempt to extract the contents of a cdata section containing the closer is going to fail
      // so we must write cdata sections that are split at any point the contain the closer sequence.
      final int CLOSEFOURBEGIN = "]]>".length();
      int startPos; // is the position of the next closer sequence found
      int pos = 0; // is the start position for writing the text, and searching for the close sequence
      // The sequence "]]>" cannot appear inside a CDATA section, so the text is split at each
      // occurrence. Each piece ends in "]]" and the next piece starts with ">". Example: "a]]>b"
      // is written as the two sections "a]]" and ">b". Read back together, they give "a]]>b"
      // again.
      while ((startPos = text.indexOf("]]>", pos)) != -1)
      {
        // we have found a close sequence, write what we have found so far
        StringBuffer buffer = new StringBuffer(startPos - pos + CLOSEFOURBEGIN);
        // Every piece after the first starts with the ">" that was cut off the previous "]]>".
        if (pos > 0) // we need to write an extra ">" to merge this cdata section with the previous, thus not prematurly ending the elements cdata
          buffer.append('>');
        buffer.append(text.substring(pos, startPos));
        buffer.append("]]");
        serializer.cdsect(buffer.toString());
        // now what to look for the next close sequence, starting after the found the current one
        pos = startPos + CLOSEFOURBEGIN;
      }
      // now write what is left-over from the last close sequence to what is at the end of the 'text'
      if (pos < text.length())
      {
        StringBuffer buffer = new StringBuffer(text.length() - pos + 1);
        if (pos > 0) // we need to write an extra ">" to merge this cdata section with the previous, thus not prematurly ending the elements cdata
          buffer.append('>');
        buffer.append(text.substring(pos));
        serializer.cdsect(buffer.toString());
      }
      else if (pos > 0) // the last characters are the cdata close sequence... now we have started a new cdata section by "]]>" at the end so we need to close it
      {
        serializer.cdsect(">"); // close the cdatasection that was prematurely opened above
      }
    } catch (IOException e) {
      throw new XmlException(e);
    }
    // After content, further attributes are refused until a new element is started.
    writeState = WriteState.CONTENT;


  }


  /**
   * Closes the stream for this writer.
   */
  public void close() throws XmlException {
    // The stream may be closed before anything was written, after the root element ends, or after
    // endDocument. A second call does nothing. Closing with an element still open throws, and the
    // stream is left open.
    switch (writeState.value()) {
    case WriteState.I_INITIAL:
    case WriteState.I_CLOSED_LAST_ELEMENT:
    case WriteState.I_END_DOCUMENT:
      try {
        try {
          serializer.flush();
        } finally {
          // Only one of os and writer is non-null, depending on which constructor was used. The
          // underlying stream is closed together with the writer.
          if (os != null)
            os.close();
          else
            writer.close();
        }
      } catch (IOException e) {
        throw new XmlException(e);
      }
      writeState = WriteState.CLOSED;
      return;

    case WriteState.I_CLOSED:
      return;

    default:
      throw new IllegalStateException("Still open elements left.");
    }
  }


  /**
   * Prepares the writer for using namespaces.
   * @param prefix The namespace prefix
   * @param uri The namespace uri
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void declareNamespace(String prefix, String uri) throws XmlException
  {
    // namespaces can be declared before the root element or while inside an element
    switch (writeState.value()) {
    case WriteState.I_INITIAL:
    case WriteState.I_DOCUMENT:
    case WriteState.I_ELEMENT:
    case WriteState.I_ATTRIBUTE:
    case WriteState.I_CONTENT:
      break;
    default:
      throw new IllegalStateException("Writer not in correct state: " + writeState);
    }


    // A null prefix is passed through to the serializer. An empty prefix is rejected here.
    if (prefix != null && prefix.length() == 0)
      throw new IllegalArgumentException("prefix is empty.");

    if (uri == null)
      throw new NullPointerException("uri == null");

    if (uri.length() == 0)
      throw new IllegalArgumentException("uri is empty.");

    try
    {
      serializer.setPrefix(prefix, uri);
    }
    catch (IOException ioe)
    {
      throw new XmlException(ioe);
    }
  }


  /**
   * Ends the document.
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void endDocument() throws XmlException
  {
    // Before writing the end, the checks run in order: first that every element is closed, then
    // that startDocument was called, and finally that a root element was written.
    if (depth != 0) {
      throw new IllegalStateException("Still elements to close; at depth " + depth);
    }

    if (!calledStartDocument) {
      throw new IllegalStateException("startDocument() not called.");
    }

    switch (writeState.value()) {

    case WriteState.I_DOCUMENT:
      throw new IllegalStateException("No root element written.");

    case WriteState.I_CLOSED_LAST_ELEMENT:
      try
      {
        serializer.endDocument();
      }
      catch (IOException ioe)
      {
        throw new XmlException(ioe);
      }

      writeState = WriteState.END_DOCUMENT;
      return;

    default:
      throw new IllegalStateException("Not in a valid state: " + writeState);
    }
  }


  /**
   * Ends the element.
   * @param name The element name
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void endElement(String name) throws XmlException
  {
    endElement(null, name);
  }


  /**
   * Ends the element
   * @param namespace The namespace
   * @param name The element name
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void endElement(String namespace, String name) throws XmlException
  {
    switch (writeState.value()) {
    case WriteState.I_ELEMENT:
    case WriteState.I_ATTRIBUTE:
    case WriteState.I_CONTENT:
      break;

    default:
      throw new IllegalStateException("Not in a valid state: " + writeState);
    }

    try
    {
      serializer.endTag(namespace, name);
    }
    catch (IOException ioe)
    {
      throw new XmlException(ioe);
    }

    // At depth 1 the root element is the one being closed, so only close or endDocument may
    // follow. Another startElement is then refused.
    if (depth > 1)
    {
      writeState = WriteState.CONTENT;
    }
    else if (depth < 1)
    {
      // An endElement with no matching startElement. The end tag has already been handed to the
      // serializer at this point.
      throw new IllegalStateException("Invalid depth: " + depth);
    }
    else
    {
      writeState = WriteState.CLOSED_LAST_ELEMENT;
    }

    depth--;
  }


  /**
   * Outputs a node and all of it childeren to the xml. The reader must be on the element.
   * (this method captures all logic required to do the manual copying of elements).
   * It also copies any needed namespace declarations.
   * @param parser the xml reader to get the elements from.
   * @exception com.torvevia.visualization.util.xml.XmlException
   */
  public void node(XmlReader parser) throws XmlException {
    if (parser.getEventType() != XmlEventType.START_ELEMENT)
      throw new IllegalStateException("Not on a start element.");

    // The source element's namespace declarations are registered first, so that the startElement
    // and attribute checks below find their prefixes.
    setNSPrefixes(parser);

    String namespace = parser.getNamespace(); // get the namespace (could be null)
    String name =  parser.getName();
    startElement(parser.getPrefix(), namespace, name);
    attributes(parser);

    // now deal with content
    XmlEventType et = parser.next();
    // Consumes the reader up to and including this element's end tag, copying children in document
    // order. Afterwards the reader is left on that end tag.
    while (et != XmlEventType.END_ELEMENT && et != XmlEventType.END_DOCUMENT)
    {
      // child elements are copied recursively, text and cdata are written directly,
      // everything else is skipped
      switch (et.value())
      {
      case 3:
        node(parser);
        break;

        case 5:
          text(parser.getText());
          break;
          
          case 6:
            cdata(parser.getText());
            break;
            
          }

          et = parser.next();
        }

        parser.require(XmlEventType.END_ELEMENT, namespace, name);
        // now close our end element
        endElement(namespace, name);
      }

      /**
       * Writes out the namespace declarations for the element the xmlreader is currently at
       * @param parser the xml reader
       * @exception com.torvevia.visualization.util.xml.XmlException
       */
      private void setNSPrefixes(XmlReader parser) throws XmlException {
        int nbAtts = parser.getAttributeCount();
        IXmlNameTable nt = parser.getNameTable();
        Object xmlns = nt.add("http://www.w3.org/2000/xmlns/");
        try
        {
          for (int i = 0; i < nbAtts; ++i) {
            String ns = parser.getAttributeNamespace(i);

            // Uses a reference comparison, so this matches only when the reader returns the very
            // string object held by its name table for the xmlns namespace.
            if (xmlns == ns) {
              String prefix = parser.getAttributeName(i);

              // A declaration with no name becomes the default namespace, which uses the empty
              // prefix.
              if (prefix == null) {
                serializer.setPrefix("", parser.getAttributeValue(i));
              } else {
                serializer.setPrefix(prefix, parser.getAttributeValue(i));
              }
            }
          }
        }
        catch (IOException ioe) {
          throw new XmlException(ioe);
        }
      }

      /**
       * Starts the document.
       * @exception com.torvevia.visualization.util.xml.XmlException
       */
      public void startDocument() throws XmlException {
        // Only allowed as the first call. Writing may also begin with startElement directly, but
        // then endDocument cannot be used.
        switch (writeState.value()) {
        case WriteState.I_INITIAL:
          try
          {
            // 1st parm is "encoding"
            // 2nd parm is standalone, left unset.
            serializer.startDocument(encoding.name(), null);
          }
          catch (IOException ioe)
          {
            throw new XmlException(ioe);
          }

          calledStartDocument = true;
          writeState = WriteState.DOCUMENT;
          return;

        default:
          throw new IllegalStateException("Not a valid state: " + writeState);

        }
      }

      /**
       * Starts the element.
       * @param localName The local name
       * @exception com.torvevia.visualization.util.xml.XmlException
       */
      public void startElement(String localName) throws XmlException {
        startElement(null, null, localName);
      }

      /**
       * Starts an element.
       * @param namespace The namespace
       * @param localName The local name
       * @exception com.torvevia.visualization.util.xml.XmlException
       */
      public void startElement(String namespace, String localName) throws XmlException {
        startElement(null, namespace, localName);
      }

      /**
       * Starts an element.
       * @param prefix The namespace prefix
       * @param namespace The namespace
       * @param localName The local name
       * @exception com.torvevia.visualization.util.xml.XmlException
       */
      public void startElement(String prefix, String namespace, String localName) throws XmlException {
        if (localName == null) throw new NullPointerException("localName == null");
        if (localName.length() == 0) throw new IllegalArgumentException("localName is empty.");

        switch (writeState.value()) {
        case WriteState.I_INITIAL:
        case WriteState.I_DOCUMENT:
        case WriteState.I_ELEMENT:
        case WriteState.I_ATTRIBUTE:
        case WriteState.I_CONTENT:
          try
          {
            // An explicit prefix binds the namespace here. A namespace given without a prefix must
            // already be bound, or the element is refused before anything is written.
            if (prefix != null) {
              serializer.setPrefix(prefix, namespace);
            } else { // prefix is null!
              if (namespace != null) {
                // if the namespace is specified, it should already have been declared.
                // thus we can get a prefix for it!
                String pf = serializer.getPrefix(namespace, false);
                if (pf == null)
                  throw new IllegalArgumentException("Unknown namespace: " + namespace);
              }
            }
            serializer.startTag(namespace, localName);
            // depth only changes after startTag succeeds, so a failed write does not count as an
            // open element.
            depth++;
          } catch (IOException ioe) {
            throw new XmlException(ioe);
          }

          writeState = WriteState.ELEMENT;
          return;

        default:
          throw new IllegalStateException("Not a valid state: " + writeState);
        }
      }

      /**
       * Outputs the text to the xml.
       * @param text The text.
       * @exception com.torvevia.visualization.util.xml.XmlException
       */
      public void text(String text) throws XmlException {
        if (text == null) throw new NullPointerException("text == null");

        switch (writeState.value()) {
        case WriteState.I_ELEMENT:
        case WriteState.I_ATTRIBUTE:
        case WriteState.I_CONTENT:
          break;


        default:
          throw new IllegalStateException("Writer not in correct state: " + writeState);
        }

        try
        {
          // The serializer escapes markup characters in the text. No CDATA splitting is needed
          // here.
          serializer.text(text);
        } catch (IOException e) {
          throw new XmlException(e);
        }
        writeState = WriteState.CONTENT;
      }

      public String getEncoding() {
        return encoding.name();
      }
    }
