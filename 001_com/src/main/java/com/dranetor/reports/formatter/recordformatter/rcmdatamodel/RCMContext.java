/*
 * Base for record-content section views that wrap a formatted report section together with its
 * area and supervisor. Size, name, background and suppression-formula queries read the report
 * section or its formatted counterpart. Subclasses supply the contained and container-level
 * objects and say whether the section can grow. The minimum content size is computed once from the
 * section's width and height and then reused.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.recordformatter.RFReportSection;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.Section;

import java.awt.Color;

abstract class RCMContext implements IRCMSectionObject {
   private TwipSize minimumContentSize;
   private RCMSupervisor supervisor;
   private AreaObject area;
   private RFReportSection section;

   RCMContext(AreaObject area, RFReportSection section, RCMSupervisor supervisor) {
      // The area must be non-null because getDisplayedBackgroundColour falls back to it.
      assert null != area;

      this.minimumContentSize = null;
      this.section = section;
      this.supervisor = supervisor;
      this.area = area;
   }

   public AreaObject getArea() {
      return this.area;
   }

   RCMSupervisor getSupervisor() {
      return this.supervisor;
   }

   public abstract int getContainedObjectCount();

   public abstract IRCMContentObject getContainedObject(int index);

   public TwipPoint getPosition() {
      return TwipPoint.ZERO_POSITION;
   }

   Section getSection() {
      return this.section.getSection();
   }

   RFReportSection getRFSection() {
      return this.section;
   }

   public TwipSize getMinimumContentSize() {
      // Computed on the first call only, so later changes to the section's width or height are not
      // reflected.
      if(null == this.minimumContentSize) {
         Section reportSection = this.getSection();
         this.minimumContentSize = new TwipSize(reportSection.getWidth(), reportSection.getHeight());
         return this.minimumContentSize;
      } else {
         return this.minimumContentSize;
      }
   }

   /**
    * Returns the same cached object as getMinimumContentSize.
    */
   public TwipSize getMinimumFullSize() {
      return this.getMinimumContentSize();
   }

   public boolean isBlankSuppressed() {
      return this.section.isLastInArea();
   }

   public boolean suppressed() {
      return this.section.isKeepTogether();
   }

   public boolean hidden() {
      return this.section.isFirstInArea();
   }

   public boolean isVisible() {
      return !this.suppressed() && !this.hidden() && !this.isBlankSuppressed();
   }

   public boolean keepTogether() {
      return this.section.isHidden();
   }

   public String getObjectName() {
      return this.getSection().getName();
   }

   public abstract boolean canGrow();

   public IAdornments getAdornments() {
      // A CrystalException from the formatted section is swallowed and reported as no adornments.
      try {
         return !this.section.isPlain()?null:this.section.getFormattedSection().getAdornments();
      } catch (CrystalException e) {
         return null;
      }
   }

   public Color getBackgroundColour() {
      return this.section.getBackgroundColor();
   }

   public Color getDisplayedBackgroundColour() {
      Color backgroundColour = this.getBackgroundColour();
      // A section with no colour of its own shows its area's displayed colour. For example, a null
      // section colour over a white area yields white.
      return null != backgroundColour?backgroundColour:this.area.getDisplayedBackgroundColour();
   }

   public abstract int getContainerLevelObjectCount();

   public abstract IRCMContentObject getContainerLevelObject(int index) throws CrystalException;

   public boolean hasSuppressionFormula() {
      // Negates isNullOrNoCode on the section's suppress formula, so an absent or code-less
      // formula counts as none.
      return !FormulaFieldDefinition.isNullOrNoCode(this.getSection().getSectionProperties().getSuppressFormula());
   }

   public boolean suppressedByDesign() {
      return this.getSection().getSectionProperties().isSuppressed();
   }
}
