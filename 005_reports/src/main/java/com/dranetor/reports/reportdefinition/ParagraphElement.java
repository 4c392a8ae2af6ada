/*
 * Base class for the items that make up a paragraph definition. Each item holds a font-and-colour
 * block and an integer alignment that subclasses share. The static load reads the next record
 * header and passes the archive to the TextElement or LayoutObject loader, and it throws a
 * ReportException for any other record type. Subclasses get their font-colour block either from a
 * constructor or while loading through loadFontColour, which must run while the block is still
 * unset. getFontColour, writeTo and collectReferences all expect that block to be present.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontContext;
import com.dranetor.reports.common.FontDescriptor;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.awt.Color;
import java.util.Set;

public abstract class ParagraphElement
{
  private FontColourProperties fontColour = null;
  private int alignment = 0;
  
  abstract String getText();
  
  public abstract int getType();
  
  public FontColourProperties getFontColour()
  {
    // The assertion fires for elements built with the no-argument constructor until setFontColour
    // or loadFontColour has supplied a block.
    Assertions.check(this.fontColour != null);
    return this.fontColour;
  }
  
  protected void setFontColour(FontColourProperties fontColour)
  {
    this.fontColour = fontColour;
  }
  
  protected void setColour(Color colour)
  {
    this.fontColour.setColour(colour);
  }
  
  public int getAlignment()
  {
    return this.alignment;
  }
  
  protected void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }
  
  /**
   * Only a TextElement whose text has length zero counts as empty; any other element, including
   * null, gives false because instanceof fails.
   */
  protected boolean isEmptyText(ParagraphElement element)
  {
    if ((element instanceof TextElement)) {
      return ((TextElement)element).getText().length() == 0;
    }
    return false;
  }
  
  protected ParagraphElement() {}
  
  protected ParagraphElement(FontColourProperties fontColour)
  {
    // Uses alignment 0, the same value the field holds by default.
    this(fontColour, 0);
  }
  
  protected ParagraphElement(FontColourProperties fontColour, int alignment)
  {
    this.fontColour = fontColour;
    this.alignment = alignment;
  }
  
  protected ParagraphElement(FontDescriptor font, FontContext fontContext, Color colour, int alignment)
  {
    this.fontColour = new FontColourProperties(font, fontContext, colour);
    this.alignment = alignment;
  }
  
  void collectReferences(Set references, ReportOptions options)
  {
    this.fontColour.collectReferences(references, options);
  }
  
  protected void writeTo(ITslvOutputRecordArchive out, ReportDocument document)
    throws ReportException, ReadException
  {
    Assertions.check(this.fontColour != null);
    this.fontColour.write(out, document);
  }
  
  static ParagraphElement load(ITslvInputRecordArchive in, ParagraphDef paragraphDef, ReportDocument document)
    throws ReportException, ReadException
  {
    Assertions.check(paragraphDef != null);
    ParagraphElement element = null;
    // the record type decides which kind of element follows
    switch (in.loadRecord(null).recordType)
    {
    case 194: 
      element = TextElement.load(in, paragraphDef, document);
      break;
    case 196: 
      element = LayoutObject.load(in, paragraphDef, document);
      break;
    default: 
      // The throw comes after the assertion, so an unknown record type always ends in an exception
      // and the method never returns null.
      Assertions.checkWithMessage(false, "InvalidParagraphElement");
      throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
    }
    return element;
  }
  
  protected void loadFontColour(ITslvInputRecordArchive in, ReportDocument document)
    throws ReportException, ReadException
  {
    // Loading must happen only once and only on an element that has no block yet; a block set by a
    // constructor would otherwise be silently replaced.
    Assertions.checkWithMessage(this.fontColour == null, "Failed Assert: fontColour == null");
    this.fontColour = FontColourProperties.read(in, document);
  }
}
