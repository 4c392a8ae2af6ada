/*
 * Builds an identifier for a format formula that records where the formula lives, not the
 * definition object, and turns it back into the definition later. create scans the report once:
 * section-classified formulas are looked for among sections and then areas, and every other
 * formula among report objects and grid cells. The match's name or reference is stored with the
 * format property name. The definition is released after the scan, so resolve looks the formula up
 * again through the report document, and create returns an identifier only when a location was
 * found.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public class FormatFormulaFieldID
  extends FormulaFieldID
{
  /**
   * Used only during register as the identity to match; it is set to null once the scan finishes.
   */
  private FormatFormulaFieldDefinition definition;
  private ReportDocument reportDocument;
  /**
   * Name of the format property, used with the stored location to fetch the formula through
   * getFormulaFieldDefinition.
   */
  private String formatPropertyName = null;

  /**
   * At most one of sectionName, areaName and reportObjectReference is ever set, and resolve checks
   * them in that order.
   */
  private String sectionName = null;
  private String areaName = null;
  private ReportObjectReference reportObjectReference = null;

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("FormatFormulaFieldID:");

    builder.append("<formatPropertyName=" + this.formatPropertyName + ">");
    builder.append("<sectionName=" + this.sectionName + ">");
    builder.append("<areaName=" + this.areaName + ">");
    builder.append("<reportObjectReference=" + this.reportObjectReference + ">");

    return builder.toString();
  }

  private FormatFormulaFieldID(FormatFormulaFieldDefinition definition)
  {
    this.definition = definition;
  }

  /**
   * Returns null for a null definition, for one without a format property, and for one whose owner
   * is not found in the report.
   */
  public static FormatFormulaFieldID create(FormatFormulaFieldDefinition definition) {
    if (definition == null) return null;

    FormatFormulaFieldID id = new FormatFormulaFieldID(definition);

    return id.register() ? id : null;
  }

  @Override
  public FieldDefinition resolve(IFieldManager manager)
  {
    // A named object of the wrong type trips the assertion only when it is non-null; a name that
    // no longer exists just yields null.
    if (this.sectionName != null) {
      Object namedObject = this.reportDocument.lookupNamedObject(this.sectionName);

      if (!(namedObject instanceof Section)) {
        CrystalAssert.assertTrue(namedObject == null);

        return null;
      }
      return ((Section)namedObject).getSectionProperties().getFormulaFieldDefinition(this.formatPropertyName);
    }if (this.areaName != null) {
      Object namedObject = this.reportDocument.lookupNamedObject(this.areaName);

      if (!(namedObject instanceof Area)) {
        CrystalAssert.assertTrue(namedObject == null);

        return null;
      }
      return ((Area)namedObject).getSectionProperties().getFormulaFieldDefinition(this.formatPropertyName);
    }if (this.reportObjectReference == null) {
      CrystalAssert.assertTrue(false);

      return null;
    }

    // The stored reference may point at a cell object inside a grid as well as at a top-level
    // object.
    ReportObject reportObject = this.reportDocument.getReportDefinition().getReportObject(this.reportObjectReference);
    return reportObject == null ? null : reportObject.getProperties().getFormulaFieldDefinition(this.formatPropertyName);
  }

  // Section and area format formulas are located by name, all others by report object reference.
  private boolean register()
  {
    // Kept because resolve needs the document after the definition is released.
    this.reportDocument = this.definition.getFieldManager().getReportDefinition().getReportDocument();

    FormatProperty formatProperty = this.definition.getFormatProperty();
    if (formatProperty == null) {
      return false;
    }
    this.formatPropertyName = formatProperty.getName();

    FormatFormulaNameIndex nameIndex = this.definition.getNameIndex();

    // A section-class formula may belong to a section or an area; areas are scanned only when no
    // section matched.
    if ((nameIndex != null) && (FormatFormulaFieldDefinition.classify(nameIndex) == FormatFormulaClassification.section))
    {
      this.reportDocument.getReportDefinition().forEachSection(sectionMatcher, this);

      if (this.sectionName == null) {
        this.reportDocument.getReportDefinition().forEachArea(areaMatcher, this);

        boolean found = this.areaName != null;
        this.definition = null;
        return found;
      }

      this.definition = null;
      return true;
    }

    this.reportDocument.getReportDefinition().forEachObject(reportObjectMatcher, this);

    boolean found = this.reportObjectReference != null;
    this.definition = null;
    return found;
  }

  /**
   * Matches by identity against the formula stored under the property name, and returns false once
   * it has recorded a match, true otherwise.
   */
  private static final ForEachSectionMethodProvider sectionMatcher = new ForEachSectionMethodProvider()
  {
    public boolean visit(Section section, Object context) {
      if ((section == null) || (context == null)) {
        CrystalAssert.assertTrue(false);
        return false;
      }
      FormatFormulaFieldID id = (FormatFormulaFieldID)context;

      if (section.getSectionProperties().getFormulaFieldDefinition(id.formatPropertyName) == id.definition) {
        id.sectionName = section.getName();

        return false;
      }

      return true;
    }
  };

  /**
   * Same identity test as the section matcher, recording the area's name instead.
   */
  private static final ForEachAreaMethodProvider areaMatcher = new ForEachAreaMethodProvider()
  {
    public boolean visit(Area area, Object context) {
      if ((area == null) || (context == null)) {
        CrystalAssert.assertTrue(false);
        return false;
      }
      FormatFormulaFieldID id = (FormatFormulaFieldID)context;

      if (area.getSectionProperties().getFormulaFieldDefinition(id.formatPropertyName) == id.definition) {
        id.areaName = area.getName();

        return false;
      }

      return true;
    }
  };

  private static final ForEachReportObjectMethodProvider reportObjectMatcher = new ForEachReportObjectMethodProvider()
  {
    public boolean visit(ReportObject reportObject, Object context) {
      if ((reportObject == null) || (context == null)) {
        CrystalAssert.assertTrue(false);
        return false;
      }
      FormatFormulaFieldID id = (FormatFormulaFieldID)context;

      if (reportObject.getProperties().getFormulaFieldDefinition(id.formatPropertyName) == id.definition) {
        id.reportObjectReference = id.reportDocument.getReportDefinition().getReportObjectReference(reportObject);

        return false;
      }

      // A grid that does not hold the formula itself is asked for the cell object that owns it,
      // and that cell's reference is stored.
      if (reportObject.isGridLike()) {
        GridObjectDefinition gridDefinition = ((GridObject)reportObject).getDefinition();
        if (gridDefinition == null) {
          CrystalAssert.assertTrue(false);
          return false;
        }
        ReportObject cellObject = gridDefinition.findReportObject(id.definition, id.formatPropertyName);

        if (cellObject != null) {
          id.reportObjectReference = id.reportDocument.getReportDefinition().getReportObjectReference(cellObject);

          return false;
        }
      }

      return true;
    }
  };
}
