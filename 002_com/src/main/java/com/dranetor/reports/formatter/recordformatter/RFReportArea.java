/*
 * Groups the consecutive sections of one report area (a page header, the details, a group footer
 * and so on) into one object by walking the shared object formatter forward from its current data
 * position. BuildFromCurrentDataPosition wraps the starting section. It then keeps calling
 * nextSection while the position stays in the same area, appending each further section. It also
 * records where the following area begins. Area-level suppress, keep-together and background
 * colour read the area's definition directly when their formula is skipped, and otherwise use
 * properties evaluated once at the first section's data position. The compareTo overloads order
 * areas by area code.
 */
package com.dranetor.reports.formatter.recordformatter;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a <code>ReportArea</code> (such as Page Header or Details
 * or Group Footer) in a formatted report object graph.
 *
 */
public class RFReportArea {

  private final RFReportSection firstSection;
  private final Area area;
  private final GroupPath groupPath;
  private final int hierarchyLevel;
  private DataPosition nextAreaFirstSectionDataPosition = null;
  private List<RFReportSection> sections = null;
  private SectionProperties formattedProperties = null;
  private IObjectFormatter objFormatter;

  private RFReportArea(IObjectFormatter objFormatter, RFReportSection curSection, int hierarchyLevel)
          throws CrystalException {
    this.objFormatter = objFormatter;
    this.firstSection = curSection;
    this.area = this.firstSection.getSection().getArea();
    // Page areas keep no group path. Other areas capture the formatter's group path at
    // construction, so it reflects wherever the formatter is positioned at that moment.
    this.groupPath = this.area.isPageArea() ? null : objFormatter.getGroupPath();
    // A level of -1 is stored as 0, so the non-negative assertion in getHierarchyLevel holds.
    this.hierarchyLevel = hierarchyLevel == -1 ? 0 : hierarchyLevel;
  } // Constructor

  RFReportSection getFirstSection() {
    return firstSection;
  } // getFirstSection

  /**
   * <p>Returns the indexed <code>Section</code> from this
   * <code>ReportArea</code>.</p>
   *
   * @param nIdx <code>Section</code> index - Must be less than
   * {@link #getSectionCount()}.
   *
   */
  public RFReportSection getSectionByIndex(int nIdx) {
    // The first section is held apart, and the list holds indexes 1 and up. For example, with
    // three sections, index 2 reads sections.get(1).
    if (nIdx == 0) {
      return firstSection;
    }
    return sections.get(nIdx - 1);
  } // getSectionByIndex

  /**
   * Counts the sections returned by {@link #getSectionByIndex(int)}.
   *
   */
  public int getSectionCount() {
    // The first section always exists, so the count is at least 1 even before any section is
    // added.
    return sections != null ? sections.size() + 1 : 1;
  } // getSectionCount

  void addSection(RFReportSection section) {
    if (null == sections) {
      sections = new ArrayList<RFReportSection>(2);
    }
    sections.add(section);
  } // addSection

  DataPosition getStartingDataPosition() {
    return firstSection.getDataPosition();
  } // getStartingDataPosition

  boolean isReportHeader() {
    return firstSection.isReportHeaderSection();
  } // isReportHeader

  boolean isReportFooter() {
    return firstSection.isReportFooterSection();
  } // isReportFooter

  boolean isPageHeader() {
    return firstSection.isPageHeaderSection();
  } // isPageHeader

  boolean isPageFooter() {
    return firstSection.isPageFooterSection();
  } // isPageFooter

  boolean isGroupHeader() {
    return firstSection.isGroupHeaderSection();
  } // isGroupHeader

  boolean isGroupFooter() {
    return firstSection.isGroupFooterSection();
  } // isGroupFooter

  boolean isDetails() {
    return firstSection.isDetailSection();
  } // isDetails

  boolean isGroupSection() {
    return firstSection.isGroupSection();
  } // isGroupSection

  // Data position of the first section following this area, or null if there is none.
  DataPosition getNextAreaFirstSectionDataPosition() {
    return nextAreaFirstSectionDataPosition;
  } // getNextAreaFirstSectionDataPosition

  void setNextAreaFirstSectionDataPosition(DataPosition dataPosition) {
    this.nextAreaFirstSectionDataPosition = dataPosition;
  } // setNextAreaFirstSectionDataPosition

  int getGroupLevel() {
    return firstSection.getGroupLevel();
  }

  int getGroupN() {
    return firstSection.getGroupN();
  }

  GroupPath getGroupPath() {
    return groupPath;
  } // getGroupPath

  public AreaCode getAreaCode() {
    return firstSection.getSectionCode().getAreaCode();
  } // getAreaCode

  public int getHierarchyLevel() {
    assert hierarchyLevel >= 0;
    return hierarchyLevel;
  } // getHierarchyLevel

