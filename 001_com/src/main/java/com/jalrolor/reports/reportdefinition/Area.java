/*
 * Models one report area as an ordered list of sections plus area-wide section properties, an area
 * code giving its kind, group index and header/footer side, and a link to the area pair that leads
 * to its report. Kind queries go to the area code. Height, suppression and display-name queries
 * combine the area's own properties with each section's properties. A section's number is its list
 * index, and insertSection, removeSection and setSections keep the two in step. Two serialization
 * paths exist: a record-based one (saveContents/load) that also writes the sections, and a plain
 * stream one (save/readFrom) that writes only the area's own fields.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.INamedObjectManager;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.enums.MissingFeatureType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class Area extends CDObjectWithName {
   /**
    * Used only for debug messages while an area and its sections load.
    */
   private static final Logger logger = Logger.getLogger("com.jalrolor.reports.reportdefinition.area");
   static final String defaultAreaName = "Area";
   static final String pageHeaderAreaName = "PageHeaderArea";
   static final String pageFooterAreaName = "PageFooterArea";
   static final String reportHeaderAreaName = "ReportHeaderArea";
   static final String reportFooterAreaName = "ReportFooterArea";
   static final String groupHeaderAreaName = "GroupHeaderArea";
   static final String groupFooterAreaName = "GroupFooterArea";
   static final String detailAreaName = "DetailArea";
   /**
    * Both constructors overwrite this initial value. AreaCode is immutable, so setGroupIndex and
    * both load paths replace the whole object rather than change it.
    */
   private AreaCode areaCode = AreaCode.pageHeaderCode;
   /**
    * Owning pair. getReport, and through it name lookup and missing-feature marking, returns null
    * or fails while this is unset.
    */
   private AreaPair areaPair = null;
   /**
    * Area-level settings. The constructor seeds them from the code's kind and header flag, and the
    * load paths then read the stored values into this same object.
    */
   private SectionProperties sectionProperties = null;
   /**
    * Raw list of Section. Each element's section number must equal its index here, because
    * insertSection and removeSection use that number as the list position.
    */
   private List sections = new ArrayList();
   /**
    * Written as a single byte by both save paths.
    */
   private int position = 0;
   /**
    * Never null after construction, because the constructor calls resetXmlTag. applyXmlTag fills
    * in its name later.
    */
   private XmlTag xmlTag = null;
   /**
    * Kept apart from the suppress flag in sectionProperties. This class only stores it and
    * serializes it.
    */
   private boolean suppressed = false;

   /**
    * Used only by load. The null code gives properties of kind none until the real code and
    * properties are read from the archive.
    */
   private Area() {
      this((AreaCode)null, (AreaPair)null);
   }

   Area(AreaCode areaCode, AreaPair areaPair) {
      this.areaCode = areaCode;
      this.areaPair = areaPair;
      // With no code there is no kind or header side, so the properties get kind none and a
      // footer-style header flag of false.
      if (areaCode == null) {
         this.sectionProperties = new SectionProperties(AreaPairKind.none, false, false, false);
      } else {
         this.sectionProperties = new SectionProperties(areaCode.getKind(), areaCode.isHeader(), false, false);
      }

      // The tag must exist before any save or load path calls writeToTslv, readFromTslv or their
      // stream equivalents on it.
      this.resetXmlTag();
      // getNameManager() goes through getReport(), so the name is only resolved once a pair
      // is known.
      if (areaPair != null) {
         this.getName();
      }

   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("Area:");
      builder.append("<name=" + this.getName() + ">");
      builder.append("<#areaCode=" + this.areaCode + ">");
      return builder.toString();
   }

   /**
    * Chosen from the pair kind's value and the header flag. For example, kind value 3 with a
    * footer code gives GroupFooterArea, value 4 gives DetailArea whatever the header flag, and any
    * other value gives Area. It dereferences areaCode, so it must not run while the code is null.
    */
   @Override
   protected String getDefaultBaseName() {
      switch(this.areaCode.getKind().value()) {
      case 1:
         return this.areaCode.isHeader() ? "PageHeaderArea" : "PageFooterArea";
      case 2:
         return this.areaCode.isHeader() ? "ReportHeaderArea" : "ReportFooterArea";
      case 3:
         return this.areaCode.isHeader() ? "GroupHeaderArea" : "GroupFooterArea";
      case 4:
         return "DetailArea";
      default:
         return "Area";
      }
   }

   @Override
   protected int getSerialType() {
      return 0;
   }

   /**
    * Names are registered with the report document. This dereferences getReport(), so it needs a
    * pair that reaches a report.
    */
   @Override
   protected INamedObjectManager getNameManager() {
      return this.getReport().getReportDocument();
   }

   public ReportDefinition getReport() {
      return this.areaPair == null ? null : this.areaPair.getReport();
   }

   public AreaCode getAreaCode() {
      return this.areaCode;
   }

   /**
    * Searches sections in list order and returns the first match. Returns null when no section, or
    * an empty list, yields one.
    */
   FieldObject findFieldObject(FieldDefinition definition) {
      for(int i = 0; i < this.sections.size(); ++i) {
         FieldObject object = ((Section)this.sections.get(i)).findFieldObject(definition);
         if (object != null) {
            return object;
         }
      }

      return null;
   }

   public AreaPairKind getPairKind() {
      return this.areaCode.getKind();
   }

   public boolean isGroup() {
      return this.areaCode.isGroup();
   }

   public boolean isPage() {
      return this.areaCode.isPage();
   }

   public boolean isReport() {
      return this.areaCode.isReport();
   }

   public boolean isDetail() {
      return this.areaCode.isDetail();
   }

   public boolean isHeader() {
      return this.areaCode.isHeader();
   }

   public boolean isGroupHeader() {
      return this.areaCode.isGroupHeader();
   }

   public boolean isGroupFooter() {
      return this.areaCode.isGroupFooter();
   }

   public boolean isPageHeader() {
      return this.areaCode.isPageHeader();
   }

   public boolean isPageFooter() {
      return this.areaCode.isPageFooter();
   }

   public boolean isReportHeader() {
      return this.areaCode.isReportHeader();
   }

   public boolean isReportFooter() {
      return this.areaCode.isReportFooter();
   }

   public SectionProperties getSectionProperties() {
      return this.sectionProperties;
   }

   void setSectionProperties(SectionProperties sectionProperties) {
      this.sectionProperties = sectionProperties;
   }

   // Nothing to prepare in this generation: a format formula compiles itself when first evaluated (FormulaInfo.getFormulaValue).
   public void prepare() {
   }

   /**
    * The area's own properties always contribute. Sections are visited only when options.recursive
    * is set.
    */
   public void collectDependencies(Set fields, DependencyFieldSetOptions options) {
      this.sectionProperties.collectDependencies(fields, options);
      if (options.recursive) {
         Iterator iterator = this.sections.iterator();

         while(iterator.hasNext()) {
            Section section = (Section)iterator.next();
            section.collectDependencies(fields, options);
         }
      }

   }

   public AreaPair getAreaPair() {
      return this.areaPair;
   }

   void setAreaPair(AreaPair areaPair) {
      this.areaPair = areaPair;
   }

   public int getSectionCount() {
      return this.sections.size();
   }

   public Section getSection(int index) {
      return (Section)this.sections.get(index);
   }

   /**
    * On an empty list it reports a failed assertion and, if that call returns, yields null.
    */
   public Section getLastSection() {
      if (this.sections.isEmpty()) {
         CrystalAssert.assertTrue(false, "sections.isEmpty ()");
         return null;
      } else {
         return (Section)this.sections.get(this.sections.size() - 1);
      }
   }

   public int indexOfSection(Section section) {
      return this.sections.indexOf(section);
   }

   /**
    * Compares by identity rather than equals, and gives false for an empty area.
    */
   public boolean isFirstSection(Section section) {
      return this.sections.size() > 0 && this.sections.get(0) == section;
   }

   public boolean isLastSection(Section section) {
      return this.sections.size() > 0 && this.sections.get(this.sections.size() - 1) == section;
   }

   /**
    * Appends without setting the section number, so the caller must make sure the number already
    * equals the new index. A null section is ignored. A duplicate is reported by assertion and is
    * still added if that call returns.
    */
   void addSection(Section section) {
      if (section != null) {
         CrystalAssert.assertTrue(!this.sections.contains(section), "Failed Assert: !sections.contains (section)");
         this.sections.add(section);
      }

   }

   /**
    * Uses the section's own number as the insertion index. For example, with sections numbered 0,
    * 1, 2, inserting one numbered 1 first renumbers the old 1 to 2 and the old 2 to 3, and then
    * places the new one at index 1. The number must lie between 0 and the size, or the list add
    * throws IndexOutOfBoundsException.
    */
   void insertSection(Section section) {
      int index = section.getSectionNumber();

      for(int i = index; i < this.sections.size(); ++i) {
         ((Section)this.sections.get(i)).setSectionNumber(i + 1);
      }

      this.sections.add(index, section);
   }

   /**
    * Every section after the removed one moves down one number. For example, removing number 1
    * from 0, 1, 2, 3 renumbers the old 2 to 1 and the old 3 to 2 before the section itself is
    * taken out of the list.
    */
   void removeSection(Section section) {
      int index = section.getSectionNumber();

      for(int i = index + 1; i < this.sections.size(); ++i) {
         ((Section)this.sections.get(i)).setSectionNumber(i - 1);
      }

      this.sections.remove(section);
      // the removed section gives its name back (the first commit's detach; the other generation's unregisterName)
      section.releaseName();
      Section first = this.sections.isEmpty() ? null : (Section)this.sections.get(0);
      // the only remaining section hands these settings over to its area
      if (this.sections.size() == 1 && first.getArea() != null) {
         SectionProperties properties = first.getSectionProperties();
         SectionProperties areaProperties = first.getArea().getSectionProperties();
         areaProperties.setNewPageBefore(properties.isNewPageBefore());
         areaProperties.setNewPageBeforeFormula(properties.getNewPageBeforeFormula());
         properties.setNewPageBefore(false);
         properties.setNewPageBeforeFormula((FormatFormulaFieldDefinition)null);
         areaProperties.setNewPageAfter(properties.isNewPageAfter());
         areaProperties.setNewPageAfterFormula(properties.getNewPageAfterFormula());
         properties.setNewPageAfter(false);
         properties.setNewPageAfterFormula((FormatFormulaFieldDefinition)null);
         areaProperties.setResetPageNAfter(properties.isResetPageNAfter());
         areaProperties.setResetPageNAfterFormula(properties.getResetPageNAfterFormula());
         properties.setResetPageNAfter(false);
         properties.setResetPageNAfterFormula((FormatFormulaFieldDefinition)null);
         areaProperties.setPrintAtBottomOfPage(properties.isPrintAtBottomOfPage());
         areaProperties.setPrintAtBottomOfPageFormula(properties.getPrintAtBottomOfPageFormula());
         properties.setPrintAtBottomOfPage(false);
         properties.setPrintAtBottomOfPageFormula((FormatFormulaFieldDefinition)null);
         areaProperties.setHasMissingFeature(properties.hasMissingFeature());
      }

   }

   /**
    * Counts by the static suppress flag alone. Suppress formulas are not consulted.
    */
   public int countVisibleSections() {
      int count = 0;
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         Section section = (Section)iterator.next();
         if (!section.getSectionProperties().isSuppress()) {
            ++count;
         }
      }

      return count;
   }

   /**
    * A groupLevel of -1 means no level. Otherwise beyondArea is set once the level reaches this
    * area's depth: the group count plus 1 for the detail area, or the group index plus 1 for other
    * areas. For example, a group area with index 1 has threshold 2, so level 2 makes the hide-area
    * flag count for nothing here.
    */
   public boolean isSuppressibleAt(int groupLevel) {
      boolean beyondArea = false;
      if (groupLevel != -1) {
         beyondArea = groupLevel >= (this.isDetail() ? this.getReport().getGroupCount() + 1 : this.getGroupIndex() + 1);
      }

      FormatFormulaFieldDefinition formula = this.sectionProperties.getHideAreaFormula();
      // An unconditional hide-area flag (no valid formula) suppresses the area, unless the level
      // lies beyond the area.
      if (this.sectionProperties.isHideArea() && FormulaFieldDefinition.isNullOrInvalid(formula) && !beyondArea) {
         return true;
      } else {
         formula = this.sectionProperties.getSuppressFormula();
         if (this.sectionProperties.isSuppress() && FormulaFieldDefinition.isNullOrInvalid(formula)) {
            return true;
         } else {
            Iterator iterator = this.sections.iterator();

            while(iterator.hasNext()) {
               Section section = (Section)iterator.next();
               SectionProperties properties = section.getSectionProperties();
               formula = properties.getSuppressFormula();
               // Sections of zero height never keep the area visible. Any other section that is
               // not suppressed unconditionally does. An area with no sections is therefore
               // suppressible.
               if (section.getHeight() != 0 && (!properties.isSuppress() || !FormulaFieldDefinition.isNullOrInvalid(formula))) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   /**
    * Passes no group level, so an unconditional hide-area flag always counts.
    */
   public boolean isSuppressible() {
      return this.isSuppressibleAt(-1);
   }

   public boolean hasSuppressFormula() {
      FormatFormulaFieldDefinition formula = this.sectionProperties.getHideAreaFormula();
      // True exactly when the hide-area flag is off and its formula is null or invalid.
      return !this.sectionProperties.isHideArea() && FormulaFieldDefinition.isNullOrInvalid(formula);
   }

   /**
    * True only when the area is hidden unconditionally, is not suppressed unconditionally, and at
    * least one section has its suppress flag off or carries a valid suppress formula. An empty
    * area gives false.
    */
   public boolean isConditionallyOmittable() {
      FormatFormulaFieldDefinition hiddenFormula = this.sectionProperties.getHideAreaFormula();
      FormatFormulaFieldDefinition suppressFormula = this.sectionProperties.getSuppressFormula();
      if (this.sectionProperties.isHideArea() && FormulaFieldDefinition.isNullOrInvalid(hiddenFormula)) {
         if (this.sectionProperties.isSuppress() && FormulaFieldDefinition.isNullOrInvalid(suppressFormula)) {
            return false;
         } else {
            int count = this.getSectionCount();

            for(int i = 0; i < count; ++i) {
               SectionProperties properties = this.getSection(i).getSectionProperties();
               suppressFormula = properties.getSuppressFormula();
               if (!properties.isSuppress() || !FormulaFieldDefinition.isNullOrInvalid(suppressFormula)) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   public int getGroupIndex() {
      return this.areaCode.getGroupIndex();
   }

   /**
    * Does nothing when the index is unchanged. Otherwise it builds a new immutable code with the
    * same kind and side, and pushes the index into every section so their group numbers match.
    */
   void setGroupIndex(int groupIndex) {
      if (this.areaCode.getGroupIndex() != groupIndex) {
         this.areaCode = new AreaCode(this.areaCode.getKind(), groupIndex, this.areaCode.isHeader());
         Iterator iterator = this.sections.iterator();

         while(iterator.hasNext()) {
            Section section = (Section)iterator.next();
            section.setGroupNumber(groupIndex);
         }
      }

   }

   /**
    * Copies the element references into this area's own list and numbers them 0 to n-1 in list
    * order. The caller's list is not kept.
    */
   void setSections(List newSections) {
      this.sections.clear();
      this.sections.addAll(newSections);

      for(int i = 0; i < this.sections.size(); ++i) {
         ((Section)this.sections.get(i)).setSectionNumber(i);
      }

   }

   /**
    * Read-only view of the live list, so later inserts and removals show through it.
    */
   public List<Section> getSections() {
      return Collections.unmodifiableList(this.sections);
   }

   public int getPosition() {
      return this.position;
   }

   void setPosition(int position) {
      this.position = position;
   }

   public boolean hasMissingFeatures() {
      return this.sectionProperties.hasMissingFeature();
   }

   /**
    * Layout: a header record with the position, section count, name, a -1 placeholder, the XML tag
    * and the suppressed flag. Then come the area code record, the properties, each section record
    * in list order, and an empty closing record. loadFromArchive must consume the same sequence.
    */
   void saveContents(ITslvOutputRecordArchive archive, ReportDefinition report) throws SaveLoadException, ArchiveException {
      archive.startRecord(138, 1792, 4);
      archive.writeByte(this.position);
      archive.writeLength(this.sections.size());
      super.writeNameTslv(archive);
      archive.writeByte(-1);
      this.xmlTag.writeToTslv(archive);
      archive.writeBoolean(this.suppressed);
      archive.endRecord();
      this.areaCode.write(archive);
      this.sectionProperties.writeTslv(archive, report);
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         Section section = (Section)iterator.next();
         section.writeSectionRecord(archive, report);
      }

      archive.startRecord(139, 1792, 0);
      archive.endRecord();
   }

   void loadFromArchive(ITslvInputRecordArchive archive, ReportDefinition report, AreaPair pair) throws SaveLoadException, ArchiveException {
      // The pair is set first so that getReport works when the missing-feature marks are set
      // below.
      this.areaPair = pair;
      CrystalAssert.assertTrue(pair != null);
      archive.startRecord(138, 1792, 101);
      this.position = archive.readInt();
      int sectionCount = archive.readCount();
      // Each trailing field is read only while the record has bytes left, so a shorter header
      // record loads with the name, tag and suppressed flag left at their defaults.
      if (archive.getRemainingRecordLength() > 0) {
         super.readNameTslv(archive, report.getReportDocument());
         // The value after the name is read and dropped; it pairs with the -1 written by
         // saveContents.
         archive.readInt();
      }

      if (archive.getRemainingRecordLength() > 0) {
         this.xmlTag.readFromTslv(archive);
      }

      if (archive.getRemainingRecordLength() > 0) {
         this.suppressed = archive.readBoolean();
      }

      archive.endRecord();
      // Replaces the null code left by the private constructor.
      this.areaCode = AreaCode.read(archive);
      if (logger.isDebugEnabled()) {
         logger.debug("### Loading " + this.getDefaultBaseName());
      }

      this.sectionProperties.readTslv(archive, report);
      // A missing feature on the area or on any loaded section marks the whole report document.
      if (this.sectionProperties.hasMissingFeature()) {
         this.getReport().getReportDocument().setMissingFeature(MissingFeatureType.reservedFeatureFeature, true);
      }

      for(int i = 0; i < sectionCount; ++i) {
         Section section = Section.readSectionByType(archive, report, this);
         if (logger.isDebugEnabled()) {
            logger.debug("## Loaded Section " + section.getDisplayName());
         }

         // Each section goes in at the number it was read with, so records arrive in number order
         // and land at the end of the list.
         this.insertSection(section);
         if (section.getSectionProperties().hasMissingFeature()) {
            this.getReport().getReportDocument().setMissingFeature(MissingFeatureType.reservedFeatureFeature, true);
         }
      }

      archive.startRecord(139, 1792, 101);
      archive.endRecord();
   }

   /**
    * Builds an empty area through the private constructor, then fills it from the record archive.
    */
   static Area load(ITslvInputRecordArchive archive, ReportDefinition report, AreaPair pair) throws SaveLoadException, ArchiveException {
      Area area = new Area();
      area.loadFromArchive(archive, report, pair);
      if (logger.isDebugEnabled()) {
         logger.debug("### Loaded " + area.getDefaultBaseName());
      }

      return area;
   }

   /**
    * Stream form: it omits the name and the sections. The order is position, properties, code,
    * tag, suppressed, and readFrom reads in exactly that order.
    */
   public void save(IOutputArchive archive) throws ArchiveException, SaveLoadException {
      // one byte, the width readFrom's readInt reads
      archive.writeByte(this.position);
      this.sectionProperties.save(archive);
      AreaCode.write(archive, this.areaCode);
      this.xmlTag.writeToArchive(archive);
      archive.writeBoolean(this.isSuppressed());
   }

   public void readFrom(IInputArchive archive, IFieldManager manager) throws ArchiveException, SaveLoadException {
      this.position = archive.readInt();
      this.sectionProperties.load(archive, manager);
      this.areaCode = AreaCode.read(archive);
      this.xmlTag.readFromArchive(archive);
      this.setSuppressed(archive.readBoolean());
   }

   /**
    * Returns 0 for an area suppressed unconditionally. A side-by-side group footer takes its
    * tallest visible section, where visible means the suppress flag is off or a valid formula
    * exists.
    */
   public int getHeight() {
      FormatFormulaFieldDefinition areaSuppressFormula = this.getSectionProperties().getSuppressFormula();
      if (this.getSectionProperties().isSuppress() && FormulaFieldDefinition.isNullOrInvalid(areaSuppressFormula)) {
         return 0;
      } else {
         int total = 0;
         int underlayHeight = 0;
         int stackedHeight = 0;
         int maxHeight = 0;
         Iterator iterator;
         if (this.isGroupFooter() && this.getSectionProperties().isSideBySide()) {
            iterator = this.sections.iterator();

            while(iterator.hasNext()) {
               Section section = (Section)iterator.next();
               SectionProperties properties = section.getSectionProperties();
               FormatFormulaFieldDefinition formula = properties.getSuppressFormula();
               boolean visible = !properties.isSuppress() || !FormulaFieldDefinition.isNullOrInvalid(formula);
               if (visible && section.getHeight() > maxHeight) {
                  maxHeight = section.getHeight();
               }
            }

            return maxHeight;
         } else {
            // Otherwise stacked sections add up, and an underlaid section overlaps them. Each
            // block adds the larger of its underlay and stacked heights. For example, stacked 100
            // and 50, then underlay 80, then stacked 30: the underlay closes a block of 150, and
            // the last block adds max(80, 30) = 80, for a total of 230.
            iterator = this.sections.iterator();

            while(true) {
               while(iterator.hasNext()) {
                  Section section = (Section)iterator.next();
                  SectionProperties properties = section.getSectionProperties();
                  FormatFormulaFieldDefinition formula = properties.getUnderlaySectionFormula();
                  boolean underlay = properties.isUnderlaySection() && FormulaFieldDefinition.isNullOrInvalid(formula);
                  formula = properties.getSuppressFormula();
                  boolean visible = !properties.isSuppress() || !FormulaFieldDefinition.isNullOrInvalid(formula);
                  if (visible) {
                     // an underlaid section closes the current block of stacked sections
                     if (underlay && stackedHeight != 0) {
                        total += underlayHeight > stackedHeight ? underlayHeight : stackedHeight;
                        underlayHeight = 0;
                        stackedHeight = 0;
                     }

                     if (underlay) {
                        underlayHeight = section.getHeight() > underlayHeight ? section.getHeight() : underlayHeight;
                     } else {
                        stackedHeight += section.getHeight();
                     }
                  }
               }

               // Closes the last open block. An area with no visible sections gives 0.
               total += underlayHeight > stackedHeight ? underlayHeight : stackedHeight;
               return total;
            }
         }
      }
   }

   /**
    * Same shape as getHeight, but with stricter tests. The area counts only when its suppress flag
    * is off and it has no valid suppress formula, and a section counts only under the same two
    * conditions. A section is treated as underlaid when its flag is set or it has a valid underlay
    * formula.
    */
   public int getFlowHeight() {
      FormatFormulaFieldDefinition areaSuppressFormula = this.getSectionProperties().getSuppressFormula();
      if (!this.getSectionProperties().isSuppress() && FormulaFieldDefinition.isNullOrInvalid(areaSuppressFormula)) {
         int total = 0;
         int underlayHeight = 0;
         int stackedHeight = 0;
         int maxHeight = 0;
         Iterator iterator;
         if (this.isGroupFooter() && this.getSectionProperties().isSideBySide()) {
            iterator = this.sections.iterator();

            while(iterator.hasNext()) {
               Section section = (Section)iterator.next();
               SectionProperties properties = section.getSectionProperties();
               FormatFormulaFieldDefinition formula = properties.getSuppressFormula();
               boolean visible = !properties.isSuppress() || !FormulaFieldDefinition.isNullOrInvalid(formula);
               if (visible && section.getHeight() > maxHeight) {
                  maxHeight = section.getHeight();
               }
            }

            return maxHeight;
         } else {
            iterator = this.sections.iterator();

            while(true) {
               while(iterator.hasNext()) {
                  Section section = (Section)iterator.next();
                  SectionProperties properties = section.getSectionProperties();
                  FormatFormulaFieldDefinition formula = properties.getUnderlaySectionFormula();
                  boolean underlay = properties.isUnderlaySection() || !FormulaFieldDefinition.isNullOrInvalid(formula);
                  formula = properties.getSuppressFormula();
                  boolean visible = !properties.isSuppress() && FormulaFieldDefinition.isNullOrInvalid(formula);
                  if (visible) {
                     if (underlay && stackedHeight != 0) {
                        total += underlayHeight > stackedHeight ? underlayHeight : stackedHeight;
                        underlayHeight = 0;
                        stackedHeight = 0;
                     }

                     if (underlay) {
                        underlayHeight = section.getHeight() > underlayHeight ? section.getHeight() : underlayHeight;
                     } else {
                        stackedHeight += section.getHeight();
                     }
                  }
               }

               total += underlayHeight > stackedHeight ? underlayHeight : stackedHeight;
               return total;
            }
         }
      } else {
         return 0;
      }
   }

   /**
    * Delegates to the pair and throws NullPointerException while no pair is set.
    */
   public boolean hasAreaPair() {
      return this.areaPair.isPaired();
   }

   public boolean hasSubreports() {
      if (this.hasAreaPair()) {
         return this.getReport().getSubreportCount() > 0;
      } else {
         return false;
      }
   }

   /**
    * A single section supplies its own name. With several sections, the first section's kind picks
    * a localized name, and group numbers are shown 1-based (group index 0 shows as 1). A kind that
    * matches no branch gives the empty string.
    */
   public String getDisplayName() {
      String name = "";
      int count = this.getSectionCount();
      // On an empty area, getSection(0) below throws once the assertion returns.
      CrystalAssert.assertTrue(count != 0, "Failed Assert: nSections != 0");
      Section section = this.getSection(0);
      if (count == 1) {
         return section.getDisplayName();
      } else {
         if (section.isPageHeader()) {
            name = ReportDefinitionResources.loadString(this.getReport().getLocale(), "XML_PAGEHEAD");
         } else if (section.isPageFooter()) {
            name = ReportDefinitionResources.loadString(this.getReport().getLocale(), "XML_PAGEFOOT");
         } else if (section.isReportHeader()) {
            name = ReportDefinitionResources.loadString(this.getReport().getLocale(), "XML_REPORTHEAD");
         } else if (section.isReportFooter()) {
            name = ReportDefinitionResources.loadString(this.getReport().getLocale(), "XML_REPORTFOOT");
         } else if (section.isGroupHeader()) {
            name = ReportDefinitionResources.loadMessage(this.getReport().getLocale(), "SECLDESCGROUPHDR", new Object[]{new Integer(section.getGroupNumber() + 1), ""});
         } else if (section.isGroupFooter()) {
            name = ReportDefinitionResources.loadMessage(this.getReport().getLocale(), "SECLDESCGROUPFTR", new Object[]{new Integer(section.getGroupNumber() + 1), ""});
         } else if (section.isDetail()) {
            name = ReportDefinitionResources.loadString(this.getReport().getLocale(), "XML_DETAILS");
         }

         return name;
      }
   }

   /**
    * An existing tag name is kept and only registered with the report. Otherwise a name is
    * generated, either from the display name for an XML-type report or as the fixed FormattedArea.
    * It is then registered, and group areas get their tag marked repeated.
    */
   void applyXmlTag() {
      ReportDefinition report = this.getReport();
      CrystalAssert.assertTrue(report != null);
      CrystalAssert.assertTrue(this.xmlTag != null);
      String tagName = this.xmlTag.getName();
      if (tagName != null && tagName.length() > 0) {
         report.addUsedName(tagName);
      } else {
         String newName;
         if (report.isXmlTypeReport()) {
            newName = this.getFormattedName();
         } else {
            newName = this.getDefaultFormattedName();
         }

         this.xmlTag.setName(newName);
         report.addUsedName(newName);
         if (this.isGroup()) {
            boolean repeated = true;
            this.xmlTag.setRepeated(true);
         }
      }

   }

   XmlTag getXmlTag() {
      return this.xmlTag;
   }

   boolean isSuppressed() {
      return this.suppressed;
   }

   void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
   }

   /**
    * The report turns the display name into a tag name, so this needs a pair and at least one
    * section.
    */
   String getFormattedName() {
      ReportDefinition report = this.getReport();
      CrystalAssert.assertTrue(report != null);
      return report.getTagName(this.getDisplayName());
   }

   String getDefaultFormattedName() {
      return "FormattedArea";
   }

   /**
    * Discards any previous tag, including its name, and starts a fresh, non-repeated one.
    */
   void resetXmlTag() {
      this.xmlTag = new XmlTag();
      boolean repeated = false;
      this.xmlTag.setRepeated(repeated);
   }
}
