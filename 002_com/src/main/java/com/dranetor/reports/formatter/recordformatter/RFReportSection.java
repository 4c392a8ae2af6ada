/*
 * Holds one report-definition section at a fixed data position, together with its hidden,
 * suppressed and blank-suppressed flags, and produces its formatted form on demand. A visible
 * section is formatted as soon as it is constructed, using the record formatter's shared object
 * formatter after moving it to the saved position, and the result is cached. Report objects are
 * split into two kinds. Drawing objects (lines and boxes) are wrapped from their definition sizes
 * without any formatting. Other objects are found among the formatted section's children. The
 * property getters fall back to the section definition when a formula is skipped, when the section
 * is not visible, or when formatting fails.
 */
package com.dranetor.reports.formatter.recordformatter;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RFReportSection {

  private final DataPosition startingDataPosition;
  private final Section section;
  private final RecordFormatter formatter;
  private final boolean hidden;
  private final boolean suppressed;
  private final boolean blankSuppressed;

  /**
   * Stays null for an invisible section, because formatting is only done for visible ones.
   */
  private IFormattedSection formattedSection = null;
  /**
   * These lists are built on first use, then wrapped as unmodifiable and reused.
   */
  private List<FormattedDrawingObject> fDrawingObjects = null;
  private List<ReportObject> nonDrawingObjects = null;

  RFReportSection(DataPosition dataPosition, Section section, RecordFormatter rf, boolean hidden, boolean suppressed,
          boolean blankSuppressed) throws CrystalException {

    startingDataPosition = dataPosition;
    this.section = section;
    this.formatter = rf;
    this.hidden = hidden;
    this.suppressed = suppressed;
    this.blankSuppressed = blankSuppressed;

    // Eager formatting means any CrystalException it raises propagates out of the constructor.
    if (isVisible()) {
      getFormattedSection();
    }

  }

  /**
   * @return True if not hidden, suppressed or blank suppressed
   */
  public boolean isVisible() {
    // Any one of the three flags is enough to make the section invisible.
    return !(hidden || suppressed || blankSuppressed);
  } // isVisible

  public DataPosition getDataPosition() {
    return startingDataPosition;
  } // getDataPosition

  public boolean isSuppressed() {
    return suppressed;
  } // isSuppressed

  public boolean isHidden() {
    return hidden;
  } // isHidden

  public boolean isBlankSuppressed() {
    return blankSuppressed;
  } // isBlankSuppressed

  public boolean isKeepTogether() {
    // Uses the definition value when there is no formula to evaluate; otherwise uses the formatted
    // properties.
    if (FormulaUtils.skipEvaluation(section.getSectionProperties().getKeepTogetherFormula())) {
      return section.getSectionProperties().isKeepTogether();
    } else {
      return getFormattedSectionProperties().isKeepTogether();
    }
  }

  public Color getBackgroundColour() {
    if (FormulaUtils.skipEvaluation(section.getSectionProperties().getBackgroundColourFormula())) {
      return section.getSectionProperties().getBackgroundColour();
    } else {
      return getFormattedSectionProperties().getBackgroundColour();
    }
  } // getBackgroundColour

  /**
   * Both an invisible section and a formatting failure fall back to the unevaluated definition
   * properties.
   */
  private SectionProperties getFormattedSectionProperties() {
    try {
      if (isVisible()) {
        return getFormattedSection().getSectionProperties();
      } else {
        return section.getSectionProperties();
      }
    } catch (CrystalException err) {
      return section.getSectionProperties();
    }
  } // getFormattedSectionProperties

  /**
   * The object formatter is shared, so its data position is reset to this section's saved position
   * just before formatting. Otherwise another section's position would be used. Invisible sections
   * always get null. The ObjectFormattingResults passed in is not kept.
   */
  public IFormattedSection getFormattedSection() throws CrystalException {
    if (null == formattedSection && isVisible()) {
      final IObjectFormatter objectFormatter = formatter.getObjectFormatter();
      final ObjectFormattingOptions fmtOpts = objectFormatter.constructFormattingOptions(formatter.getFormatInfo(),
              TwipSize.MAX_SIZE, false, 1, 1, null, null, false, true, Integer.MAX_VALUE, false,
              new ArrayList(), formatter.getMinimalSubreportProcessing(), false, false, true,
              true);

      objectFormatter.setDataPosition(startingDataPosition);
      formattedSection = objectFormatter.formatSection(fmtOpts, new ObjectFormattingResults());
    }
    return formattedSection;
  } // getFormattedSection

  public boolean isReportHeaderSection() {
    return section.isReportHeaderSection();
  } // isReportHeaderSection

  public boolean isReportFooterSection() {
    return section.isReportFooterSection();
  } // isReportFooterSection

  public boolean isPageHeaderSection() {
    return section.isPageHeaderSection();
  } // isPageHeaderSection

  public boolean isPageFooterSection() {
    return section.isPageFooterSection();
  } // isPageFooterSection

  public boolean isGroupHeaderSection() {
    return section.isGroupHeaderSection();
  } // isGroupHeaderSection

  public boolean isGroupFooterSection() {
    return section.isGroupFooterSection();
  } // isGroupFooterSection

  public boolean isDetailSection() {
    return section.isDetailSection();
  } // isDetailSection

  public boolean isGroupSection() {
    return section.isGroupSection();
  } // isGroupSection

  public int getGroupLevel() {
    return section.getGroupLevel();
  }

  public int getGroupN() {
    return section.getGroupN();
  }

  public SectionCode getSectionCode() {
    return section.getSectionCode();
  } // getSectionCode

  public int getFormattedDrawingObjectCount() {
    return getFormattedDrawingObjects().size();
  } // getFormattedDrawingObjectCount

  public final int getFormattedObjectCount() {
    // This is the total report-object count minus the drawing objects, which is the number of
    // non-drawing objects. For example, five objects including two lines and a box give 2.
    return section.getReportObjects().size() - getFormattedDrawingObjectCount();
  } // getFormattedObjectCount

  /**
   * Returns the <code>n</code>th (zero based index) formatted object.
   *
   * @param childIndex If <code>useChildIndex</code> is <code>false</code>, that
   * index references the section's non drawing report objects. Otherwise, it indexes the
   * Formatted Section's children.
   * @param useChildIndex When <code>true</code> the <code>childIndex</code>
   * actually indexes the Formatted Section's children.
   * @return Returns a <code>FormattedObject</code> corresponding to the
   * specified <code>n</code>th index if there is one.
   * Otherwise, it returns <code>null</code>.
   * @exception CrystalIndexOutOfBoundsException If the specified index is
   * not less than {@link #getFormattedObjectCount()}.
   */
  public IFormattedObject getFormattedObject(int childIndex, boolean useChildIndex) throws CrystalException {
    // The bound is the non-drawing count in both modes, including when the index addresses the
    // formatted section's children.
    if (childIndex >= getFormattedObjectCount()) {
      throw new CrystalIndexOutOfBoundsException("JRC00004641");
    }

    IFormattedObject fo = null;

    // This is null for an invisible section, and then the method returns null without any lookup.
    IFormattedSection fs = getFormattedSection();

    if (null != fs) {

      if (!useChildIndex) {

        // Locate the formatted instance of the specified non drawing object
        // formatted within the saved data position.

        if (childIndex < getNonDrawingObjects().size()) {
          // The definition object is matched to a formatted child by equals on its internal
          // object. The first match wins, and if there is no match the result is null.
          ReportObject ro = (ReportObject) getNonDrawingObjects().get(childIndex);

          for (int index = 0; index < fs.getChildCount(); index++) {
            IFormattedObject fChild = fs.getChild(index);
            if (ro.equals(fChild.getInternalFormattedObject())) {
              fo = fChild;
              break;
            }
          } // for index
        } // if

      } else {

        // In child-index mode, an index past the formatted child count gives null rather than an
        // exception.
        if (childIndex < fs.getChildCount()) {
          fo = fs.getChild(childIndex);
        }

      }

      // Subreports are skipped under minimal subreport processing
      if (fo instanceof FormattedInPlaceSubreportObject) {
        // Under minimal subreport processing, an in-place subreport child is reported as null, as
        // if it were absent.
        if (formatter.getMinimalSubreportProcessing()) {
          fo = null;
        }
      }
    } // if

    return fo;

  }

  public IFormattedObject getFormattedDrawingObject(int n) {
    // An out-of-range n fails in List.get with an IndexOutOfBoundsException.
    return (IFormattedObject) getFormattedDrawingObjects().get(n);
  } // getFormattedDrawingObject

  public List<FormattedDrawingObject> getFormattedDrawingObjects() {

    if (null == fDrawingObjects) {

      fDrawingObjects = new ArrayList<FormattedDrawingObject>();

      // Definition order is kept. Sizes come from the definition, so building this list needs no
      // formatting and does not depend on the data position.
      for (ReportObject drawingRo : section.getReportObjects()) {
        if (drawingRo instanceof DrawingObject) {
          FormattedDrawingObject fdo = null;
          if (drawingRo instanceof LineObject) {
            fdo = new RFFormattedLineObject((LineObject) drawingRo, drawingRo.getSize());
          } else if (drawingRo instanceof BoxObject) {
            fdo = new RFFormattedBoxObject((BoxObject) drawingRo, drawingRo.getSize());
          } else {
            assert (false);
          } // if
          fDrawingObjects.add(fdo);
        } // if
      } // for section

      // The cached list is made unmodifiable so callers cannot change what later calls return.
      fDrawingObjects = Collections.unmodifiableList(fDrawingObjects);

    } // if

    return fDrawingObjects;

  } // getFormattedDrawingObjects


  /** Answers with the report objects that are not drawing objects in the section */
  private List<ReportObject> getNonDrawingObjects() {
    // Positions in this list are the indexes that getFormattedObject accepts when useChildIndex is
    // false.
    if (null == nonDrawingObjects) {
      nonDrawingObjects = new ArrayList<ReportObject>();
      for (ReportObject ro : section.getReportObjects()) {
        if (!(ro instanceof DrawingObject)) {
          nonDrawingObjects.add(ro);
        }
      } // for
      nonDrawingObjects = Collections.unmodifiableList(nonDrawingObjects);
    }
    return nonDrawingObjects;
  } // getNonDrawingObjects


  public IRecordFormatter getRecordFormatter() {
    return formatter;
  } // getRecordFormatter

  public Section getSection() {
    return section;
  } // getSection

} // RFReportSection
