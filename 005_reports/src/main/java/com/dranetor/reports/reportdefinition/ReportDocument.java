/*
 * Holds one report definition: its data interface, field manager, selection and search formulas,
 * sort fields, area pairs with their sections, alerts, parameters, subreports and page setup. It
 * also writes that definition to a record archive and reads it back. A definition is created for
 * an owner in structure-changing mode. It is then filled either by attachDataInterface or
 * initializeAsNewDocument, which build default area pairs, or by load and readFrom, which restore
 * them from the archive. endChangingReportStructure closes a round of structural edits: it builds
 * the set of used formula fields, validates and compiles formulas, resets per-object operand state
 * and rebuilds that set. A flat section list kept beside the area pairs fixes the order in which
 * lookups, collections and save preparation walk the report, and subreport definitions take
 * printer and font manager from the owner's main document.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CaseSensitivity;
import com.dranetor.reports.common.ChangeListener;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.EvaluationTime;
import com.dranetor.reports.common.FontDescription;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Version;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.util.OrderedSet;
import com.dranetor.reports.formulas.DefaultFormulaContext;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class ReportDocument implements ReportDefinitionSource, ChangeListener {
   private static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition");
   private static final int MARGIN_ADJUSTMENT = 360;
   /**
    * Document this definition belongs to; it decides whether this is the main report or a
    * subreport, and it is the one marked modified after changes.
    */
   Document owner = null;
   /**
    * True from construction until endChangingReportStructure runs; while it is set,
    * applyRecordSelectionState does not mark the owner modified.
    */
   private boolean structureChanging = false;
   private ReportOptions reportOptions = new ReportOptions();
   private DataInterface dataInterface = null;
   private FieldManager fieldManager = null;
   /**
    * Fields found by collectFormulas; an empty set counts as not built, so buildFormulaSet
    * recomputes it on the next use.
    */
   private Set formulaSet = new HashSet();
   /**
    * Only its size is written, as the bursting index count.
    */
   private List unusedList = new ArrayList();
   private boolean hasRecordSelection = false;
   private boolean archivedOptionFlag = false;
   private boolean legacyVersionFlag = false;
   /**
    * The five formulas are null until createFormulaFields creates them empty or readFrom restores
    * them; each is bound to fieldManager.
    */
   private FormulaUtil recordSelectionFormula = null;
   private FormulaUtil groupSelectionFormula = null;
   private FormulaUtil viewTimeRecordSelectionFormula = null;
   private FormulaUtil recordSearchFormula = null;
   private FormulaUtil groupSearchFormula = null;
   private List recordSortFields = new ArrayList();
   private List groupSortFields = new ArrayList();
   private Locale locale = Locale.getDefault();
   /**
    * ICU collator for the default locale, handed out as the report's comparator; its strength
    * follows caseSensitivity.
    */
   private Collator collator = Collator.getInstance();
   /**
    * Starts as SENSITIVE, which matches the collator's default tertiary strength, because
    * setCaseSensitivity only touches the collator when the value changes.
    */
   private CaseSensitivity caseSensitivity = CaseSensitivity.SENSITIVE;
   private FontManager fontManager = null;
   /**
    * EMPTY until set; while the stored margins are not valid, getEffectivePageMargins falls back
    * to the printer's margins.
    */
   private Margins pageMargins = Margins.EMPTY;
   /**
    * When set, changePrinter rescales the stored margins to the new paper size; enabling it
    * requires valid stored margins.
    */
   private boolean marginsAutoUpdate = false;
   private Printer printer = null;
   /**
    * When set, write saves this printer in place of the report printer.
    */
   private Printer printerOverride = null;
   /**
    * Area pairs in document order; group pairs are addressed by their position among group pairs
    * only, and the detail pair is searched from the end.
    */
   private List areaSectionPairs = new ArrayList();
   /**
    * Flat list of sections in the order built by buildSectionList; section indexes used by
    * getSection, indexOfSection and ObjectLocation refer to positions in this list.
    */
   private List allSections = new ArrayList();
   private List parameterFields = new ArrayList();
   private List subreportLinks = new ArrayList();
   private List subreports = new ArrayList();
   private boolean hasSavedData = false;
   private boolean saveDataFlag = true;
   private boolean dataSaveFlag = false;
   private boolean groupTreeFlag = true;
   private PrintingDirection printingDirection = PrintingDirection.DEFAULT;
   private PaperOrientation paperOrientation;
   private ReportExtensions.Options reportDefinitionOptions = null;
   private SortingMode sortingMode = SortingMode.DEFAULT;
   private List reportAlerts = new ArrayList();
   private boolean hasExportOptions = false;
   /**
    * Value cached by getPrintableWidth; -1 means not computed, and setPageMargins and
    * changePrinter set it back to -1.
    */
   private int cachedPrintableWidth = -1;
   /**
    * Object names recorded by prepareForSave; being a set, it makes a second registration of the
    * same name return false from addStringToSet.
    */
   private SortedSet stringSet = new TreeSet();
   private TextFormat reportInfo;
   private boolean isXmlType;
   private boolean isXmlExport;
   private ReportTemplate reportTemplate;
   private String reportVersion;
   /**
    * A zoom factor from 2 to 9 widens the page returned by getPageSize; any other value leaves the
    * paper size unchanged.
    */
   private int pageZoomFactor;
   private PrintingEnvironment printingEnvironment;

   /**
    * Requires a non-null owner and starts in structure-changing mode; the data interface, field
    * manager, formulas, printer and areas stay unset until attachDataInterface,
    * initializeAsNewDocument or readFrom fills them.
    */
   ReportDocument(Document owner) {
      Assertions.check(owner != null);
      this.owner = owner;
      this.setStructureChanging();
      this.reportInfo = new TextFormat();
   }

   /**
    * Requires an attached data interface; with none, the call fails with a NullPointerException.
    */
   void closeDataInterface() {
      this.dataInterface.closeConnections();
   }

   /**
    * Change notifications are accepted and ignored.
    */
   public void handleEvent(Object source, ChangeType type, Object value) {
   }

   /**
    * Passes no printer, so the other overload ends the structure change itself; it also creates a
    * page area and resets the report options.
    */
   void attachDataInterface(DataInterface newDataInterface) {
      this.attachDataInterface(newDataInterface, (Printer)null, true, true);
   }

   /**
    * Binds a data interface and builds the minimal report skeleton. A main document takes the
    * given printer, or the default printer when none is given, and gets a new font manager. A
    * subreport must arrive with neither, because getPrinter and getFontManager delegate to the
    * main document. createFormulaFields asserts that the field manager is unset, so this can run
    * only once per instance.
    */
   void attachDataInterface(DataInterface newDataInterface, Printer newPrinter, boolean createPageArea, boolean resetOptions) {
      Assertions.check(newDataInterface != null);
      this.dataInterface = newDataInterface;
      if (this.owner.isMainDocument()) {
         this.printer = newPrinter;
         if (this.printer == null) {
            this.printer = Printer.getDefaultPrinter();
         }

         Assertions.check(this.printer != null);
         this.fontManager = new FontManager();
         Assertions.check(this.fontManager != null);
      } else {
         Assertions.checkWithMessage(newPrinter == null, "A subreport uses the printer and font manager of its parent");
         Assertions.checkWithMessage(this.printer == null, "A subreport uses the printer and font manager of its parent");
         Assertions.checkWithMessage(this.fontManager == null, "A subreport uses the printer and font manager of its parent");
      }

      // Options are reset before case sensitivity is read from them, so the collator follows the
      // reset values.
      if (resetOptions) {
         this.reportOptions.reset();
      }

      // Brings the collator strength in line with the case-sensitivity option held in
      // reportOptions.
      if (this.isCaseSensitive()) {
         this.setCaseSensitivity(CaseSensitivity.SENSITIVE);
      } else {
         this.setCaseSensitivity(CaseSensitivity.INSENSITIVE);
      }

      // Needs dataInterface set above, because the field manager is built on it.
      this.createFormulaFields();
      AreaPair.PageAreaPair pagePair = null;
      // Pairs are appended as the optional page pair, then report, then detail.
      if (createPageArea) {
         pagePair = new AreaPair.PageAreaPair(this);
         this.areaSectionPairs.add(pagePair);
      }

      AreaPair.ReportAreaPair reportPair = new AreaPair.ReportAreaPair(this);
      this.areaSectionPairs.add(reportPair);
      AreaPair.DetailAreaPair detailPair = new AreaPair.DetailAreaPair(this);
      this.areaSectionPairs.add(detailPair);
      // Only section 0 of each area enters the flat list, in the order report header, page header,
      // detail, report footer, page footer; without a page area its two entries are left out.
      this.allSections.add(reportPair.getHeaderSection(0));
      if (createPageArea) {
         this.allSections.add(pagePair.getHeaderSection(0));
      }

      this.allSections.add(detailPair.getHeaderSection(0));
      this.allSections.add(reportPair.getFooterSection(0));
      if (createPageArea) {
         this.allSections.add(pagePair.getFooterSection(0));
      }

      // The structure change is ended here only when no printer was passed, and formula errors are
      // then logged rather than passed on; with a printer passed, structureChanging stays set
      // after this call.
      if (newPrinter == null) {
         try {
            this.endChangingReportStructure(true);
         } catch (ReportStructureException e) {
            log.error("Formula error while endChangingReportStructure.  Formula(s) may be invalid.");
         }
      }

   }

   public Document getOwner() {
      return this.owner;
   }

   /**
    * Creates the field manager on the data interface and the five formulas with empty text, each
    * bound to that manager; the assertions require all of them to be unset beforehand.
    */
   private void createFormulaFields() {
      Assertions.check(this.dataInterface != null);
      Assertions.check(this.fieldManager == null);
      this.fieldManager = new FieldManager(this.dataInterface);
      Assertions.check(this.recordSelectionFormula == null);
      this.recordSelectionFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.RECORD_SELECTION);
      Assertions.check(this.groupSelectionFormula == null);
      this.groupSelectionFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.GROUP_SELECTION);
      Assertions.check(this.viewTimeRecordSelectionFormula == null);
      this.viewTimeRecordSelectionFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.VIEW_TIME_RECORD_SELECTION);
      Assertions.check(this.recordSearchFormula == null);
      this.recordSearchFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.RECORD_SEARCH);
      Assertions.check(this.groupSearchFormula == null);
      this.groupSearchFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.GROUP_SEARCH);
   }

   /**
    * A subreport returns its main document's printer, so its own printer field is not consulted.
    */
   public Printer getPrinter() {
      return this.owner.isMainDocument() ? this.printer : this.owner.getMainDocument().getReportDefinition().getPrinter();
   }

   /**
    * Same delegation as getPrinter, applied to the font manager.
    */
   public FontManager getFontManager() {
      return this.owner.isMainDocument() ? this.fontManager : this.owner.getMainDocument().getReportDefinition().getFontManager();
   }

   /**
    * Resolves the font id through the effective font manager and this report's locale.
    */
   public FontDescription getFontInfo(int fontId) {
      return FontHelper.getFont(this.getFontManager(), this.locale, fontId);
   }

   public FieldProvider getFieldManager() {
      return this.fieldManager;
   }

   public int getAreaSectionPairCount() {
      return this.areaSectionPairs.size();
   }

   public AreaPair getAreaSectionPair(int index) {
      return (AreaPair)this.areaSectionPairs.get(index);
   }

   /**
    * Counts only group pairs; page, report and detail pairs are skipped.
    */
   public int getGroupAreaPairCount() {
      int count = 0;
      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         if (this.getAreaSectionPair(i).isGroupAreaPair()) {
            ++count;
         }
      }

      return count;
   }

   /**
    * groupIndex counts group pairs only and is decremented at each one passed. For pairs [page,
    * report, group A, group B, detail], index 1 skips A and returns B; an index past the last
    * group returns null.
    */
   public AreaPair.GroupAreaPair getGroupAreaPair(int groupIndex) {
      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         if (pair.isGroupAreaPair()) {
            if (groupIndex == 0) {
               return (AreaPair.GroupAreaPair)pair;
            }

            --groupIndex;
         }
      }

      return null;
   }

   /**
    * Maps a nesting level to a pair: level 0 is the report pair, levels 1 to n are the n group
    * pairs, and level n + 1 is the detail pair. With two groups, level 1 gives the first group and
    * level 3 the detail pair; a level above n + 1 fails the assertion.
    */
   public AreaPair getGroupAreaPairAt(int groupLevel) {
      if (groupLevel == 0) {
         return this.getReportAreaPair();
      } else if (groupLevel > this.getGroupAreaPairCount()) {
         Assertions.checkWithMessage(groupLevel == this.getGroupAreaPairCount() + 1, "Failed Assert: groupLevel == getNGroupAreaPairs () + 1");
         return this.getDetailAreaPair();
      } else {
         return this.getGroupAreaPair(groupLevel - 1);
      }
   }

   /**
    * Counts group pairs whose group keeps ORIGINAL sort order; getOriginalOrderGroupPair indexes
    * the same subset.
    */
   public int getOriginalOrderGroupCount() {
      int count = 0;
      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         if (pair.isGroupAreaPair() && ((AreaPair.GroupAreaPair)pair).getGroup().getSortOrder() == GroupSortOrder.ORIGINAL) {
            ++count;
         }
      }

      return count;
   }

   /**
    * index counts only ORIGINAL-order groups, as getOriginalOrderGroupCount does; the method
    * returns null when the index runs past them.
    */
   public AreaPair.GroupAreaPair getOriginalOrderGroupPair(int index) {
      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         if (pair.isGroupAreaPair()) {
            AreaPair.GroupAreaPair groupPair = (AreaPair.GroupAreaPair)pair;
            if (groupPair.getGroup().getSortOrder() == GroupSortOrder.ORIGINAL) {
               if (index == 0) {
                  return groupPair;
               }

               --index;
            }
         }
      }

      return null;
   }

   /**
    * Matches the condition field by identity, not equals, together with the numeric condition; the
    * first matching group pair is returned.
    */
   public AreaPair.GroupAreaPair findGroupAreaPair(FieldDefinition conditionField, int condition) {
      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         if (pair.isGroupAreaPair()) {
            AreaPair.GroupAreaPair groupPair = (AreaPair.GroupAreaPair)pair;
            GroupDefinition group = groupPair.getGroup();
            if (group.getConditionField() == conditionField && group.getCondition() == condition) {
               return groupPair;
            }
         }
      }

      return null;
   }

   /**
    * Returns the first page pair, or null when the report was built without a page area.
    */
   public AreaPair.PageAreaPair getPageAreaPair() {
      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         if (pair.isPageAreaPair()) {
            return (AreaPair.PageAreaPair)pair;
         }
      }

      return null;
   }

   public AreaPair.ReportAreaPair getReportAreaPair() {
      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         if (pair.isReportAreaPair()) {
            return (AreaPair.ReportAreaPair)pair;
         }
      }

      return null;
   }

   /**
    * Searches from the end of the list, so the last detail pair is the one returned.
    */
   public AreaPair.DetailAreaPair getDetailAreaPair() {
      for(int i = this.getAreaSectionPairCount() - 1; i >= 0; --i) {
         AreaPair pair = this.getAreaSectionPair(i);
         if (pair.isDetailAreaPair()) {
            return (AreaPair.DetailAreaPair)pair;
         }
      }

      return null;
   }

   public int getSectionCount() {
      return this.allSections.size();
   }

   public ObjectSource getSection(int index) {
      return (ObjectSource)this.allSections.get(index);
   }

   public FormulaUtil getRecordSelectionFormula() {
      return this.recordSelectionFormula;
   }

   public FormulaUtil getGroupSelectionFormula() {
      return this.groupSelectionFormula;
   }

   public FormulaUtil getViewTimeRecordSelectionFormula() {
      return this.viewTimeRecordSelectionFormula;
   }

   public int getRecordSortFieldCount() {
      return this.recordSortFields.size();
   }

   public SortField getRecordSortField(int index) {
      return (SortField)this.recordSortFields.get(index);
   }

   public int getGroupSortFieldCount() {
      return this.groupSortFields.size();
   }

   public SortField getGroupSortField(int index) {
      return (SortField)this.groupSortFields.get(index);
   }

   public int indexOfSection(ObjectSource section) {
      return this.allSections.indexOf(section);
   }

   /**
    * AreaKind values 1 to 4 select the page, report, group (chosen by groupIndex) and detail pair;
    * any other value, or a missing pair, gives null. header picks the header area, otherwise the
    * footer area.
    */
   public Area getAreaByKind(AreaKind kind, int groupIndex, boolean header) {
      AreaPair pair = null;
      switch (kind.getValue()) {
         case 1:
            pair = this.getPageAreaPair();
            break;
         case 2:
            pair = this.getReportAreaPair();
            break;
         case 3:
            pair = this.getGroupAreaPair(groupIndex);
            break;
         case 4:
            pair = this.getDetailAreaPair();
            break;
         default:
            break;
      }

      if (pair == null) {
         return null;
      } else {
         return header ? pair.getHeaderArea() : pair.getFooterArea();
      }
   }

   /**
    * Returns null when the area does not exist or sectionIndex is at or past its section count; a
    * negative index is not checked here.
    */
   public ObjectSource getSectionOf(AreaKind kind, int sectionIndex, int groupIndex, boolean header) {
      Area area = this.getAreaByKind(kind, groupIndex, header);
      if (area == null) {
         return null;
      } else {
         return sectionIndex >= area.getSectionCount() ? null : area.getSection(sectionIndex);
      }
   }

   public ObjectSource getSectionOf(SectionLocation location) {
      return this.getSectionOf(location.getAreaKind(), location.getSectionIndex(), location.getGroupIndex(), location.isHeader());
   }

   public Area getAreaOf(AreaLocation location) {
      return this.getAreaByKind(location.getAreaKind(), location.getGroupIndex(), location.isHeader());
   }

   public int indexOfAreaPair(AreaPair pair) {
      return this.areaSectionPairs.indexOf(pair);
   }

   /**
    * Each section adds its objects to one shared list, so objects come in flat section order.
    */
   public List getReportObjects() {
      ArrayList objects = new ArrayList();

      for(int i = 0; i < this.getSectionCount(); ++i) {
         this.getSection(i).collectObjects(objects);
      }

      return objects;
   }

   /**
    * Same walk as getReportObjects, but each section adds only its field objects.
    */
   public List getFieldObjects() {
      ArrayList objects = new ArrayList();

      for(int i = 0; i < this.getSectionCount(); ++i) {
         this.getSection(i).collectFieldObjects(objects);
      }

      return objects;
   }

   /**
    * Same walk as getReportObjects, but each section adds only its text objects.
    */
   public List getTextObjects() {
      ArrayList objects = new ArrayList();

      for(int i = 0; i < this.getSectionCount(); ++i) {
         this.getSection(i).collectTextObjects(objects);
      }

      return objects;
   }

   /**
    * Tells whether a second formatting pass is needed. The answer is false whenever the field
    * manager has no TOTAL_PAGE_COUNT special field, even when a subreport would need one.
    * Otherwise it is true when that field is in the used set, when this is a subreport and one of
    * its own alerts requires a second pass, or when any subreport answers true recursively.
    */
   public boolean hasUnexecutedFormulas() {
      SpecialField pageCountField = this.fieldManager.getSpecialField(SpecialFieldType.TOTAL_PAGE_COUNT);
      if (pageCountField == null) {
         return false;
      } else if (this.isFormulaUsed(pageCountField)) {
         return true;
      } else {
         if (!this.owner.isMainDocument()) {
            int alertCount = this.getReportAlertCount(false);

            for(int i = 0; i < alertCount; ++i) {
               if (this.getReportAlert(i, false).requiresSecondPass()) {
                  return true;
               }
            }
         }

         for(int i = 0; i < this.getSubreportCount(); ++i) {
            if (this.getSubreport(i).getReportDefinition().hasUnexecutedFormulas()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns the live list held by this definition, so changes to it change the report's areas.
    */
   public List getAreaSectionPairs() {
      return this.areaSectionPairs;
   }

   public DataInterface getDataInterface() {
      return this.dataInterface;
   }

   /**
    * Computed once, as page width minus the left and right effective margins, and then cached.
    * Because getPageSize applies the zoom, a zoomed page widens this value as well: with paper
    * width 12240, margins of 720 on each side and zoom 2, the page width is 23040 and the
    * printable width is 21600.
    */
   public int getPrintableWidth() {
      if (this.cachedPrintableWidth == -1) {
         TwipSize pageSize = this.getPageSize();
         Margins margins = this.getEffectivePageMargins();
         this.cachedPrintableWidth = pageSize.getWidth() - (margins.getRight() + margins.getLeft());
      }

      return this.cachedPrintableWidth;
   }

   /**
    * Starts from the effective printer's paper size; for a zoom factor from 2 to 9 only the width
    * changes. With paper width 12240, left and right margins of 720 and zoom 3, the width becomes
    * (12240 - 1440) * 3 + 1440 = 33840.
    */
   public TwipSize getPageSize() {
      TwipSize pageSize = this.getPrinter().getPaperSize();
      int zoomFactor = this.pageZoomFactor;
      if (zoomFactor > 1 && zoomFactor < 10) {
         Margins margins = this.getEffectivePageMargins();
         // the printable width is multiplied, the horizontal margins are kept once
         int width = (pageSize.getWidth() - (margins.getLeft() + margins.getRight())) * zoomFactor + (margins.getLeft() + margins.getRight());
         pageSize = new TwipSize(width, pageSize.getHeight());
      }

      return pageSize;
   }

   /**
    * Page size minus the effective margins on both axes; unlike getPrintableWidth, it is computed
    * on each call.
    */
   public TwipSize getPrintableArea() {
      TwipSize pageSize = this.getPageSize();
      Margins margins = this.getEffectivePageMargins();
      return new TwipSize(pageSize.getWidth() - (margins.getLeft() + margins.getRight()), pageSize.getHeight() - (margins.getTop() + margins.getBottom()));
   }

   public FormulaUtil getRecordSearchFormula() {
      return this.recordSearchFormula;
   }

   public FormulaUtil getGroupSearchFormula() {
      return this.groupSearchFormula;
   }

   public Locale getLocale() {
      return this.locale;
   }

   public CaseSensitivity getCaseSensitivity() {
      return this.caseSensitivity;
   }

   /**
    * Only a change of value touches the collator. SENSITIVE sets ICU strength 2 (tertiary), which
    * tells case apart; INSENSITIVE sets strength 1 (secondary), which ignores case but still tells
    * accents apart.
    */
   void setCaseSensitivity(CaseSensitivity newCaseSensitivity) {
      if (this.caseSensitivity != newCaseSensitivity) {
         this.caseSensitivity = newCaseSensitivity;
         if (this.caseSensitivity == CaseSensitivity.SENSITIVE) {
            this.collator.setStrength(2);
         } else {
            this.collator.setStrength(1);
         }

      }
   }

   /**
    * Returns the shared collator itself, so a caller sees strength changes made later through
    * setCaseSensitivity.
    */
   public Comparator getCollator() {
      return this.collator;
   }

   /**
    * Reads the option, not the caseSensitivity field; attachDataInterface and readFrom copy the
    * option across with setCaseSensitivity.
    */
   boolean isCaseSensitive() {
      return this.reportOptions.isCaseSensitive();
   }

   private void setDisabledOption(boolean value) {
      Assertions.check(false);
      this.reportOptions.setDisabledOption(value);
   }

   boolean getReportOptionFlag() {
      return this.reportOptions.getReportOptionFlag();
   }

   private void setReportOptionFlag(boolean value) {
      this.reportOptions.setReportOptionFlag(value);
   }

   public ReportOptions getReportOptions() {
      return this.reportOptions;
   }

   public boolean getDataSaveFlag() {
      return this.dataSaveFlag;
   }

   /**
    * Clears the printable-width cache so the next getPrintableWidth sees the new margins, and
    * marks the owner modified.
    */
   void setPageMargins(Margins margins) {
      this.cachedPrintableWidth = -1;
      this.pageMargins = margins;
      this.getOwner().setModified(true);
   }

   /**
    * Valid stored margins are used as they are. Otherwise the printer's margins, adjusted by 360
    * through adjustedBy, are merged with the stored margins; if the printer gives no margins, a
    * warning is logged and Margins.DEFAULT is used.
    */
   public Margins getEffectivePageMargins() {
      if (this.pageMargins.isValid()) {
         return this.pageMargins;
      } else {
         Margins printerMargins = this.getPrinter().getPrinterMargins();
         if (printerMargins == null) {
            log.warn("Cannot calculate printer margins. Using default margins.");
            Assertions.check(false);
            printerMargins = Margins.DEFAULT;
         }

         return printerMargins.adjustedBy(360).mergedWith(this.pageMargins);
      }
   }

   /**
    * Gives the printer's margins adjusted the same way as in getEffectivePageMargins, but ignores
    * the stored margins; missing printer margins fall back to Margins.DEFAULT with a warning.
    */
   public Margins getPrinterPageMargins() {
      Margins printerMargins = this.getPrinter().getPrinterMargins();
      if (printerMargins == null) {
         log.warn("Cannot calculate printer margins. Using default margins.");
         Assertions.check(false);
         printerMargins = Margins.DEFAULT;
      }

      // Uses getPrinter(), so a subreport reads the printer of the main document.
      return printerMargins.adjustedBy(360);
   }

   /**
    * Enabling requires valid stored margins, because recalculateMarginsFor rescales them from
    * their left/right and top/bottom split.
    */
   void setMarginsAutoUpdate(boolean autoUpdate) {
      Assertions.checkWithMessage(!autoUpdate || this.pageMargins.isValid(), "Failed Assert: !autoUpdate ||pageMargins.isValid ()");
      this.marginsAutoUpdate = autoUpdate;
   }

   public PrintingDirection getPrintingDirection() {
      return this.printingDirection;
   }

   void setPrintingDirection(PrintingDirection direction) {
      this.printingDirection = direction;
   }

   public PaperOrientation getPaperOrientation() {
      return this.paperOrientation;
   }

   void setPaperOrientation(PaperOrientation orientation) {
      this.paperOrientation = orientation;
   }

   public boolean hasExportOptions() {
      return this.hasExportOptions;
   }

   void setHasExportOptions(boolean value) {
      this.hasExportOptions = value;
   }

   public int getSubreportCount() {
      return this.subreports.size();
   }

   public Subreport getSubreport(int index) {
      return (Subreport)this.subreports.get(index);
   }

   /**
    * Returns the first subreport whose name equals name, ignoring case, or null; name itself must
    * not be null, because equalsIgnoreCase is called on it.
    */
   public Subreport findSubreport(String name) {
      Iterator iterator = this.subreports.iterator();

      Subreport subreport;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         subreport = (Subreport)iterator.next();
      } while(!name.equalsIgnoreCase(subreport.getName()));

      return subreport;
   }

   public int getSubreportLinkCount() {
      return this.subreportLinks.size();
   }

   public PrintingEnvironment getPrintingEnvironment() {
      return this.printingEnvironment;
   }

   void setPrintingEnvironment(PrintingEnvironment environment) {
      this.printingEnvironment = environment;
   }

   /**
    * Applies the current option flag to the three selection formulas and to every formula field of
    * the field manager; the search formulas are not touched.
    */
   private void updateFormulaFlags() {
      boolean optionFlag = this.getOptionFlag();
      this.updateFormulaFlag(this.recordSelectionFormula, optionFlag);
      this.updateFormulaFlag(this.groupSelectionFormula, optionFlag);
      this.updateFormulaFlag(this.viewTimeRecordSelectionFormula, optionFlag);
      Iterator iterator = this.fieldManager.formulaFields.iterator();

      while(iterator.hasNext()) {
         FormulaUtil formula = (FormulaUtil)iterator.next();
         this.updateFormulaFlag(formula, optionFlag);
      }

   }

   /**
    * With the flag set, a normal formula becomes postponed; with it clear, a postponed formula
    * returns to normal. Any other state is left unchanged.
    */
   private void updateFormulaFlag(FormulaUtil formula, boolean optionFlag) {
      if (optionFlag) {
         if (formula.getState() == FormulaInfo.EvaluationMode.normal) {
            formula.setState(FormulaInfo.EvaluationMode.postponed);
         }
      } else if (formula.getState() == FormulaInfo.EvaluationMode.postponed) {
         formula.setState(FormulaInfo.EvaluationMode.normal);
      }

   }

   /**
    * Compiles with the default context and with errors ignored; a FormulaException that still
    * escapes is only logged.
    */
   private void compileFormulasSilently() {
      try {
         this.evaluateFormulas(DefaultFormulaContext.INSTANCE, true);
      } catch (FormulaException e) {
         log.error(e);
      }

   }

   /**
    * Compiles in a fixed order between beginFormulaEvaluation and endFormulaEvaluation. Early
    * formula fields come first and are compiled even when unused, always with errors ignored. Next
    * come the three selection formulas, compiled even when unused, and last the remaining formula
    * fields, compiled only when they are in the used set.
    */
   private void evaluateFormulas(FormulaContext context, boolean ignoreErrors) throws FormulaException {
      this.fieldManager.beginFormulaEvaluation();
      this.evaluateFormulaList(this.fieldManager.earlyFormulaFields.iterator(), context, true, true);
      this.evaluateFormula(this.recordSelectionFormula, context, true, ignoreErrors);
      this.evaluateFormula(this.groupSelectionFormula, context, true, ignoreErrors);
      this.evaluateFormula(this.viewTimeRecordSelectionFormula, context, true, ignoreErrors);
      this.evaluateFormulaList(this.fieldManager.formulaFields.iterator(), context, false, ignoreErrors);
      this.fieldManager.endFormulaEvaluation();
   }

   /**
    * Walks the fields and ignores any that are not formula fields; evaluateUnused and ignoreErrors
    * pass unchanged into the recursion over operands.
    */
   private void evaluateFormulaList(Iterator fields, FormulaContext context, boolean evaluateUnused, boolean ignoreErrors) throws FormulaException {
      while(fields.hasNext()) {
         FieldDefinition field = (FieldDefinition)fields.next();
         if (field instanceof FormulaField) {
            FormulaField formulaField = (FormulaField)field;
            // operands are compiled before the formula that uses them
            this.evaluateFormulaList(formulaField.getFormula().getOperandFields().iterator(), context, evaluateUnused, ignoreErrors);
            this.evaluateFormula(formulaField, context, evaluateUnused, ignoreErrors);
         }
      }

   }

   /**
    * Skips null formulas, formulas whose code is already valid and, unless evaluateUnused is set,
    * formulas not in the used set. A compile error is logged and rethrown only when ignoreErrors
    * is false; otherwise it is dropped.
    */
   private void evaluateFormula(FormulaField formulaField, FormulaContext context, boolean evaluateUnused, boolean ignoreErrors) throws FormulaException {
      if (formulaField != null && !formulaField.getFormula().hasValidCode() && (evaluateUnused || this.isFormulaUsed(formulaField))) {
         try {
            formulaField.compile(context);
         } catch (FormulaException e) {
            if (!ignoreErrors) {
               log.error(e);
               throw e;
            }
         }

      }
   }

   /**
    * Validates each validated field that is in the used set and not yet validated; unused fields
    * are left unvalidated.
    */
   private void checkFormulasForErrors() throws ReportStructureException {
      Iterator iterator = this.fieldManager.validatedFields.iterator();

      while(iterator.hasNext()) {
         ValidatedField field = (ValidatedField)iterator.next();
         if (this.isFormulaUsed(field) && !field.isValidated()) {
            field.validate();
         }
      }

   }

   /**
    * Resets the printing environment when one is present, then the operands of every object in
    * every section.
    */
   private void resetOperandState() {
      if (this.printingEnvironment != null) {
         this.printingEnvironment.reset();
      }

      int sectionCount = this.getSectionCount();

      for(int i = 0; i < sectionCount; ++i) {
         ObjectSource section = this.getSection(i);
         int objectCount = section.getObjectCount();

         for(int j = 0; j < objectCount; ++j) {
            section.getObject(j).resetOperands();
         }
      }

   }

   /**
    * Resets the state of each section in the flat section list.
    */
   private void resetSectionState() {
      Iterator iterator = this.allSections.iterator();

      while(iterator.hasNext()) {
         ObjectSource section = (ObjectSource)iterator.next();
         section.resetState();
      }

   }

   /**
    * Builds the used-formula set if it is empty, and tells the field manager when it does.
    */
   public void ensureFormulaSet() {
      this.buildFormulaSet(true);
   }

   /**
    * Builds only while the set is empty, so clearFormulaSet must run first to force a fresh build.
    * When the collection finds no fields, the set stays empty and is collected again on the next
    * call.
    */
   private void buildFormulaSet(boolean notifyFieldManager) {
      if (this.formulaSet.isEmpty()) {
         HashSet usedFields = new HashSet();
         this.collectFormulas(usedFields);
         this.formulaSet = usedFields;
         if (notifyFieldManager) {
            this.fieldManager.onFormulaSetBuilt();
         }

      }
   }

   public void clearFormulaSet() {
      this.formulaSet.clear();
   }

   /**
    * Builds the set lazily, with notification, before testing membership.
    */
   public boolean isFormulaUsed(FieldDefinition field) {
      this.ensureFormulaSet();
      return this.formulaSet.contains(field);
   }

   public void collectFormulas(Set fields) {
      this.collectFormulasWith(fields, new DependencyOptions());
   }

   /**
    * Adds to fields the dependencies of the three selection formulas, of the record and group sort
    * fields, of every area pair, and of field entries whose origin is REPORT. Search formulas and
    * entries of other origins are left out.
    */
   public void collectFormulasWith(Set fields, DependencyOptions options) {
      FieldDefinition.collectDependencies(this.recordSelectionFormula, fields, options);
      FieldDefinition.collectDependencies(this.groupSelectionFormula, fields, options);
      FieldDefinition.collectDependencies(this.viewTimeRecordSelectionFormula, fields, options);
      int recordSortCount = this.recordSortFields.size();

      for(int i = 0; i < recordSortCount; ++i) {
         ((SortField)this.recordSortFields.get(i)).collectDependencies(fields, options);
      }

      int groupSortCount = this.groupSortFields.size();

      for(int i = 0; i < groupSortCount; ++i) {
         ((SortField)this.groupSortFields.get(i)).collectDependencies(fields, options);
      }

      int pairCount = this.areaSectionPairs.size();

      for(int i = 0; i < pairCount; ++i) {
         ((AreaPair)this.areaSectionPairs.get(i)).collectDependencies(fields, options);
      }

      int fieldCount = this.fieldManager.getFieldDefinitionCount();

      for(int i = 0; i < fieldCount; ++i) {
         FieldEntry entry = this.fieldManager.getFieldDefinition(i);
         if (entry.getOrigin() == FieldOrigin.REPORT) {
            entry.collectDependencies(fields, options);
         }
      }

   }

   /**
    * Returns the formula fields among fields in evaluation order: all BEFORE_READING ones, then
    * WHILE_READING, then WHILE_PRINTING, and within a phase an operand of that phase comes before
    * the formula that uses it. Non-formula fields are dropped, and a null collection is rejected
    * with NullPointerException.
    */
   public Collection collectFields(Collection fields) {
      if (fields == null) {
         throw new NullPointerException("A set of fields must be given.");
      } else {
         OrderedSet result = new OrderedSet();
         this.addFieldsOfType(fields, EvaluationTime.BEFORE_READING, result);
         this.addFieldsOfType(fields, EvaluationTime.WHILE_READING, result);
         this.addFieldsOfType(fields, EvaluationTime.WHILE_PRINTING, result);
         return result;
      }
   }

   /**
    * Same walk, limited to one phase; both arguments must be non-null.
    */
   public Collection collectFields(Collection fields, EvaluationTime evaluationTime) {
      if (fields == null) {
         throw new NullPointerException("A set of fields must be given.");
      } else if (evaluationTime == null) {
         throw new NullPointerException("An evaluation type must be given.");
      } else {
         OrderedSet result = new OrderedSet();
         this.addFieldsOfType(fields, evaluationTime, result);
         return result;
      }
   }

   private void addFieldsOfType(Collection fields, EvaluationTime evaluationTime, Set result) {
      Iterator iterator = fields.iterator();

      while(iterator.hasNext()) {
         FieldDefinition field = (FieldDefinition)iterator.next();
         if (field instanceof FormulaUtil) {
            this.addFormulaOfType((FormulaUtil)field, evaluationTime, result);
         }
      }

   }

   /**
    * Depth first: operand formulas are visited before the formula itself is tested, so an operand
    * with the same evaluation time is added first. Operands with another time are traversed but
    * not added, and a formula already in the result is not visited again.
    */
   private void addFormulaOfType(FormulaUtil formula, EvaluationTime evaluationTime, Set result) {
      if (!result.contains(formula)) {
         Iterator iterator = formula.getFormula().getOperandFields().iterator();

         while(iterator.hasNext()) {
            FieldDefinition operand = (FieldDefinition)iterator.next();
            if (operand instanceof FormulaUtil) {
               this.addFormulaOfType((FormulaUtil)operand, evaluationTime, result);
            }
         }

         if (formula.getEvaluationTime() == evaluationTime) {
            result.add(formula);
         }

      }
   }

   /**
    * Gathers the variables of formulas in the used set as it stands, without building it, then
    * adds the shared variables of each direct subreport and registers all of them with the owner's
    * variable registry. If the set is empty at this point, only subreport variables are
    * registered.
    */
   void collectReferencedVariables() {
      Set variables = new HashSet();
      Iterator iterator = this.formulaSet.iterator();

      while(iterator.hasNext()) {
         FieldDefinition field = (FieldDefinition)iterator.next();
         if (field instanceof FormulaUtil) {
            variables.addAll(((FormulaUtil)field).getFormula().getVariables());
         }
      }

      int subreportCount = this.getSubreportCount();

      for(int i = 0; i < subreportCount; ++i) {
         this.getSubreport(i).getReportDefinition().collectSharedVariables(variables);
      }

      this.owner.getVariableRegistry().registerVariables(variables);
   }

   /**
    * Builds this subreport's used set without notifying its field manager, then adds only the
    * shared variables of its formulas.
    */
   private void collectSharedVariables(Set variables) {
      this.buildFormulaSet(false);
      Iterator iterator = this.formulaSet.iterator();

      while(iterator.hasNext()) {
         FieldDefinition field = (FieldDefinition)iterator.next();
         if (field instanceof FormulaUtil) {
            variables.addAll(((FormulaUtil)field).getFormula().getSharedVariables());
         }
      }

   }

   /**
    * Writes the main record field by field in the order readFrom reads it back. After it come the
    * printer, field manager, sorting mode, selection formulas, sort fields, area pairs, definition
    * options, alerts and report options, then a closing record. The counts stored in the main
    * record decide how many later items readFrom reads, so those values and the loops below must
    * agree.
    */
   void write(ITslvOutputRecordArchive writer) throws SaveLoadException, ArchiveException {
      writer.writeRecordHeader(102, 1792, 4);
      writer.storeInt16s(this.printingDirection.getValue());
      // readFrom reads this value and discards it.
      writer.storeInt16s(0);
      writer.storeInt16s(this.paperOrientation.getValue());
      this.pageMargins.save(writer);
      boolean hasSubreportLinks = this.getSubreportLinkCount() > 0;
      writer.storeBoolean(hasSubreportLinks);
      writer.storeBoolean(this.printer != null);
      int hasRecordSelectionFormula = this.recordSelectionFormula != null ? 1 : 0;
      // The stored record selection is a merge of the record and view-time selection formulas,
      // built into a fresh formula; the document's own record selection formula is left unchanged.
      FormulaUtil mergedSelection = this.recordSelectionFormula != null ? new FormulaUtil(this.fieldManager, "", FormulaField.Kind.RECORD_SELECTION) : null;
      this.mergeRecordSelection(mergedSelection);
      boolean hasMergedSelection = mergedSelection != null;
      writer.storeBoolean(hasMergedSelection);
      boolean hasGroupSelection = this.groupSelectionFormula != null;
      writer.storeBoolean(hasGroupSelection);
      // Both search flags are written as false, so search formulas are not stored; readFrom gives
      // a loaded report empty ones.
      boolean hasRecordSearch = false;
      boolean hasGroupSearch = false;
      writer.storeBoolean(hasRecordSearch);
      writer.storeBoolean(hasGroupSearch);
      writer.storeBoolean(this.reportDefinitionOptions != null);
      writer.storeBoolean(this.hasRecordSelection);
      writer.storeBoolean(this.saveDataFlag);
      int recordSortCount = this.recordSortFields.size();
      int groupSortCount = this.groupSortFields.size();
      int pairCount = this.areaSectionPairs.size();
      // This zero, and the true flag, reserved boolean and reserved byte below, are read back and
      // discarded by readFrom.
      int reservedCount = 0;
      writer.storeInt32(recordSortCount);
      writer.storeInt32(groupSortCount);
      writer.storeInt32(pairCount);
      writer.storeInt32(reservedCount);
      writer.storeBoolean(this.hasSavedData);
      writer.storeBoolean(this.dataSaveFlag);
      int burstingIndexCount = this.unusedList.size();
      writer.storeInt32(burstingIndexCount);
      writer.storeBoolean(true);
      boolean reservedFlag = false;
      int reservedByte = 1;
      writer.storeBoolean(reservedFlag);
      writer.storeInt8s(reservedByte);
      writer.storeBoolean(this.archivedOptionFlag);
      int alertCount = this.reportAlerts.size();
      writer.storeInt32(alertCount);
      writer.storeBoolean(this.groupTreeFlag);
      writer.storeInt32(this.pageZoomFactor);
      writer.storeBoolean(this.isXmlType);
      writer.storeBoolean(this.isXmlExport);
      this.reportInfo.save(writer);
      writer.storeInt16s(this.reportTemplate.getValue());
      writer.storeString(this.reportVersion);
      writer.storeBoolean(this.hasExportOptions);
      writer.storeBoolean(this.marginsAutoUpdate);
      PrintingEnvironment.save(writer, this.printingEnvironment);
      writer.storeBoolean(this.legacyVersionFlag);
      writer.endRecord();
      Assertions.check(false);
      // The override printer, when set, is saved in place of the report printer.
      Printer savedPrinter = this.printerOverride != null ? this.printerOverride : this.printer;
      if (savedPrinter != null) {
         savedPrinter.save(writer);
      }

      if (hasSubreportLinks) {
         Assertions.check(false);
      }

      // Field manager and sorting mode come before the formulas, matching readFrom, which reads
      // formulas against the loaded field manager.
      this.fieldManager.save(writer, this);
      this.sortingMode.save(writer);
      if (hasMergedSelection) {
         mergedSelection.writeTo(writer);
      }

      if (hasGroupSelection) {
         this.groupSelectionFormula.writeTo(writer);
      }

      if (hasRecordSearch) {
         this.recordSearchFormula.writeTo(writer);
      }

      if (hasGroupSearch) {
         this.groupSearchFormula.writeTo(writer);
      }

      int i;
      for(i = 0; i < recordSortCount; ++i) {
         ((SortField)this.recordSortFields.get(i)).save(writer, this);
      }

      for(i = 0; i < groupSortCount; ++i) {
         ((SortField)this.groupSortFields.get(i)).save(writer, this);
      }

      for(i = 0; i < pairCount; ++i) {
         ((AreaPair)this.areaSectionPairs.get(i)).save(writer, this);
      }

      if (this.reportDefinitionOptions != null) {
         this.reportDefinitionOptions.save(writer, this);
      }

      for(i = 0; i < burstingIndexCount; ++i) {
         Assertions.checkWithMessage(false, "We are not handling bursting indexes in the Java engine");
      }

      for(i = 0; i < alertCount; ++i) {
         ((ReportAlert)this.reportAlerts.get(i)).save(writer, this);
      }

      this.reportOptions.save(writer);
      writer.writeRecordHeader(103, 1792, 0);
      writer.endRecord();
   }

   /**
    * Creates a definition for owner, reads it, and closes the data interface's loader once reading
    * is finished.
    */
   static ReportDocument load(ITslvInputRecordArchive reader, Document owner) throws SaveLoadException, ArchiveException {
      ReportDocument document = new ReportDocument(owner);
      document.readFrom(reader);
      if (document.dataInterface != null) {
         document.dataInterface.closeLoader();
      }

      return document;
   }

   /**
    * Reads the main record; its leading fields are always read, while each later field is read
    * only while bytes remain in the record. skipRestOfRecord then passes over any trailing data.
    * The items after the record come in write's order, with counts taken from the record. It must
    * run on a fresh instance, because the assertions require printer, font manager, field manager
    * and formulas to be unset.
    */
   void readFrom(ITslvInputRecordArchive reader) throws SaveLoadException, ArchiveException {
      reader.loadRecord(102, 1792, 101);
      this.printingDirection = PrintingDirection.fromValue(reader.loadInt16s());
      // Read and discarded, matching the value write stores here.
      reader.loadInt16s();
      this.paperOrientation = PaperOrientation.fromValue(reader.loadInt16s());
      this.pageMargins = Margins.load(reader);
      // The subreport-link flag is read and not kept.
      reader.loadBoolean();
      boolean hasPrinter = reader.loadBoolean();
      boolean hasRecordSelectionFormula = reader.loadBoolean();
      boolean hasGroupSelectionFormula = reader.loadBoolean();
      boolean hasRecordSearchFormula = reader.loadBoolean();
      boolean hasGroupSearchFormula = reader.loadBoolean();
      boolean hasDefinitionOptions = reader.loadBoolean();
      boolean recordSelectionState = reader.loadBoolean();
      this.saveDataFlag = reader.loadBoolean();
      int recordSortCount = reader.loadInt32();
      int groupSortCount = reader.loadInt32();
      int pairCount = reader.loadInt32();
      // Reserved count, read and discarded.
      reader.loadInt32();
      // A record that ends here leaves hasSavedData and every later field at its initial value.
      if (reader.getNBytesLeftInRecord() > 0) {
         this.hasSavedData = reader.loadBoolean();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.dataSaveFlag = reader.loadBoolean();
      }

      int burstingIndexCount = 0;
      if (reader.getNBytesLeftInRecord() > 0) {
         burstingIndexCount = reader.loadInt32();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         reader.loadBoolean();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         reader.loadBoolean();
         reader.loadInt8s();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.archivedOptionFlag = reader.loadBoolean();
      }

      int alertCount = 0;
      if (reader.getNBytesLeftInRecord() > 0) {
         alertCount = reader.loadInt32();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.groupTreeFlag = reader.loadBoolean();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.pageZoomFactor = reader.loadInt32();
      }

      // These three values are read together, as write stores them.
      if (reader.getNBytesLeftInRecord() > 0) {
         this.isXmlType = reader.loadBoolean();
         this.isXmlExport = reader.loadBoolean();
         this.reportInfo.load(reader);
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.reportTemplate = ReportTemplate.fromValue(reader.loadInt16s());
         this.reportVersion = reader.loadString();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.hasExportOptions = reader.loadBoolean();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.marginsAutoUpdate = reader.loadBoolean();
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.printingEnvironment = PrintingEnvironment.load(reader, this, null);
      }

      if (reader.getNBytesLeftInRecord() > 0) {
         this.legacyVersionFlag = reader.loadBoolean();
      }

      reader.skipRestOfRecord();
      this.owner.setReportDefinition(this);
      // Archives older than version 9.0 are marked legacy whatever flag they stored.
      if (this.owner.getVersion().compareTo(new Version(9, 0)) < 0) {
         this.legacyVersionFlag = true;
      }

      if (log.isDebugEnabled()) {
         log.debug("Loading data interface.");
      }

      this.dataInterface = DataInterface.load(this, reader, this.owner.getDatabaseContext());
      Assertions.check(this.printer == null);
      // The printer is read whenever one was stored, which keeps the archive position right, but a
      // subreport drops it below and uses the main document's printer.
      if (hasPrinter) {
         this.printer = Printer.load(reader);
      }

      Assertions.check(this.fontManager == null);
      if (this.owner.isMainDocument()) {
         this.fontManager = new FontManager();
      }

      if (!this.owner.isMainDocument()) {
         this.printer = null;
      }

      if (log.isDebugEnabled()) {
         log.debug("Loading field manager.");
      }

      Assertions.check(this.fieldManager == null);
      this.fieldManager = FieldManager.load(reader, this);
      this.sortingMode = SortingMode.load(reader);
      if (log.isDebugEnabled()) {
         log.debug("Loading recordSelectionFormula, groupSelectionFormula, recordSearchFormula and groupSearchFormula.");
      }

      Assertions.check(this.recordSelectionFormula == null);
      // A null or empty text is cleared through clearIfEmpty.
      if (hasRecordSelectionFormula) {
         this.recordSelectionFormula = FormulaUtil.readFormula(reader, this.fieldManager);
         String text = this.recordSelectionFormula.getText();
         if (text == null || text.length() == 0) {
            this.recordSelectionFormula.clearIfEmpty();
         }
      }

      Assertions.check(this.groupSelectionFormula == null);
      if (hasGroupSelectionFormula) {
         this.groupSelectionFormula = FormulaUtil.readFormula(reader, this.fieldManager);
         if (this.groupSelectionFormula.getText().length() == 0) {
            this.groupSelectionFormula.clearIfEmpty();
         }
      }

      Assertions.check(this.recordSearchFormula == null);
      // A stored search formula is read only to move past it and is discarded; an empty search
      // formula is created in its place in both cases.
      if (hasRecordSearchFormula) {
         FormulaUtil.readFormula(reader, this.fieldManager);
      }

      this.recordSearchFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.RECORD_SEARCH);
      Assertions.check(this.groupSearchFormula == null);
      if (hasGroupSearchFormula) {
         FormulaUtil.readFormula(reader, this.fieldManager);
      }

      this.groupSearchFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.GROUP_SEARCH);
      if (log.isDebugEnabled()) {
         log.debug("Loading recordSortFields and groupSortFields.");
      }

      int i;
      SortField sortField;
      for(i = 0; i < recordSortCount; ++i) {
         sortField = SortField.load(reader, this);
         sortField.attach(this);
         this.recordSortFields.add(sortField);
      }

      for(i = 0; i < groupSortCount; ++i) {
         sortField = SortField.load(reader, this);
         sortField.attach(this);
         this.groupSortFields.add(sortField);
      }

      if (log.isDebugEnabled()) {
         log.debug("Loading areas, sections, and objects.");
      }

      // Area pairs are read in stored order; initializeSections then builds the flat section list
      // from them, prepares fields and lets each object and section finish loading.
      for(i = 0; i < pairCount; ++i) {
         AreaPair pair = AreaPair.load(reader, this);
         this.areaSectionPairs.add(pair);
      }

      this.initializeSections();
      Assertions.check(this.reportDefinitionOptions == null);
      if (hasDefinitionOptions) {
         this.reportDefinitionOptions = ReportExtensions.Options.load(reader, this);
      }

      for(i = 0; i < burstingIndexCount; ++i) {
      }

      if (log.isDebugEnabled()) {
         log.debug("Loading report alerts.");
      }

      for(i = 0; i < alertCount; ++i) {
         ReportAlert alert = ReportAlert.load(reader, this);
         alert.attach(this);
         this.reportAlerts.add(alert);
      }

      this.reportOptions.load(reader);
      // Must run after the report options are loaded, so selection state matches the stored
      // option.
      this.updateRecordSelectionState(recordSelectionState);
      // Collator strength follows the loaded case-sensitivity option.
      if (this.isCaseSensitive()) {
         this.setCaseSensitivity(CaseSensitivity.SENSITIVE);
      } else {
         this.setCaseSensitivity(CaseSensitivity.INSENSITIVE);
      }

      int linkCount = this.getSubreportLinkCount();

      for(i = 0; i < linkCount; ++i) {
         Assertions.check(false);
      }

      // write merges the view-time selection into the stored record selection, so after loading it
      // starts empty.
      this.viewTimeRecordSelectionFormula = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.VIEW_TIME_RECORD_SELECTION);
      // Reads the closing record and, once all objects exist, lets each section finish its
      // formatting and layout.
      reader.loadRecord(103, 1792, 101);
      reader.skipRestOfRecord();
      this.finishSectionLoad();
   }

   /**
    * Points each subreport's link at that subreport's own document.
    */
   void attachSubreportLinks() {
      int subreportCount = this.getSubreportCount();

      for(int i = 0; i < subreportCount; ++i) {
         Subreport subreport = this.getSubreport(i);
         subreport.getLink().setDocument(subreport.getDocument());
      }

   }

   void onSaveComplete() {
   }

   /**
    * For each section in flat order, its formatting finishes loading first, then the section
    * itself, then its layout is updated.
    */
   void finishSectionLoad() {
      for(int i = 0; i < this.getSectionCount(); ++i) {
         ObjectSource section = this.getSection(i);
         section.getSectionFormatting().afterLoad();
         section.afterLoad();
         section.updateLayout();
      }

   }

   /**
    * Writes into result the record selection to store. When the view-time and record selections
    * are both non-empty, their texts are combined as (A) AND (B) and compiled; if that fails, the
    * record text A alone is used. With only a view-time selection, its text and syntax are copied.
    * With an empty view-time selection, the record selection is copied. A null result receives
    * nothing.
    */
   void mergeRecordSelection(FormulaUtil result) {
      String viewTimeText = this.viewTimeRecordSelectionFormula.getFormulaText();
      if (!FormulaUtil.isEmptyFormula(this.viewTimeRecordSelectionFormula) && viewTimeText != null && viewTimeText.length() != 0) {
         String viewTimeSelection = this.viewTimeRecordSelectionFormula.getFormulaText();
         String recordSelection = this.recordSelectionFormula.getFormulaText();
         Assertions.checkWithMessage(this.recordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax && this.viewTimeRecordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax, "Failed Assert: recordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax && viewTimeRecordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax");
         if (recordSelection != null && recordSelection.length() != 0 && !FormulaUtil.isEmptyFormula(this.recordSelectionFormula)) {
            String combined = "(" + recordSelection + ") AND (" + viewTimeSelection + ")";
            FormulaUtil merged = new FormulaUtil(this.fieldManager, "", FormulaField.Kind.RECORD_SELECTION);
            merged.setFormulaText(combined, FormulaInfo.Syntax.crystalSyntax);

            try {
               merged.compile(DefaultFormulaContext.INSTANCE);
            } catch (FormulaException e) {
               Assertions.checkWithMessage(false, "Fall back to the old text");
               merged.setFormulaText(recordSelection, FormulaInfo.Syntax.crystalSyntax);
            }

            if (result != null) {
               result.setFormulaText(merged.getFormulaText(), FormulaInfo.Syntax.crystalSyntax);
            }
         } else {
            FormulaUtil viewTimeFormula = this.viewTimeRecordSelectionFormula;
            if (result != null) {
               result.setFormulaText(viewTimeFormula.getFormulaText(), viewTimeFormula.getSyntax());
            }
         }

      } else {
         FormulaUtil recordFormula = this.recordSelectionFormula;
         if (result != null && recordFormula != null) {
            result.setFormulaText(recordFormula.getFormulaText(), recordFormula.getSyntax());
         }
      }
   }

   public boolean isRecordSelectionSaved() {
      return this.reportOptions.isRecordSelectionSaved();
   }

   void setRecordSelectionSaved(boolean value) {
      this.reportOptions.setRecordSelectionSaved(value);
   }

   boolean getOptionFlag() {
      return this.reportOptions.getOptionFlag();
   }

   void setOptionFlag(boolean value) {
      this.reportOptions.setOptionFlag(value);
   }

   public ReportInfoTab getReportInfoTab() {
      return this.reportOptions.getReportInfoTab();
   }

   void setReportInfoTab(ReportInfoTab infoTab) {
      this.reportOptions.setReportInfoTab(infoTab);
   }

   private void updateRecordSelectionState(boolean recordSelectionState) {
      this.applyRecordSelectionState(recordSelectionState, true);
   }

   /**
    * hasRecordSelection becomes true only when the stored state is true and the options say record
    * selection is saved; when it is true, the option flag is cleared. A change marks the owner
    * modified only when notify is set and no structure change is in progress.
    */
   private void applyRecordSelectionState(boolean recordSelectionState, boolean notify) {
      boolean previous = this.hasRecordSelection;
      this.hasRecordSelection = false;
      if (recordSelectionState && this.isRecordSelectionSaved()) {
         this.hasRecordSelection = true;
      }

      if (this.hasRecordSelection && this.getOptionFlag()) {
         this.setOptionFlag(false);
      }

      int changed = previous != this.hasRecordSelection ? 1 : 0;
      if (notify && changed != 0 && !this.isStructureChanging()) {
         Assertions.checkWithMessage(false, "changed && !reportStructureIsChanging ()");
         this.getOwner().setModified(true);
      }

   }

   public void refreshCachedData() {
      this.fieldManager.refreshCachedData();
   }

   public boolean isReadOnly() {
      return false;
   }

   protected void setStructureChanging() {
      this.structureChanging = true;
   }

   /**
    * Ends a structural edit. It clears the changing flag, builds the used set, validates used
    * fields and compiles formulas without ignoring errors. A compile error is held rather than
    * thrown at once, so the operand reset, the used-set rebuild and the flag updates still run.
    * With checkOnly, the held error is thrown at that point; otherwise the field manager is told
    * of the change and, for a main document, an invalid printer is replaced before the error is
    * thrown.
    */
   protected void endChangingReportStructure(boolean checkOnly) throws ReportStructureException {
      this.structureChanging = false;
      this.buildFormulaSet(false);
      this.checkFormulasForErrors();
      ReportStructureException formulaError = null;

      try {
         this.evaluateFormulas(DefaultFormulaContext.INSTANCE, false);
      } catch (FormulaException e) {
         formulaError = new ReportStructureException(e);
      }

      this.resetOperandState();
      // Clearing first is required, because buildFormulaSet does nothing while the set holds
      // entries.
      this.clearFormulaSet();
      this.buildFormulaSet(false);
      this.updateFormulaFlags();
      if (checkOnly) {
         if (formulaError != null) {
            throw formulaError;
         }
      } else {
         this.fieldManager.afterStructureChange();
         // An invalid default printer is replaced by Printer.getUnPrinter, and any other invalid
         // printer by the default printer.
         if (this.owner.isMainDocument() && !this.printer.isValid()) {
            Object unused = null;
            if (this.printer.isDefaultPrinter()) {
               log.error("Default printer was not valid, switching to 'GetUnPrinter'.");
               this.printer = Printer.getUnPrinter();
            } else {
               log.error("Report printer was not valid, switching to default printer.");
               this.printer = Printer.getDefaultPrinter();
            }
         }

         if (formulaError != null) {
            throw formulaError;
         }
      }

   }

   /**
    * Main documents only. The printable-width cache is reset in every case; passing the current
    * printer changes nothing else. Otherwise margins are rescaled when auto update is on, and the
    * owner is marked modified.
    */
   private void changePrinter(Printer newPrinter, boolean notify) {
      this.cachedPrintableWidth = -1;
      Assertions.checkWithMessage(this.owner.isMainDocument(), "Failed Assert: document.isMainDocument ()");
      Assertions.check(newPrinter != null);
      if (newPrinter == this.printer) {
         Assertions.check(false);
      } else {
         Printer oldPrinter = this.printer;
         this.printer = newPrinter;
         if (this.marginsAutoUpdate) {
            this.setPageMargins(recalculateMarginsFor(oldPrinter, newPrinter, this.pageMargins));
         }

         this.getOwner().setModified(true);
      }
   }

   /**
    * Keeps the old printable width and height on the new paper and splits the leftover space
    * between opposite margins in their old ratio. Example: old width 12240 with left 720 and right
    * 1440 gives printable 10080; on new width 11906 the space is 1826, left = 1826 * 720 / 2160 =
    * 608 by integer division, and right = 1218. If the new paper is smaller than the printable
    * size on an axis, a margin comes out negative and both margins of that axis come from the new
    * printer, or from Margins.DEFAULT when it gives none.
    */
   static Margins recalculateMarginsFor(Printer oldPrinter, Printer newPrinter, Margins oldMargins) {
      Assertions.checkWithMessage(oldMargins.isValid(), "Failed Assert: oldMargins.isValid ()");
      TwipSize oldSize = oldPrinter.getPaperSize();
      TwipSize newSize = newPrinter.getPaperSize();
      int printableWidth = oldSize.getWidth() - (oldMargins.getLeft() + oldMargins.getRight());
      int printableHeight = oldSize.getHeight() - (oldMargins.getTop() + oldMargins.getBottom());
      int horizontalSpace = newSize.getWidth() - printableWidth;
      int verticalSpace = newSize.getHeight() - printableHeight;
      // keep the old ratio between opposite margins
      int left = horizontalSpace * oldMargins.getLeft() / (oldMargins.getLeft() + oldMargins.getRight());
      int right = horizontalSpace - left;
      int top = verticalSpace * oldMargins.getTop() / (oldMargins.getTop() + oldMargins.getBottom());
      int bottom = verticalSpace - top;
      Margins printerMargins = newPrinter.getPrinterMargins();
      if (printerMargins == null) {
         printerMargins = Margins.DEFAULT;
      }

      if (left < 0 || right < 0) {
         left = printerMargins.getLeft();
         right = printerMargins.getRight();
      }

      if (top < 0 || bottom < 0) {
         top = printerMargins.getTop();
         bottom = printerMargins.getBottom();
      }

      return new Margins(left, right, top, bottom);
   }

   boolean isStructureChanging() {
      return this.structureChanging;
   }

   /**
    * Builds the flat section list and has the field manager prepare its fields. Then each object
    * gets its afterLoad call before its section's afterObjectsLoaded.
    */
   private void initializeSections() {
      this.buildSectionList();
      Assertions.check(this.fieldManager != null);
      this.fieldManager.prepareFields();
      int sectionCount = this.getSectionCount();

      for(int i = 0; i < sectionCount; ++i) {
         ObjectSource section = this.getSection(i);
         int objectCount = section.getObjectCount();

         for(int j = 0; j < objectCount; ++j) {
            section.getObject(j).afterLoad();
         }

         section.afterObjectsLoaded();
      }

   }

   /**
    * Appends sections in print order without clearing first: report headers, page headers, group
    * headers from outermost to innermost, detail, group footers from innermost to outermost,
    * report footers, page footers. Both callers start from an empty list; a second call on a
    * filled list would add every section again.
    */
   private void buildSectionList() {
      AreaPair reportPair = this.getReportAreaPair();
      if (reportPair != null) {
         int headerCount = reportPair.getHeaderSectionCount();

         for(int i = 0; i < headerCount; ++i) {
            ObjectSource section = reportPair.getHeaderSection(i);
            this.allSections.add(section);
         }
      }

      AreaPair pagePair = this.getPageAreaPair();
      if (pagePair != null) {
         int headerCount = pagePair.getHeaderSectionCount();

         for(int i = 0; i < headerCount; ++i) {
            ObjectSource section = pagePair.getHeaderSection(i);
            this.allSections.add(section);
         }
      }

      int groupCount = this.getGroupAreaPairCount();

      for(int i = 0; i < groupCount; ++i) {
         AreaPair groupPair = this.getGroupAreaPair(i);
         int headerCount = groupPair.getHeaderSectionCount();

         for(int j = 0; j < headerCount; ++j) {
            ObjectSource section = groupPair.getHeaderSection(j);
            this.allSections.add(section);
         }
      }

      AreaPair detailPair = this.getDetailAreaPair();
      if (detailPair != null) {
         int headerCount = detailPair.getHeaderSectionCount();

         for(int i = 0; i < headerCount; ++i) {
            ObjectSource section = detailPair.getHeaderSection(i);
            this.allSections.add(section);
         }
      }

      if (groupCount > 0) {
         // group footers go from the innermost group outwards
         for(int i = groupCount - 1; i >= 0; --i) {
            AreaPair groupPair = this.getGroupAreaPair(i);
            int footerCount = groupPair.getFooterSectionCount();

            for(int j = 0; j < footerCount; ++j) {
               ObjectSource section = groupPair.getFooterSection(j);
               this.allSections.add(section);
            }

            if (i == 0) {
               break;
            }
         }
      }

      if (reportPair != null) {
         int footerCount = reportPair.getFooterSectionCount();

         for(int i = 0; i < footerCount; ++i) {
            ObjectSource section = reportPair.getFooterSection(i);
            this.allSections.add(section);
         }
      }

      if (pagePair != null) {
         int footerCount = pagePair.getFooterSectionCount();

         for(int i = 0; i < footerCount; ++i) {
            ObjectSource section = pagePair.getFooterSection(i);
            this.allSections.add(section);
         }

      }
   }

   protected boolean hasSaveDataOption() {
      return this.reportOptions.hasSaveDataOption();
   }

   /**
    * Only a main document acts: it sets the save-data option on itself and on each subdocument of
    * its owner, so on a subreport the call does nothing.
    */
   protected void setSaveDataFlag(boolean value) {
      if (this.owner.isMainDocument()) {
         this.reportOptions.setSaveDataOption(value);
         int subdocumentCount = this.owner.getSubdocumentCount();

         for(int i = 0; i < subdocumentCount; ++i) {
            this.owner.getSubdocument(i).getReportDefinition().reportOptions.setSaveDataOption(value);
         }

      }
   }

   /**
    * Gives the report a default name when it has none: the localized XMLTYPE_REPORT resource for
    * XML-type reports, otherwise FormattedReport. Then each area pair, its header area and any
    * footer area that has sections are prepared, followed by every section and its objects.
    */
   void prepareForSave() {
      String name = this.reportInfo.getName();
      if (name == null || name.length() == 0) {
         String defaultName;
         if (this.isXmlType) {
            defaultName = ReportDefinitionResources.loadString(this.getLocale(), "XMLTYPE_REPORT");
         } else {
            defaultName = "FormattedReport";
         }

         this.reportInfo.setName(defaultName);
      }

      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         pair.prepareForSave();
         pair.getHeaderArea().prepareForSave();
         Area footerArea = pair.getFooterArea();
         if (footerArea.getSectionCount() > 0) {
            footerArea.prepareForSave();
         }
      }

      int sectionCount = this.getSectionCount();

      for(int i = 0; i < sectionCount; ++i) {
         ObjectSource section = this.getSection(i);
         section.prepareForSave();
         int objectCount = section.getObjectCount();

         for(int j = 0; j < objectCount; ++j) {
            ReportObject object = section.getObject(j);
            TextFormat xmlInfo = object.getXmlInfo();
            String objectName = xmlInfo.getName();
            // Named objects have their names recorded in stringSet; unnamed ones get a default XML
            // name.
            if (objectName != null && objectName.length() != 0) {
               this.addStringToSet(objectName);
            } else {
               object.assignDefaultXmlName();
            }

            boolean binaryContent = false;
            // Cross tabs, charts, maps, OLAP grids, subreports and field objects showing a blob
            // field are marked as binary content; the mark is set here but not cleared here.
            if (!object.isCrossTab() && !object.isChart() && !object.isMap() && !object.isOlapGrid() && !object.isSubreport()) {
               if (object.isFieldObject() && ((FieldObject)object).getField().isBlobField()) {
                  binaryContent = true;
               }
            } else {
               binaryContent = true;
            }

            if (binaryContent) {
               xmlInfo.setBinaryContent(true);
            }
         }
      }

   }

   /**
    * Undoes what prepareForSave recorded. It empties stringSet and resets the XML info of the
    * report, area pairs, areas, sections and objects, skipping footer areas without sections as
    * prepareForSave does.
    */
   void clearCachedState() {
      this.stringSet.clear();
      if (this.reportInfo != null) {
         this.reportInfo.reset();
      }

      int pairCount = this.getAreaSectionPairCount();

      for(int i = 0; i < pairCount; ++i) {
         AreaPair pair = this.getAreaSectionPair(i);
         pair.getXmlInfo().reset();
         pair.getHeaderArea().getXmlInfo().reset();
         Area footerArea = pair.getFooterArea();
         if (footerArea.getSectionCount() > 0) {
            footerArea.getXmlInfo().reset();
         }
      }

      int sectionCount = this.getSectionCount();

      for(int i = 0; i < sectionCount; ++i) {
         ObjectSource section = this.getSection(i);
         section.getXmlInfo().reset();
         int objectCount = section.getObjectCount();

         for(int j = 0; j < objectCount; ++j) {
            section.getObject(j).getXmlInfo().reset();
         }
      }

   }

   String localizeText(String text) {
      return this.localizeTextWith(text, true);
   }

   /**
    * Returns text unchanged; flag has no effect.
    */
   String localizeTextWith(String text, boolean flag) {
      return text;
   }

   boolean addStringToSet(String text) {
      return this.stringSet.add(text);
   }

   boolean isXmlType() {
      return this.isXmlType;
   }

   public SortingMode getSortingMode() {
      return this.sortingMode;
   }

   /**
    * Fills sectionIndex with the section's position in the flat list. An object whose section is
    * not in this report gets objectIndex -1 and the method returns false; otherwise the section
    * locates the object.
    */
   boolean getElementLocation(ReportObject object, ObjectLocation location) {
      ObjectSource section = object.getSection();
      location.sectionIndex = this.allSections.indexOf(section);
      if (location.sectionIndex != -1) {
         return section.locateObject(object, location);
      } else {
         location.objectIndex = -1;
         return false;
      }
   }

   /**
    * A negative objectIndex gives null without asking the section.
    */
   public ReportObject getElementAt(ObjectLocation location) {
      ObjectSource section = this.getSection(location.sectionIndex);
      return section != null && location.objectIndex >= 0 ? section.getObjectAt(location) : null;
   }

   void addSubreport(Subreport subreport) {
      this.subreports.add(subreport);
   }

   void removeSubreport(Subreport subreport) {
      this.subreports.remove(subreport);
   }

   boolean hasFieldFormulas() {
      return this.fieldManager.hasFormulas();
   }

   /**
    * True as soon as any section in the flat list reports a modification.
    */
   boolean anySectionModified() {
      for(int i = 0; i < this.getSectionCount(); ++i) {
         if (this.getSection(i).isModified()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Rejects null and any alert whose name matches an existing one, ignoring case; an accepted
    * alert is attached to this report.
    */
   boolean addReportAlert(ReportAlert alert) {
      if (alert == null) {
         return false;
      } else if (this.findReportAlert(alert.getName()) != null) {
         return false;
      } else {
         this.reportAlerts.add(alert);
         alert.attach(this);
         return true;
      }
   }

   /**
    * Only an alert held by this report is detached and removed.
    */
   void removeReportAlert(ReportAlert alert) {
      if (alert != null && this.reportAlerts.contains(alert)) {
         alert.detach(this);
         this.reportAlerts.remove(alert);
      }
   }

   /**
    * Returns the first alert whose name matches, ignoring case, or null; name must not be null,
    * because equalsIgnoreCase is called on it.
    */
   public ReportAlert findReportAlert(String name) {
      Iterator iterator = this.reportAlerts.iterator();

      ReportAlert alert;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         alert = (ReportAlert)iterator.next();
      } while(!name.equalsIgnoreCase(alert.getName()));

      return alert;
   }

   /**
    * With includeSubreports, adds each subreport's count, which includes that subreport's own
    * subreports, so nested alerts are counted at every depth.
    */
   public int getReportAlertCount(boolean includeSubreports) {
      int count = this.reportAlerts.size();
      if (includeSubreports) {
         int subreportCount = this.getSubreportCount();

         for(int i = 0; i < subreportCount; ++i) {
            count += this.getSubreport(i).getReportDefinition().getReportAlertCount(includeSubreports);
         }

         return count;
      } else {
         return count;
      }
   }

   /**
    * Indexes this report's alerts first, then each subreport's alerts in turn, depth first.
    * Example: with two own alerts and a first subreport holding three, index 4 leaves remaining 2,
    * which is below 3, so that subreport's alert 2 is returned. Without includeSubreports, an
    * index past the own alerts gives null.
    */
   public ReportAlert getReportAlert(int alertIndex, boolean includeSubreports) {
      Assertions.checkWithMessage(alertIndex < this.getReportAlertCount(includeSubreports), "Failed Assert: alertN < getNReportAlerts (includeSubreports)");
      if (alertIndex < this.reportAlerts.size()) {
         return (ReportAlert)this.reportAlerts.get(alertIndex);
      } else {
         int remaining = alertIndex - this.reportAlerts.size();
         if (includeSubreports) {
            int subreportCount = this.getSubreportCount();

            for(int i = 0; i < subreportCount; ++i) {
               ReportDocument subreportDefinition = this.getSubreport(i).getReportDefinition();
               int subreportAlertCount = subreportDefinition.getReportAlertCount(includeSubreports);
               if (remaining < subreportAlertCount) {
                  return subreportDefinition.getReportAlert(remaining, includeSubreports);
               }

               remaining -= subreportAlertCount;
            }

            return null;
         } else {
            return null;
         }
      }
   }

   public boolean hasSavedDataOption() {
      return this.hasSavedData;
   }

   /**
    * Returns the link of the first subreport whose document is the given one, compared by
    * identity, or null.
    */
   public SubreportLink findSubreportLink(Document document) {
      int subreportCount = this.getSubreportCount();

      for(int i = 0; i < subreportCount; ++i) {
         Subreport subreport = this.getSubreport(i);
         if (subreport.getDocument() == document) {
            return subreport.getLink();
         }
      }

      return null;
   }

   /**
    * Sets up a blank report. attachDataInterface creates the formulas and a first skeleton and
    * ends that structure change. Then the printer, font manager and margins are set, and the pairs
    * and sections are rebuilt with default sections in report, page, detail order. Returns false
    * when ending the final structure change reports a formula error, and true otherwise.
    */
   final boolean initializeAsNewDocument() {
      DataInterface newDataInterface = DataInterface.create(this);
      newDataInterface.setUpSimpleReport();
      this.attachDataInterface(newDataInterface);
      this.printer = Printer.getDefaultPrinter();
      this.fontManager = new FontManager();
      this.pageMargins = new Margins(259, 262, 259, 262);
      // Re-enters structure-changing mode, because attachDataInterface has already ended it.
      this.setStructureChanging();
      // The skeleton from attachDataInterface is discarded; buildSectionList only appends, so both
      // lists must be empty first.
      this.areaSectionPairs.clear();
      this.allSections.clear();
      AreaPair.ReportAreaPair reportPair = new AreaPair.ReportAreaPair(this);
      AreaPair.PageAreaPair pagePair = new AreaPair.PageAreaPair(this);
      AreaPair.DetailAreaPair detailPair = new AreaPair.DetailAreaPair(this);
      reportPair.createDefaultSections();
      pagePair.createDefaultSections();
      detailPair.createDefaultSections();
      this.areaSectionPairs.add(reportPair);
      this.areaSectionPairs.add(pagePair);
      this.areaSectionPairs.add(detailPair);
      this.buildSectionList();

      try {
         this.endChangingReportStructure(true);
         return true;
      } catch (ReportStructureException e) {
         return false;
      }
   }

   /**
    * Gathers database fields referenced directly by formula fields and summary fields, plus the
    * group sort fields, which are asserted to be database fields. The options stop at formula,
    * summary, running-total and parameter fields instead of following them into their own
    * dependencies. The method returns true.
    */
   public boolean collectFieldsUsedBySortOrFormula(Set result) {
      Set dependencies = new HashSet();
      DependencyOptions options = new DependencyOptions();
      options.followFormulaFields = false;
      options.followSummaryFields = false;
      options.includeDatabaseFields = true;
      options.followRunningTotals = false;
      options.followParameters = false;

      int i;
      for(i = 0; i < this.fieldManager.getFormulaFieldCount(false, false); ++i) {
         this.fieldManager.getFormulaField(i, false, false).collectDependencies(dependencies, options);
      }

      for(i = 0; i < this.fieldManager.getSummaryFieldCount(); ++i) {
         this.fieldManager.getSummaryField(i).collectDependencies(dependencies, options);
      }

      for(i = 0; i < this.getGroupSortFieldCount(); ++i) {
         SortField sortField = this.getGroupSortField(i);
         Assertions.check(sortField.getField() instanceof DatabaseField);
         dependencies.add(sortField.getField());
      }

      Iterator iterator = dependencies.iterator();

      while(iterator.hasNext()) {
         for(i = 0; i < dependencies.size(); ++i) {
            FieldDefinition field = (FieldDefinition)iterator.next();
            if (field != null && field instanceof DatabaseField && !result.contains(field)) {
               result.add(field);
            }
         }
      }

      dependencies.clear();
      return true;
   }

   /**
    * Adds to result the database fields an area needs: direct dependencies of dependent objects in
    * all its sections, plus the database fields shown by field objects in sections that are
    * suppressed or have a non-empty suppress formula. Fields already in result are not added
    * again, and the method returns true.
    */
   public boolean collectFieldsForSection(Area area, Set result) {
      Set dependencies = new HashSet();
      DependencyOptions options = new DependencyOptions();
      options.followFormulaFields = false;
      options.followSummaryFields = false;
      options.includeDatabaseFields = true;
      options.followRunningTotals = false;
      options.followParameters = false;
      int sectionCount = area.getSectionCount();

      for(int i = 0; i < sectionCount; ++i) {
         ObjectSource section = area.getSection(i);
         int objectCount = section.getObjectCount();

         for(int j = 0; j < objectCount; ++j) {
            ReportObject object = section.getObject(j);
            if (object instanceof DependentObject) {
               object.collectDependencies(dependencies, options);
            }
         }
      }

      int sectionCountAgain = area.getSectionCount();

      for(int i = 0; i < sectionCountAgain; ++i) {
         ObjectSource section = area.getSection(i);
         ConditionalFormula suppressFormula = section.getFormatOptions().getSuppressFormula();
         if (section.isSuppressed() || !FormulaUtil.isEmptyFormula(suppressFormula)) {
            int objectCount = section.getObjectCount();

            for(int j = 0; j < objectCount; ++j) {
               ReportObject object = section.getObject(j);
               if (object instanceof FieldObject) {
                  FieldDefinition field = ((FieldObject)object).getField();
                  Assertions.check(field != null);
                  if (field instanceof DatabaseField) {
                     dependencies.add(field);
                  }
               }
            }
         }
      }

      Iterator iterator = dependencies.iterator();

      while(iterator.hasNext()) {
         FieldDefinition field = (FieldDefinition)iterator.next();
         if (field != null && field instanceof DatabaseField && !result.contains(field)) {
            result.add(field);
         }
      }

      dependencies.clear();
      return true;
   }

   public int getDefaultVersion() {
      return 1;
   }

   public int getParameterFieldCount() {
      return this.parameterFields.size();
   }

   /**
    * Asserts the entry is a parameter field definition, because addParameterField accepts any
    * report object.
    */
   public ParameterFieldDefinition getParameterField(int index) {
      Assertions.check(this.parameterFields.get(index) instanceof ParameterFieldDefinition);
      return (ParameterFieldDefinition)this.parameterFields.get(index);
   }

   /**
    * A parameter already in the list is not added again.
    */
   void addParameterField(ReportObject parameter) {
      if (this.indexOfParameterField(parameter) == -1) {
         this.parameterFields.add(parameter);
      }

   }

   /**
    * The list index is narrowed to short; -1 means not found.
    */
   public short indexOfParameterField(ReportObject parameter) {
      return (short)this.parameterFields.indexOf(parameter);
   }

   void removeParameterField(ReportObject parameter) {
      this.parameterFields.remove(parameter);
   }

   /**
    * Starts from a time-seeded random value from 0 to 254. Whenever a parameter already has that
    * id, it moves to the next value and rescans all parameters, wrapping from 255 back to 0.
    * Example: a start of 254 that is taken moves to 255, and if 255 is taken too, to 0.
    */
   short allocateParameterId(ParameterFieldDefinition parameter) {
      short id = (short)(new Random(System.currentTimeMillis())).nextInt(255);

      boolean taken;
      do {
         taken = false;
         int parameterCount = this.getParameterFieldCount();

         for(int i = 0; i < parameterCount; ++i) {
            ParameterFieldDefinition existing = this.getParameterField(i);
            Assertions.check(existing != null);
            if (existing.getId() == id) {
               taken = true;
               if (id >= 255) {
                  id = 0;
               } else {
                  ++id;
               }
               break;
            }
         }
      } while(taken);

      return id;
   }

   /**
    * Returns the first parameter with this id, or null.
    */
   public ReportParameter findParameterById(short id) {
      int parameterCount = this.getParameterFieldCount();

      for(int i = 0; i < parameterCount; ++i) {
         ParameterFieldDefinition parameter = this.getParameterField(i);
         Assertions.check(parameter != null);
         if (parameter.getId() == id) {
            return parameter;
         }
      }

      return null;
   }

   /**
    * Same search as findParameterById, typed as a parameter field definition.
    */
   public ParameterFieldDefinition getParameterById(short id) {
      int parameterCount = this.getParameterFieldCount();

      for(int i = 0; i < parameterCount; ++i) {
         ParameterFieldDefinition parameter = this.getParameterField(i);
         Assertions.check(parameter != null);
         if (parameter.getId() == id) {
            return parameter;
         }
      }

      return null;
   }

   /**
    * True as soon as one parameter is not saved.
    */
   public boolean hasUnsavedParameters() {
      int parameterCount = this.getParameterFieldCount();

      for(int i = 0; i < parameterCount; ++i) {
         ParameterFieldDefinition parameter = this.getParameterField(i);
         Assertions.check(parameter != null);
         if (!parameter.isSaved()) {
            return true;
         }
      }

      return false;
   }

   /**
    * True as soon as one parameter reports formula changes.
    */
   public boolean hasUnsavedFormulaChanges() {
      boolean found = false;
      int parameterCount = this.getParameterFieldCount();

      for(int i = 0; i < parameterCount; ++i) {
         if (this.getParameterField(i).hasFormulaChanges()) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * A null iterator compiles the whole report in the fixed order of the private overload and
    * stops at the first error. Otherwise only the given fields are compiled, each after its
    * formula operands, even when unused, and an error is thrown.
    */
   public void evaluateFormulas(FormulaContext context, Iterator fields) throws FormulaException {
      if (fields == null) {
         this.evaluateFormulas(context, false);
         return;
      }

      this.evaluateFormulaList(fields, context, true, false);
   }

   /**
    * Public entry that puts the report back into structure-changing mode.
    */
   public void markStructureChanging() {
      this.setStructureChanging();
   }

   /**
    * Ends the structure change in check-only mode; a formula error is logged rather than thrown.
    */
   public void verifyDatabase() {
      try {
         this.endChangingReportStructure(true);
      } catch (ReportStructureException e) {
         log.error("Error detected while endChangingReportStructure after verify database.");
      }

   }
}