  /**
   * The result is cached, including the fallback: after a GeneralException the unevaluated area
   * properties are returned on every later call and evaluation is not retried. Evaluating moves
   * the shared formatter to the first section's data position as a side effect.
   */
  private SectionProperties getFormattedAreaProperties() {

    if (null == formattedProperties) {
      try {
        objFormatter.setDataPosition(firstSection.getDataPosition());
        formattedProperties = area.getAreaProperties().getCurrentSectionProperties(objFormatter);
      } catch (GeneralException err) {
        formattedProperties = area.getAreaProperties();
      }
    }

    return formattedProperties;

  }

  public boolean isSuppressed() {
    // When the formula is skipped, the definition value is used and the formatter is not
    // repositioned.
    if (FormulaUtils.skipEvaluation(area.getAreaProperties().getSuppressFormula())) {
      return area.getAreaProperties().isSuppress();
    } else {
      return getFormattedAreaProperties().isSuppress();
    }
  } // isSuppressed

  public boolean isHidden() {
    return firstSection.isHidden();
  }

  public boolean isKeepTogether() {
    if (FormulaUtils.skipEvaluation(area.getAreaProperties().getKeepTogetherFormula())) {
      return area.getAreaProperties().isKeepTogether();
    } else {
      return getFormattedAreaProperties().isKeepTogether();
    }
  } // isKeepTogether

  public Color getBackgroundColour() {
    if (FormulaUtils.skipEvaluation(area.getAreaProperties().getBackgroundColourFormula())) {
      return area.getAreaProperties().getBackgroundColour();
    } else {
      return getFormattedAreaProperties().getBackgroundColour();
    }
  } // getBackgroundColour

  static RFReportArea BuildFromCurrentDataPosition(RecordFormatter rf) throws CrystalException {
    IObjectFormatter formatter = rf.getObjectFormatter();
    DataPosition startingPosition = formatter.getDataPosition();
    Section startingSection = formatter.getCurrentSection();

    // A missing position or section means there is nothing left to build, and callers receive
    // null.
    if (null == startingPosition || null == startingSection) {
      return null;
    }
    final int hierarchyLevel = formatter.getHierarchyLevels().getHierarchyLevel(startingSection.getGroupLevel());

    boolean hidden = formatter.isCurrentSectionHidden();
    boolean suppressed = formatter.isCurrentSectionSuppressed();
    // Once a section is suppressed, the blank-suppression query is skipped and the flag is set to
    // true, which keeps the section invisible either way.
    boolean blankSuppressed = suppressed ? true : formatter.isCurrentSectionBlankSuppressed();

    // Building a visible section formats it immediately, which sets the formatter's position to
    // this same starting position.
    RFReportSection curSection = new RFReportSection(startingPosition, startingSection, rf, hidden, suppressed,
            blankSuppressed);

    RFReportArea curArea = new RFReportArea(formatter, curSection, hierarchyLevel);

    boolean isMoreSections;

    // The loop ends either when the formatter has no more sections or when it steps into another
    // area. In the second case, the formatter is left on that next area's first section. The
    // hidden flag from the first section is reused for every section of the area.
    while (true == (isMoreSections = formatter.nextSection())
            && startingPosition.isSameArea(formatter.getDataPosition())) {
      assert hidden == formatter.isCurrentSectionHidden();
      // This does not change in the same area
      suppressed = formatter.isCurrentSectionSuppressed();
      blankSuppressed = suppressed ? true : formatter.isCurrentSectionBlankSuppressed();

      curSection = new RFReportSection(formatter.getDataPosition(), formatter.getCurrentSection(), rf, hidden,
              suppressed, blankSuppressed);

      curArea.addSection(curSection);
    }

    // When nextSection returned false, no next position is recorded and the getter keeps returning
    // null.
    if (isMoreSections) {
      curArea.setNextAreaFirstSectionDataPosition(formatter.getDataPosition());
    }

    return curArea;
  } // BuildFromCurrentDataPosition

  int compareTo(Section otherSection) {
    return compareTo(otherSection.getArea().getAreaCode());
  } // compareTo

  int compareTo(DataPosition dp) {
    return compareTo(dp.getSectionCode().getAreaCode());
  } // compareTo

  int compareTo(RFReportArea otherArea) {
    return compareTo(otherArea.getStartingDataPosition().getSectionCode().getAreaCode());
  } // compareTo

  /**
   * Each overload reduces to comparing the area code of this area's starting position, so the sign
   * follows AreaCode's own ordering.
   */
  private int compareTo(AreaCode otherAreaCode) {
    return getStartingDataPosition().getSectionCode().getAreaCode().compareTo(otherAreaCode);
  } // compareTo

}
