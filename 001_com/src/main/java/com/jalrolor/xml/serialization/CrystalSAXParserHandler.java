/*
 * Turns SAX events into an object graph. Each element with a non-empty xsi:type other than
 * dateTime opens a frame whose member is the object being filled: ClassFactory creates the
 * outermost one, and the parent member's createMember creates nested ones. Untyped elements inside
 * a frame are tracked on that frame's name and attribute stacks, and their buffered text is handed
 * to the member through readElement when they close. The member's own element is signalled by
 * startElement and endElement with an empty name. When the outermost frame closes, its member
 * becomes the result.
 */
package com.jalrolor.xml.serialization;

import java.util.Properties;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class CrystalSAXParserHandler
  extends DefaultHandler
{
  /**
   * Per-frame state. elementName holds the innermost open untyped child and is null while the
   * frame's own element is innermost; outer open children are saved on nameStack and
   * attributesStack.
   */
  class ElementState
  {
    private IXMLSerializable member = null;
    private String elementName = null;
    private Attributes attributes = null;
    private Stack nameStack = new Stack();
    private Stack attributesStack = new Stack();
    private Properties properties = new Properties();
    /**
     * True when the member was reused by reference or could not be built. Names are still tracked
     * so end events stay balanced, but no member method is called.
     */
    private boolean skipContent = false;
    
    ElementState() {}
  }
  
  private IXMLSerializable rootObject = null;
  private ElementState currentFrame = null;
  private StringBuilder text = new StringBuilder();
  /**
   * Frames of the enclosing typed elements. It is empty while only the root frame is open.
   */
  private Stack frameStack = new Stack();
  protected XMLSerializationContext context = new XMLSerializationContext();
  private SaveOption saveOption = null;
  
  public void characters(char[] s, int start, int length) throws SAXException { if ((currentFrame == null) || (currentFrame.member == null) || (currentFrame.skipContent)) {
      return;
    }
    // Members implementing IAdvancedXMLSerializable are first asked, with a null array, whether
    // they take raw characters. Only when both that call and the real call return true are the
    // characters kept out of the text buffer.
    if ((currentFrame.member instanceof IAdvancedXMLSerializable))
    {
      IAdvancedXMLSerializable obj = (IAdvancedXMLSerializable)currentFrame.member;
      if (obj.readElementCharacters(currentFrame.elementName, null, currentFrame.attributes, currentFrame.properties))
      {
        char[] s1 = new char[length];
        System.arraycopy(s, start, s1, 0, length);
        if (obj.readElementCharacters(currentFrame.elementName, s1, currentFrame.attributes, currentFrame.properties)) {
          return;
        }
      }
    }
    // SAX may split one text node across several calls, so the buffer gathers them until the
    // element closes.
    text.append(s, start, length);
  }
  
  public void endElement(String namespaceURI, String localName, String name)
    throws SAXException
  {
    if (currentFrame == null) {
      return;
    }
    if ((currentFrame != null) && (currentFrame.member != null) && (!currentFrame.skipContent))
    {
      if (currentFrame.elementName != null)
      {
        String value = text.toString();
        
        String nullValue = currentFrame.attributes.getValue("xsi:nil");
        // An xsi:nil="true" attribute delivers null rather than an empty string.
        if ((nullValue != null) && (nullValue.equals("true"))) {
          value = null;
        }
        currentFrame.member.readElement(currentFrame.elementName, value, currentFrame.attributes, currentFrame.properties);
        
        text.setLength(0);
      }
      // The frame's own element is reported to the member with an empty name, matching
      // startElement.
      if (currentFrame.elementName == null) {
        localName = "";
      }
      currentFrame.member.endElement(localName, currentFrame.properties);
    }
    // When a typed element closes, the parent frame resumes. With no parent, the member becomes
    // the result and later events are ignored until a new typed root starts.
    if (currentFrame.elementName == null)
    {
      if (frameStack.empty())
      {
        rootObject = currentFrame.member;
        currentFrame = null;
        return;
      }
      currentFrame = ((ElementState)frameStack.pop());
    }
    // Restores the enclosing untyped child. In a resumed parent frame, elementName still held the
    // typed child's name, which is dropped here without a readElement call.
    if (currentFrame.nameStack.size() > 0)
    {
      currentFrame.elementName = ((String)currentFrame.nameStack.pop());
      currentFrame.attributes = ((Attributes)currentFrame.attributesStack.pop());
    }
    else
    {
      currentFrame.elementName = null;
      currentFrame.attributes = null;
    }
  }
  
  /**
   * Parse problems are only printed and not rethrown by this handler.
   */
  public void error(SAXParseException exception) throws SAXException
  {
    System.out.println(exception);
  }
  
  public void fatalError(SAXParseException exception) throws SAXException
  {
    System.out.println(exception);
  }
  
  public Object getResultObject()
  {
    return rootObject;
  }
  
  protected boolean hasXsiType(Attributes attrs)
  {
    if (attrs == null) {
      return false;
    }
    String xsiType = attrs.getValue("xsi:type");
    // Elements typed dateTime count as plain values, so they go through readElement instead of
    // opening a frame.
    return (xsiType != null) && (xsiType.length() > 0) && (!xsiType.equals("dateTime"));
  }
  
  /**
   * rootObject is kept, so getResultObject returns the last result until another root closes.
   */
  public void reset()
  {
    if (context != null) {
      context.reset();
    }
    currentFrame = null;
    text = new StringBuilder();
    frameStack = new Stack();
  }
  
  public void startElement(String namespaceURI, String localName, String name, Attributes attrs)
    throws SAXException
  {
    // Text seen before a child element starts belongs to no element and is discarded.
    text.setLength(0);
    if (currentFrame == null)
    {
      // An untyped element outside any frame is ignored, and so is its end event, because
      // currentFrame stays null.
      if (!hasXsiType(attrs)) {
        return;
      }
      currentFrame = new ElementState();
      // The client time zone ID is copied into each new frame's properties so members can read it.
      if ((saveOption != null) && (saveOption.getTimeZone() != null))
      {
        currentFrame.properties.setProperty("CLIENT_TIMEZONE_DESP", saveOption.getTimeZone().getID());
      }
      boolean[] skipContent = new boolean[1];
      skipContent[0] = false;
      currentFrame.member = ((IXMLSerializable)ClassFactory.createObject(attrs, context, skipContent));
      currentFrame.skipContent = ((skipContent[0]) || (currentFrame.member == null));
      localName = "";
    }
    else
    {
      // The name is tracked even when skipping content, so endElement pops evenly.
      if (currentFrame.elementName != null)
      {
        currentFrame.attributesStack.push(currentFrame.attributes);
        currentFrame.nameStack.push(currentFrame.elementName);
      }
      currentFrame.elementName = localName;
      currentFrame.attributes = new AttributeBuffer(attrs);
      if (currentFrame.skipContent) {
        return;
      }
      if (hasXsiType(attrs))
      {
        boolean[] skipContent = new boolean[1];
        skipContent[0] = false;
        // The parent member builds or looks up the child before the frame switch. A null result
        // makes the new frame skip its content.
        Object member = currentFrame.member.createMember(localName, attrs, context, currentFrame.properties, skipContent);
        frameStack.push(currentFrame);
        currentFrame = new ElementState();
        if ((saveOption != null) && (saveOption.getTimeZone() != null))
        {
          currentFrame.properties.setProperty("CLIENT_TIMEZONE_DESP", saveOption.getTimeZone().getID());
        }
        currentFrame.member = ((IXMLSerializable)member);
        currentFrame.skipContent = ((skipContent[0]) || (member == null));
        localName = "";
      }
    }
    if (currentFrame.skipContent) {
      return;
    }
    if (currentFrame.member != null) {
      currentFrame.member.startElement(localName, currentFrame.properties, attrs);
    }
  }
  
  public void warning(SAXParseException e)
    throws SAXException
  {
    System.out.println(e);
  }
  
  protected Object getCurrentObject()
  {
    if ((currentFrame == null) || (currentFrame.member == null)) {
      return null;
    }
    return currentFrame.member;
  }
  
  void setSaveOption(SaveOption saveOptions)
  {
    saveOption = saveOptions;
  }
}
