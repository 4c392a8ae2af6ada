/*
 * Base for the elements inside a paragraph, each carrying an ObjectProperties block used as its
 * font colour and a position index. Subclasses supply the text and an element type, while the
 * shared code writes and reads the properties block and forwards dependency collection to it. The
 * static createElement peeks at the next record header and hands off to the text-element or
 * report-object factory by type code, so a paragraph is read one element record at a time.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObservableObject;
import com.dranetor.reports.common.PersistenceException;
import com.dranetor.reports.common.ReportOptions;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.awt.Color;
import java.util.Set;

abstract public class ParagraphElement extends ObservableObject
  implements ReportSerializable
{
  /**
   * Null until a constructor, setFontColourInfo or a read sets it; setColor, collectElements and
   * writeRecord use it without a null check.
   */
  private ObjectProperties fontColour = null;
  private int index = 0;
  
  abstract String getText();
  
  public abstract int getElementType();
  
  protected ParagraphElement() {}
  
  protected ParagraphElement(ObjectProperties properties)
  {
    this(properties, 0);
  }
  
  protected ParagraphElement(ObjectProperties properties, int elementIndex)
  {
    fontColour = properties;
    index = elementIndex;
  }
  
  protected ParagraphElement(ReportOptions options, ReportContext context, Color color, int elementIndex)
  {
    fontColour = new ObjectProperties(options, context, color);
    index = elementIndex;
  }
  
  public ObjectProperties getFontColour()
  {
    Assertions.check(fontColour != null);
    return fontColour;
  }
  
  protected void setFontColourInfo(ObjectProperties properties)
  {
    fontColour = properties;
  }
  
  protected void setColor(Color color)
  {
    fontColour.setColor(color);
  }
  
  public int getIndex()
  {
    return index;
  }
  
  protected void setIndex(int elementIndex)
  {
    index = elementIndex;
  }
  
  public void handleEvent(Object source, ObjectKey key, Object value) {}
  
  /**
   * Only a TextElement can count as empty, so any other element, null included, yields false.
   */
  protected boolean isEmptyText(ParagraphElement element)
  {
    boolean empty = false;
    if ((element instanceof TextElement))
    {
      TextElement textElement = (TextElement)element;
      empty = textElement.getText().length() == 0;
    }
    return empty;
  }
  
  void onValue(Object value) {}
  
  void onObject(Object value) {}
  
  void collectElements(Set set, DependencyCollector collector)
  {
    fontColour.collect(set, collector);
  }
  
  void writeRecord(ITslvOutputRecordArchive writer)
    throws PersistenceException, ArchiveException
  {
    fontColour.write(writer);
  }
  
  void readRecord(ITslvInputRecordArchive reader, Formatting formatting)
    throws PersistenceException, ArchiveException
  {
    ReportDocument2 document = formatting.getReportDocument();
    AttributeCodec codec = (AttributeCodec)document.getAttributeCodec();
    // A fresh properties object built from the document's defaults replaces any earlier one before
    // the archive data is read into it.
    fontColour = new ObjectProperties(document.getPropertyDefaults());
    boolean update = true;
    // Report object definitions are read inside a beginLoading/endLoading pair, and the finally
    // block closes the pair even when reading throws.
    if ((this instanceof ReportObjectDefinition)) {
      document.beginLoading();
    }
    try
    {
      fontColour.read(reader, codec);
    }
    finally
    {
      try
      {
        if ((this instanceof ReportObjectDefinition)) {
          document.endLoading(update);
        }
      }
      catch (ReportException e)
      {
        // A ReportException from endLoading is turned into a PersistenceException, so callers of
        // readRecord see the persistence error type.
        throw new PersistenceException(ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
      }
    }
  }
  
  abstract void writeElement(ITslvOutputRecordArchive writer, ReportDocument2 document)
    throws PersistenceException, ArchiveException;
  
  protected void writeContent(ITslvOutputRecordArchive writer, ReportDocument2 document)
    throws PersistenceException, ArchiveException
  {
    Assertions.check(fontColour != null);
    fontColour.write(writer, document);
  }
  
  static ParagraphElement createElement(ITslvInputRecordArchive reader, Paragraph paragraph, ReportDocument2 document)
    throws PersistenceException, ArchiveException
  {
    Assertions.check(paragraph != null);
    ParagraphElement element = null;
    // The header is only inspected here, and the chosen factory reads the record itself. An
    // unknown type code fails the assertion and throws PersistenceException.
    switch (reader.nextRecordHeader(null).typeCode)
    {
    case 196: 
      element = ReportObjectDefinition.createElement(reader, paragraph, document);
      break;
    case 194: 
      element = TextElement.createElement(reader, paragraph, document);
      break;
    default: 
      Assertions.check(false, "InvalidParagraphElement");
      throw new PersistenceException(ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
    }
    return element;
  }
  
  protected void readFontColour(ITslvInputRecordArchive reader, ReportDocument2 document)
    throws PersistenceException, ArchiveException
  {
    // Expects an element whose properties have not been set yet.
    Assertions.check(fontColour == null, "Failed Assert: fontColour == null");
    fontColour = ObjectProperties.load(reader, document);
  }
}
