/*
 * Base for the pieces of a paragraph that carry their own font and colour settings plus an integer
 * flag word; loadElement can create the TextElement and FieldElement kinds. Font and colour live
 * in one FontColourProperties object that the dependency, saving and record-writing methods all
 * reach through, so a constructor, setFontColour or a load method must set it before those run.
 * The plain archive format pairs saveFontColour with loadFromArchive. The record format reads an
 * element through loadElement and writes the properties with writeFontColour. loadFontColour
 * asserts that the properties are still unset, so it suits only a freshly built element.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;
import java.util.Set;

public abstract class ParagraphElement extends CDObjectWithDependencies
  implements IDependeeChangedListener
{
  private FontColourProperties fontColour;
  private int flags;

  /**
   * Leaves the font and colour unset, so getFontColourProperties, setColour and
   * addDependencyFields need a later setFontColour or load first.
   */
  protected ParagraphElement()
  {
    this.fontColour = null;

    this.flags = 0;
  }

  protected ParagraphElement(FontColourProperties a)
  {
    this(a, 0);
  }

  protected ParagraphElement(FontColourProperties a, int elemFlag)
  {
    this.fontColour = null;

    this.flags = 0;

    this.fontColour = a;
    this.flags = elemFlag;
  }

  /**
   * Builds a new FontColourProperties from the font manager, logical font and foreground colour
   * instead of taking an existing one.
   */
  protected ParagraphElement(FontManager pfm, LogicalFont aLogicalFont, Color aForeColour, int flags)
  {
    this.fontColour = null;

    this.flags = 0;

    this.fontColour = new FontColourProperties(pfm, aLogicalFont, aForeColour);
    this.flags = flags;
  }

  void reset()
  {
  }

  abstract String getText();

  public abstract int getLength();

  /**
   * The assert only fires when assertions are enabled; otherwise an unset value comes back as
   * null.
   */
  public FontColourProperties getFontColourProperties()
  {
    assert this.fontColour != null;
    return this.fontColour;
  }

  protected void setFontColour(FontColourProperties value)
  {
    this.fontColour = value;
  }

  /**
   * Needs fontColour set; with none, this throws NullPointerException.
   */
  protected void setColour(Color aColour)
  {
    this.fontColour.setColour(aColour);
  }

  public int getFlags()
  {
    return this.flags;
  }

  protected void setFlags(int flags)
  {
    this.flags = flags;
  }

  /**
   * True only for a TextElement whose text has length 0; a FieldElement, any other element, or
   * null gives false.
   */
  protected boolean isEmptyText(ParagraphElement aElement)
  {
    if ((aElement instanceof TextElement))
    {
      return ((TextElement)aElement).getText().length() == 0;
    }
    return false;
  }

  /**
   * Delegates entirely to the font and colour properties; the element adds no fields of its own.
   */
  void addDependencyFields(Set<FieldDefinition> a, DependencyFieldSetOptions aOptions)
  {
    this.fontColour.collectDependencyFields(a, aOptions);
  }

  void saveFontColour(IOutputArchive oa)
    throws SaveLoadException, ArchiveException
  {
    this.fontColour.saveToArchive(oa);
  }

  void loadFromArchive(IInputArchive ia, Section aCurrentSection)
    throws SaveLoadException, ArchiveException
  {
    // The section leads to the report definition. Its font manager builds the empty properties,
    // and its field manager is the context they are read against.
    ReportDefinitionModel ac = (ReportDefinitionModel)aCurrentSection.getReportDefinition();

    FieldManagerBase ctx = (FieldManagerBase)ac.getFieldManager();

    this.fontColour = new FontColourProperties(ac.getFontManager());

    // Only a FieldElement pushes a context on the report definition around the read. popContext
    // learns whether a push happened, and it sits in finally so it runs even when the read throws.
    boolean pushedContext = false;
    if ((this instanceof FieldElement))
    {
      ac.pushContext();
      pushedContext = true;
    }
    try
    {
      this.fontColour.loadFromArchive(ia, ctx);
    } finally {
      try
      {
        if ((this instanceof FieldElement))
        {
          ac.popContext(pushedContext);
        }
      }
      catch (ReportDefinitionException e)
      {
        // A ReportDefinitionException from popping is rethrown as SaveLoadException, which then
        // takes the place of any exception the read itself threw.
        throw new SaveLoadException("JRC00001317", "", ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
      }
    }
  }

  abstract void writeRecord(ITslvOutputRecordArchive oa, ReportDefinitionModel ac)
    throws SaveLoadException, ArchiveException;

  protected void writeFontColour(ITslvOutputRecordArchive oa, ReportDefinitionModel oc)
    throws SaveLoadException, ArchiveException
  {
    assert this.fontColour != null;

    this.fontColour.saveRecords(oa, oc);
  }

  /**
   * The first record is read whatever its id. Only 8602 and 8604 are accepted; any other id ends
   * in SaveLoadException, after an assert failure when assertions are on. The chosen loader gets
   * the same archive, paragraph and archive context.
   */
  static ParagraphElement loadElement(ITslvInputRecordArchive ia, Paragraph paragraph, ReportDefinitionModel pArchiveContext)
    throws SaveLoadException, ArchiveException
  {
    assert paragraph != null;
    ParagraphElement elem = null;

    // the record type decides which kind of element follows
    switch (ia.loadAnyRecord(null).id)
    {
    case 8602:
      elem = TextElement.loadTextElement(ia, paragraph, pArchiveContext);

      break;
    case 8604:
      elem = FieldElement.loadElement(ia, paragraph, pArchiveContext);

      break;
    default:
      assert false : "InvalidParagraphElement";
      throw new SaveLoadException("JRC00001318", "", ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
    }

    return elem;
  }

  protected void loadFontColour(ITslvInputRecordArchive ia, ReportDefinitionModel ac)
    throws SaveLoadException, ArchiveException
  {
    // readProperties builds a fresh properties object from the record archive; calling this twice
    // on one element trips the assert.
    assert this.fontColour == null : "Failed Assert: fontColour == null";
    this.fontColour = FontColourProperties.readProperties(ia, ac);
  }

  /**
   * Does nothing. Change notifications have no effect on an element here, and addListener and
   * removeListener below are empty as well.
   */
  @Override
  public void dependeeChanged(Object a, ChangeType b, Object c)
  {
  }

  void addListener(IDependeeChangedListener a)
  {
  }

  void removeListener(IDependeeChangedListener a)
  {
  }
}
