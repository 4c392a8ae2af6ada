/*
 * Base type for the pieces of a paragraph. It holds the font and colour properties and the
 * character spacing, while subclasses supply the text, the length and the record writing.
 * Paragraph calls the onAttached, onDetached and onRemoved hooks, which do nothing here, and asks
 * canMergeWith whether a new element can be dropped. Elements load either from the archive, where
 * Paragraph creates the instance first and then calls readFromArchive, or from records through
 * readElement, which picks the reader by record type.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;
import java.util.Set;

public abstract class ParagraphElement extends CDObjectWithDependencies implements IDependeeChangedListener
{
  /**
   * Null until set by a constructor or by reading; getFontColourProperties asserts it is set, and
   * readFontProperties asserts it is not.
   */
  private FontColourProperties fontColour = null;
  private int spacing = 0;

  protected ParagraphElement(FontColourProperties i_fontColour) {
    this(i_fontColour, 0);
  }

  protected ParagraphElement(FontColourProperties i_fontColour, int i_spacing) {
    this.fontColour = i_fontColour;
    this.spacing = i_spacing;
  }

  protected ParagraphElement(FontManager fontMgr, LogicalFont font, Color i_colour, int i_spacing) {
    this.fontColour = new FontColourProperties(fontMgr, font, i_colour);
    this.spacing = i_spacing;
  }

  protected ParagraphElement() {}

  void onRemoved() {}

  abstract String getText();

  public abstract int getLength();

  public FontColourProperties getFontColourProperties() {
    CrystalAssert.assertTrue((this.fontColour != null));
    return this.fontColour;
  }

  protected void setFontColourProperties(FontColourProperties font) {
    this.fontColour = font;
  }

  /**
   * Changes the properties object in place, so any other element holding the same object changes
   * colour too.
   */
  protected void setColor(Color color) {
    this.fontColour.setColour(color);
  }

  public int getSpacing() {
    return this.spacing;
  }

  protected void setSpacing(int aSpacing) {
    this.spacing = aSpacing;
  }

  /**
   * Under this base rule, only a zero-length TextElement can be merged, and
   * Paragraph.appendElement then drops it.
   */
  protected boolean canMergeWith(ParagraphElement other) {
    if (other instanceof TextElement)
    {
      return (((TextElement)other).getText().length() == 0);
    }

    return false;
  }

  void collectDependencies(Set inout_required, DependencyFieldSetOptions options) {
    this.fontColour.collectDependencies(inout_required, options);
  }

  void writeFontProperties(IOutputArchive oa) throws SaveLoadException, ArchiveException {
    this.fontColour.save(oa);
  }

  /**
   * Builds a fresh properties object from the report's font manager and loads it through the field
   * manager. For field elements the load runs inside a structure change, and endStructureChange
   * sits in the finally block so it runs even when loading throws.
   */
  void readFromArchive(IInputArchive ia, Section srcSection) throws SaveLoadException, ArchiveException {
    ReportDefinition rptDef = srcSection.getReportDefinition();
    FieldDefinitionArchiver fdo = (FieldDefinitionArchiver)rptDef.getFieldManager();
    this.fontColour = new FontColourProperties(rptDef.getFontManager());

    boolean structureChangeSucceeded = true;
    if (this instanceof FieldElement)
    {
      rptDef.beginStructureChange();
    }

    try {
      this.fontColour.load(ia, fdo);
    }
    finally {

      if (this instanceof FieldElement)
      {
        rptDef.endStructureChange(structureChangeSucceeded);
      }
    }
  }

  abstract void writeRecords(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException;

  protected void writeFontRecords(ITslvOutputRecordArchive oa, ReportDefinition rptCtx) throws SaveLoadException, ArchiveException {
    CrystalAssert.assertTrue((this.fontColour != null));
    this.fontColour.writeTslv(oa, rptCtx);
  }

  void onAttached(Object parent) {}

  void onDetached(Object parent) {}

  static ParagraphElement readElement(ITslvInputRecordArchive ia, Paragraph owner, ReportDefinition rptDef) throws SaveLoadException, ArchiveException {
    CrystalAssert.assertTrue((owner != null));

    ParagraphElement paraElem = null;

    // Record type 194 is read by TextElement.fromRecords and 196 by FieldElement.readElement; any
    // other type fails the assertion and throws SaveLoadException.
    switch (ia.readRecordType(null).typeId) {

      case 194:
        paraElem = TextElement.fromRecords(ia, owner, rptDef);
        break;

      case 196:
        paraElem = FieldElement.readElement(ia, owner, rptDef);
        break;

      default:
        CrystalAssert.assertTrue(false, "InvalidParagraphElement");
        throw new SaveLoadException(ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
    }

    return paraElem;
  }

  /**
   * Intended for an element whose properties are still unset; replaces them with those read from
   * the records.
   */
  protected void readFontProperties(ITslvInputRecordArchive ia, ReportDefinition rptDef) throws SaveLoadException, ArchiveException {
    CrystalAssert.assertTrue((this.fontColour == null), "Failed Assert: fontColour == null");
    this.fontColour = FontColourProperties.readTslv(ia, rptDef);
  }

  public void onDependeeChanged(Object source, ChangeType changeType, Object data) {}
}
