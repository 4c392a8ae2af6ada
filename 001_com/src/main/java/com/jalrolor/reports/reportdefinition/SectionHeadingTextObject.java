/*
 * Represents the text of one heading in an OLAP grid section, built on TextObject and tied to the
 * grid heading object that owns it. Besides the text, it holds the dimension condition the heading
 * shows, whether it is bound to its section, and whether its label is suppressed. The constructor
 * sets the fields and then starts empty text. Objects loaded through readObjectRecord begin with
 * no condition, so one must be set with setDimensionCondition before any method that reads the
 * condition is called.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;

import java.util.Set;

public class SectionHeadingTextObject extends TextObject
{
  private OlapGridQualifiedDimensionCondition dimensionCondition;
  private boolean boundToSection;
  private boolean labelSuppressed;

  private static SectionHeadingTextObject create(OlapGridSectionHeadingObject sectionHeadingObject)
  {
    // Passes a null condition; used only when loading, where the condition is set afterwards.
    return new SectionHeadingTextObject(sectionHeadingObject, null, sectionHeadingObject.isBoundToSection());
  }

  static SectionHeadingTextObject create(OlapGridSectionHeadingObject sectionHeadingObject, OlapSectionHeadElement sectionHeadElement)
  {
    return new SectionHeadingTextObject(sectionHeadingObject, sectionHeadElement.getCondition(), sectionHeadingObject.isBoundToSection());
  }

  private SectionHeadingTextObject(OlapGridSectionHeadingObject sectionHeadingObject, OlapGridQualifiedDimensionCondition dimensionCondition, boolean boundToSection)
  {
    super(sectionHeadingObject);
    this.dimensionCondition = dimensionCondition;
    this.boundToSection = boundToSection;
    // Runs after the super constructor, since it needs the report definition that the base object
    // supplies.
    initialize();
  }

  @Override
  public void addDependentFields(Set deps, DependencyFieldSetOptions options)
  {
    super.addDependentFields(deps, options);
    // Adds the fields the dimension condition depends on to those of the plain text, so a
    // dependency set covers both.
    this.dimensionCondition.addDependencies(deps, options);
  }

  static ReportObject readObjectRecord(ITslvInputRecordArchive archive, ReportDefinition rpt, OlapGridSectionHeadingObject sectionHeadingObject) throws SaveLoadException, ArchiveException
  {
    SectionHeadingTextObject newObj = SectionHeadingTextObject.create(sectionHeadingObject);
    // Loads the saved text content into the new object within its own section, and returns the
    // result of that load.
    return newObj.loadTextObjectInSection(archive, rpt, newObj.getSection());
  }

  /**
   * Starts the heading with empty text in the report's first logical font and black, as an empty
   * text object of the report starts.
   */
  private void initialize()
  {
    initText("", getReportDefinition().getLogicalFont(1), java.awt.Color.BLACK);
  }

  public OlapGridQualifiedDimensionCondition getDimensionCondition()
  {
    return this.dimensionCondition;
  }

  void setDimensionCondition(OlapGridQualifiedDimensionCondition dimensionCondition)
  {
    this.dimensionCondition = dimensionCondition;
  }

  public boolean isBoundToSection()
  {
    return this.boundToSection;
  }

  void setBoundToSection(boolean boundToSection)
  {
    this.boundToSection = boundToSection;
  }

  /**
   * The heading object passes its suppress-labels option on to each of its text objects.
   */
  void setLabelSuppressed(boolean labelSuppressed)
  {
    this.labelSuppressed = labelSuppressed;
  }

  public boolean hasDimensionValue()
  {
    // Like the other dimension methods below, this calls the condition directly, so it throws
    // NullPointerException if no condition has been set.
    return this.dimensionCondition.hasFields();
  }

  public String getDimensionText()
  {
    return this.dimensionCondition.getName();
  }

  public FieldDefinition getDimensionField()
  {
    // Returns only the first field of the condition; any further fields are not returned here.
    return this.dimensionCondition.getField(0);
  }
}
