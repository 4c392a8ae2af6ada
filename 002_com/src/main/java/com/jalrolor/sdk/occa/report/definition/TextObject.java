/*
 * Models a text report object whose content is a list of paragraphs made of text and field
 * elements, and keeps the object-level font color and reading order in step with those paragraphs.
 * The setters for color and reading order push their value into every existing paragraph. The
 * matching getters read back from the first paragraph when there is one, so the stored fields only
 * decide the result for an object without paragraphs. The same state is copied by copyTo, compared
 * by hasContent, read from XML through createMember and readElement, and written by saveContents
 * after the base object's own members.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Adds paragraph content, a line limit and duplicate and blank-line suppression flags to
 * ReportObject; every constructor sets kind text and a default size of 1440 by 200.
 */
public class TextObject
  extends ReportObject
  implements ITextObject, IClone
{
  private IFontColor m_FontColor = null;
  /**
   * Null until set, parsed from XML or first requested through getParagraphs; getText and the
   * setters treat null as having no paragraphs.
   */
  private Paragraphs m_Paragraphs = null;
  private int m_MaxNumberOfLines = 0;
  /**
   * Fallback reading order, returned by getReadingOrder only when there are no paragraphs;
   * saveContents always writes this field, not the first paragraph's value.
   */
  private ReadingOrder m_ReadingOrder = ReadingOrder.leftToRight;
  private boolean m_EnableSuppressIfDuplicated = false;
  private boolean m_SuppressEmbeddedFieldBlankLines = false;
  private static final String tagFontColor = "FontColor";
  private static final String tagParagraphs = "Paragraphs";
  private static final String tagMaxLines = "MaxNumberOfLines";
  private static final String tagReadingOrder = "ReadingOrder";
  private static final String tagSuppressDubplicated = "EnableSuppressIfDuplicated";
  private static final String tagSuppressBlankLines = "SuppressEmbeddedFieldBlankLines";
  
  /**
   * Starts from the defaults of the no-argument constructor and then lets source deep-copy its
   * properties onto this object; a null source throws NullPointerException.
   */
  public TextObject(ITextObject source)
  {
    this();
    source.copyTo(this, true);
  }
  
  public TextObject()
  {
    setKind(ReportObjectKind.text);
    setWidth(1440);
    setHeight(200);
  }
  
  /**
   * Builds a single paragraph that holds a single text element carrying text; getParagraphs
   * creates the empty list first.
   */
  public TextObject(String text)
  {
    setKind(ReportObjectKind.text);
    setWidth(1440);
    setHeight(200);
    Paragraphs paragraphs = getParagraphs();
    IParagraph paragraph = new Paragraph();
    paragraphs.add(paragraph);
    ParagraphElements paragraphElements = paragraph.getParagraphElements();
    IParagraphTextElement textElement = new ParagraphTextElement();
    paragraphElements.add(textElement);
    textElement.setText(text);
  }
  
  public Object clone(boolean deep)
  {
    TextObject copy = new TextObject();
    copyTo(copy, deep);
    return copy;
  }
  
  public void copyTo(Object target, boolean deep)
  {
    // The base properties are copied before the type check, so a target that is not an ITextObject
    // still receives them before the ClassCastException.
    super.copyTo(target, deep);
    if (!(target instanceof ITextObject)) {
      throw new ClassCastException();
    }
    ITextObject textObject = (ITextObject)target;
    // Reading order and font color are set before the paragraphs. On a TextObject target they are
    // pushed into the target's old paragraphs, and then those paragraphs are replaced, so the
    // copied paragraphs keep their own color and order.
    textObject.setMaxNumberOfLines(m_MaxNumberOfLines);
    textObject.setReadingOrder(m_ReadingOrder);
    // A shallow copy, or a null color, hands over the same reference, so both objects then share
    // one FontColor; the paragraphs below follow the same rule.
    if ((m_FontColor != null) && (deep)) {
      textObject.setFontColor((IFontColor)m_FontColor.clone(deep));
    } else {
      textObject.setFontColor(m_FontColor);
    }
    if ((m_Paragraphs != null) && (deep)) {
      textObject.setParagraphs((Paragraphs)m_Paragraphs.clone(deep));
    } else {
      textObject.setParagraphs(m_Paragraphs);
    }
    textObject.setEnableSuppressIfDuplicated(m_EnableSuppressIfDuplicated);
    textObject.setSuppressEmbeddedFieldBlankLines(m_SuppressEmbeddedFieldBlankLines);
  }
  
  /**
   * Called during XML parsing for nested objects: Paragraphs and FontColor are built by
   * ClassFactory and stored, and every other name goes to ReportObject. A created color that is
   * not a FontColor fails the cast.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    Object member = null;
    if (name.equals("Paragraphs"))
    {
      member = ClassFactory.createObject(attributes, context, created);
      if (member != null) {
        m_Paragraphs = ((Paragraphs)member);
      }
    }
    else
    {
      if (name.equals("FontColor"))
      {
        member = ClassFactory.createObject(attributes, context, created);
        if (member != null) {
          m_FontColor = ((FontColor)member);
        }
      }
      else
      {
        return super.createMember(name, attributes, context, map, created);
      }
    }
    return member;
  }
  
  public void endElement(String name, Map map) {}
  
  public ReadingOrder getReadingOrder()
  {
    // Example: with two paragraphs, the first one's reading order is returned even if the second
    // paragraph or the field holds another value.
    if ((m_Paragraphs != null) && (m_Paragraphs.size() != 0)) {
      return m_Paragraphs.getParagraph(0).getReadingOrder();
    }
    return m_ReadingOrder;
  }
  
  public IFontColor getFontColor()
  {
    // The default color is created even when the first paragraph's color is returned instead, so
    // after any call m_FontColor is non-null and saveContents writes it.
    if (m_FontColor == null) {
      m_FontColor = new FontColor();
    }
    if ((m_Paragraphs != null) && (m_Paragraphs.size() != 0)) {
      return m_Paragraphs.getParagraph(0).getFontColor();
    }
    return m_FontColor;
  }
  
  public int getMaxNumberOfLines()
  {
    return m_MaxNumberOfLines;
  }
  
  public Paragraphs getParagraphs()
  {
    if (m_Paragraphs == null) {
      m_Paragraphs = new Paragraphs();
    }
    return m_Paragraphs;
  }
  
  /**
   * Concatenates, with no separator between paragraphs or elements, the text of text elements and
   * the data source of field elements; other element kinds and null values add nothing. Example: a
   * text element "Total: " followed by a field element whose data source is S gives "Total: S".
   */
  public String getText()
  {
    if (m_Paragraphs == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    int paragraphCount = m_Paragraphs.size();
    for (int i = 0; i < paragraphCount; i++)
    {
      ParagraphElements elements = m_Paragraphs.getParagraph(i).getParagraphElements();
      int elementCount = elements.size();
      for (int j = 0; j < elementCount; j++)
      {
        IParagraphElement element = elements.getParagraphElement(j);
        if ((element instanceof IParagraphTextElement))
        {
          IParagraphTextElement textElement = (IParagraphTextElement)element;
          if (textElement.getText() != null) {
            builder.append(textElement.getText());
          }
        }
        else if ((element instanceof IParagraphFieldElement))
        {
          IParagraphFieldElement fieldElement = (IParagraphFieldElement)element;
          if (fieldElement.getDataSource() != null) {
            builder.append(fieldElement.getDataSource());
          }
        }
      }
    }
    return builder.toString();
  }
  
  public boolean getEnableSuppressIfDuplicated()
  {
    return m_EnableSuppressIfDuplicated;
  }
  
  public boolean getSuppressEmbeddedFieldBlankLines()
  {
    return m_SuppressEmbeddedFieldBlankLines;
  }
  
  /**
   * Property-by-property equality with another ITextObject, after the base comparison. It goes
   * through the getters, so the reading order and font color compared are the first paragraph's
   * when one exists. Calling it can create an empty Paragraphs list and a default FontColor on
   * this object and on a TextObject argument.
   */
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof ITextObject)) {
      return false;
    }
    ITextObject textObject = (ITextObject)other;
    if (!super.hasContent(textObject)) {
      return false;
    }
    if (m_SuppressEmbeddedFieldBlankLines != textObject.getSuppressEmbeddedFieldBlankLines()) {
      return false;
    }
    if (m_MaxNumberOfLines != textObject.getMaxNumberOfLines()) {
      return false;
    }
    if (!CloneUtil.hasContent(getParagraphs(), textObject.getParagraphs())) {
      return false;
    }
    if (getReadingOrder() != textObject.getReadingOrder()) {
      return false;
    }
    if (m_EnableSuppressIfDuplicated != textObject.getEnableSuppressIfDuplicated()) {
      return false;
    }
    if (!CloneUtil.hasContent(getFontColor(), textObject.getFontColor())) {
      return false;
    }
    return true;
  }
  
  /**
   * The base class reads its elements first; names not matched here are left to it.
   */
  public void readElement(String name, String value, Attributes attributes, Map map)
  {
    super.readElement(name, value, attributes, map);
    if (name.equals("MaxNumberOfLines")) {
      m_MaxNumberOfLines = XMLConverter.getInt(value);
    } else if (name.equals("EnableSuppressIfDuplicated")) {
      m_EnableSuppressIfDuplicated = XMLConverter.getBooleanValue(value);
    } else if (name.equals("SuppressEmbeddedFieldBlankLines")) {
      m_SuppressEmbeddedFieldBlankLines = XMLConverter.getBooleanValue(value);
    } else if (name.equals("ReadingOrder")) {
      // Sets only the fallback field; unlike setReadingOrder, it does not push the value into the
      // paragraphs.
      m_ReadingOrder = ReadingOrder.from_string(value);
    }
  }
  
  /**
   * Standalone form: the element name is derived from the class name, and the header attributes
   * are computed for that name.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
    writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }
  
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    writer.writeIntElement("MaxNumberOfLines", m_MaxNumberOfLines, null);
    writer.writeObjectElement(m_Paragraphs, "Paragraphs", context);
    writer.writeBooleanElement("EnableSuppressIfDuplicated", m_EnableSuppressIfDuplicated, null);
    writer.writeBooleanElement("SuppressEmbeddedFieldBlankLines", m_SuppressEmbeddedFieldBlankLines, null);
    writer.writeObjectElement((IXMLSerializable)m_FontColor, "FontColor", context);
    writer.writeEnumElement("ReadingOrder", m_ReadingOrder, null);
  }
  
  /**
   * Each paragraph receives its own deep clone of the color, so later changes to one paragraph's
   * color do not reach the others or this field; a null color clears every paragraph's color.
   */
  public void setFontColor(IFontColor fontColor)
  {
    m_FontColor = fontColor;
    if (m_Paragraphs != null)
    {
      int paragraphCount = m_Paragraphs.size();
      for (int i = 0; i < paragraphCount; i++)
      {
        IFontColor paragraphColor = null;
        if (m_FontColor != null) {
          paragraphColor = (IFontColor)m_FontColor.clone(true);
        }
        m_Paragraphs.getParagraph(i).setFontColor(paragraphColor);
      }
    }
  }
  
  public void setMaxNumberOfLines(int maxNumberOfLines)
  {
    m_MaxNumberOfLines = maxNumberOfLines;
  }
  
  /**
   * Unlike the color, the same reading order value is given to every paragraph.
   */
  public void setReadingOrder(ReadingOrder readingOrder)
  {
    m_ReadingOrder = readingOrder;
    if (m_Paragraphs != null)
    {
      int paragraphCount = m_Paragraphs.size();
      for (int i = 0; i < paragraphCount; i++) {
        m_Paragraphs.getParagraph(i).setReadingOrder(readingOrder);
      }
    }
  }
  
  /**
   * Replaces the list as it is; the current color and reading order are not pushed into the new
   * paragraphs.
   */
  public void setParagraphs(Paragraphs paragraphs)
  {
    m_Paragraphs = paragraphs;
  }
  
  public void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated)
  {
    m_EnableSuppressIfDuplicated = enableSuppressIfDuplicated;
  }
  
  public void setSuppressEmbeddedFieldBlankLines(boolean suppressEmbeddedFieldBlankLines)
  {
    m_SuppressEmbeddedFieldBlankLines = suppressEmbeddedFieldBlankLines;
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
}
