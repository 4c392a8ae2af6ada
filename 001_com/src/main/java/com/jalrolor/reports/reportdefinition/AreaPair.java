/*
 * Models one pair of report areas, a top area and a bottom area, with a kind and an index, and
 * saves and loads it as nested archive records. Four nested subclasses give the page, report,
 * group and detail pairs their first sections, their descriptions and their record layouts. The
 * static readAreaPair reads a record type and hands off to the matching subclass reader. Each
 * subclass writer emits an opening record with its own fields and the XML tag, then the pair code
 * and both areas through writeAreas, then an empty closing record; each reader follows the same
 * order through readAreas. Group pairs also carry a sort condition, layout flags and properties,
 * which feed their localized descriptions and their dependency lists.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.enums.ReportKind;
import com.jalrolor.reports.common.value.ValueType;

import java.util.Set;

/**
 * Holds the owning report, the pair code and the two areas; sections are routed to the top area
 * when they are headers and to the bottom area otherwise.
 */
public class AreaPair extends CDObjectWithDependencies
{
  /**
   * Owning report, set by the constructor, setReport or readAreas; the description and name
   * helpers read it and assume it is not null.
   */
  protected ReportDefinition report = null;
  /**
   * Kind and index of the pair; the constructors build it, readAreas loads it and setGroupLevel
   * replaces it.
   */
  protected AreaPairCode areaPairCode = null;
  /**
   * Both areas stay null on a pair made by a no-argument constructor until readAreas or
   * readGroupFields fills them, which is why releaseAreas and collectDependencies check for null.
   */
  protected Area topArea = null;
  protected Area bottomArea = null;
  
  /**
   * Created by initialize, so every constructor path has a tag before any naming or archive call
   * uses it.
   */
  protected XmlTag xmlTag = null;
  
  AreaPair()
  {
    // The subclass loaders use this constructor; afterwards only the XML tag exists, and
    // everything else waits for the archive.
    initialize();
  }
  
  AreaPair(AreaPairCode areaPairCode, ReportDefinition report)
  {
    // Runs initialize first so the tag exists; each area gets an AreaCode with the pair's kind and
    // index, with true marking the top area and false the bottom area.
    this();
    
    this.areaPairCode = areaPairCode;
    this.report = report;
    this.topArea = new Area(new AreaCode(areaPairCode.getKind(), areaPairCode.getIndex(), true), this);
    this.bottomArea = new Area(new AreaCode(areaPairCode.getKind(), areaPairCode.getIndex(), false), this);
  }
  
  void releaseAreas()
  {
    // Either area may still be null on a pair that was never loaded.
    if (this.topArea != null) {
      this.topArea.releaseName();
    }
    if (this.bottomArea != null) {
      this.bottomArea.releaseName();
    }
  }
  
  @Override
  public String toString()
  {
    // A pair whose code prints as X gives AreaPair:<AreaPairCode=X>.
    StringBuilder sb = new StringBuilder("AreaPair:");
    sb.append("<AreaPairCode=" + this.areaPairCode + ">");
    return sb.toString();
  }
  
  public ReportDefinition getReport()
  {
    return this.report;
  }
  
  void setReport(ReportDefinition report)
  {
    this.report = report;
  }
  
  public AreaPairCode getAreaPairCode()
  {
    return this.areaPairCode;
  }
  
  FieldObject findFieldObject(FieldDefinition def)
  {
    // Searches the top area first, so a definition held in both areas resolves to the top one; the
    // result is null when neither area holds it.
    FieldObject fo = this.topArea.findFieldObject(def);
    if (fo == null) {
      fo = this.bottomArea.findFieldObject(def);
    }
    return fo;
  }
  
  public int getLevel()
  {
    // The base level is -1; the report pair answers 0 and a group pair answers its index plus one.
    return -1;
  }
  
  public boolean isSectionVisible()
  {
    // Decided by the pair code, not by the package-level isPageArea override of the subclass.
    return this.areaPairCode.isPageArea();
  }
  
  public boolean isPrintable()
  {
    return this.areaPairCode.isReportArea();
  }
  
  /**
   * A pair laid out in the report's columns, as the com.dranetor AreaPair's hasColumns answers: the
   * details in every report kind but code 0 (columnar), a group in kind 2 (multi-column) where the
   * groups are formatted with multiple columns; no other pair.
   */
  public boolean isPaired()
  {
    if (this.areaPairCode.isDetailArea()) {
      return this.report.getReportKind() != ReportKind.standardReportKind;
    }
    // For a group pair all three tests must hold; the multi-column info is read only once the
    // report kind matches.
    return this.areaPairCode.isGroupArea() && this.report.getReportKind() == ReportKind.subreportReportKind
        && this.report.getMultiColumnInfo().isFormatGroupsWithMultipleColumns();
  }

  /**
   * Area 0 is the top area, any other index the bottom area.
   */
  public Area getArea(int index)
  {
    return (index == 0) ? this.topArea : this.bottomArea;
  }

  public boolean isGroupArea()
  {
    return this.areaPairCode.isGroupArea();
  }

  public boolean isTopArea()
  {
    return this.areaPairCode.isGroupArea();
  }
  
  public boolean isHorizontal()
  {
    return this.areaPairCode.isDetailArea();
  }
  
  public Area getTopArea()
  {
    return this.topArea;
  }
  
  public Area getBottomArea()
  {
    return this.bottomArea;
  }
  
  public int getTopAreaSize()
  {
    // Gives the same count as getTopAreaLength.
    return this.topArea.getSectionCount();
  }
  
  public Section getTopSection(int index)
  {
    return this.topArea.getSection(index);
  }
  
  int indexOfTopSection(Section section)
  {
    return this.topArea.indexOfSection(section);
  }
  
  public Section getTopFinalSection()
  {
    return this.topArea.getLastSection();
  }
  
  public int getBottomAreaSize()
  {
    return this.bottomArea.getSectionCount();
  }
  
  public Section getBottomSection(int index)
  {
    return this.bottomArea.getSection(index);
  }
  
  public Section getBottomFinalSection()
  {
    return this.bottomArea.getLastSection();
  }
  
  public int indexOfSection(Section section, boolean isFrontArea)
  {
    // isFrontArea true selects the top area and false the bottom area; the two methods below
    // switch the same way.
    return isFrontArea ? this.topArea.indexOfSection(section) : this.bottomArea.indexOfSection(section);
  }
  
  public boolean isSectionEnabled(Section section, boolean isFrontArea)
  {
    // Answers whether the section is the first one in the chosen area.
    return isFrontArea ? this.topArea.isFirstSection(section) : this.bottomArea.isFirstSection(section);
  }
  
  public boolean isSectionSet(Section section, boolean isFrontArea)
  {
    // Answers whether the section is the last one in the chosen area.
    return isFrontArea ? this.topArea.isLastSection(section) : this.bottomArea.isLastSection(section);
  }
  
  public boolean isTopSectionEnabled(Section section)
  {
    return this.topArea.isFirstSection(section);
  }
  
  public boolean isBottomSectionEnabled(Section section)
  {
    // Tests the last position in the bottom area, while isTopSectionEnabled tests the first
    // position in the top area.
    return this.bottomArea.isLastSection(section);
  }
  
  void addSection(Section newSection)
  {
    // Header sections go to the top area and all other sections to the bottom area; removeSection
    // and updateSection route the same way, so a section is looked for in the area where
    // addSection put it.
    if (newSection.isHeaderSection()) {
      this.topArea.addSection(newSection);
    } else {
      this.bottomArea.addSection(newSection);
    }
  }
  
  void removeSection(Section oldSection)
  {
    if (oldSection.isHeaderSection()) {
      this.topArea.removeSection(oldSection);
    } else {
      this.bottomArea.removeSection(oldSection);
    }
  }
  
  void updateSection(Section oldSection)
  {
    if (oldSection.isHeaderSection()) {
      // Puts the section back through insertSection rather than appending it.
      this.topArea.insertSection(oldSection);
    } else {
      this.bottomArea.insertSection(oldSection);
    }
  }
  
  public int getTopAreaLength()
  {
    return this.topArea.getSectionCount();
  }
  
  public int getBottomAreaLength()
  {
    return this.bottomArea.getSectionCount();
  }
  
  public int getReportIndex()
  {
    // Position of this pair in the report's list of pairs, as the report computes it.
    return this.report.indexOfAreaPair(this);
  }
  
  public boolean isVisibleAll()
  {
    // Passes -1 as the field id, which is the value isVisibleIn receives for the all-fields case.
    return isVisibleIn(-1);
  }
  
  public boolean isVisibleIn(int idField)
  {
    // Both areas must answer true; the detail pair overrides this method to test only its top
    // area.
    return (this.topArea.isSuppressibleAt(idField)) && (this.bottomArea.isSuppressibleAt(idField));
  }
  
  public boolean isEmptyInBothAreas()
  {
    // True only when both areas report isSuppressible.
    return (this.topArea.isSuppressible()) && (this.bottomArea.isSuppressible());
  }
  
  public boolean hasOverlap()
  {
    boolean isFrontAreaVisible = this.topArea.hasSuppressFormula();
    boolean isBackAreaVisible = this.bottomArea.hasSuppressFormula();
    boolean isFrontAreaHidden = this.topArea.isConditionallyOmittable();
    boolean isBackAreaHidden = this.bottomArea.isConditionallyOmittable();
    
    // At least one area needs a suppress formula. A top area with a formula and a bottom area that
    // is conditionally omittable gives true. A top area that is only omittable and a bottom area
    // with a formula also gives true. Two areas that are only omittable give false.
    return ((isFrontAreaVisible) && ((isBackAreaVisible) || (isBackAreaHidden))) || ((isBackAreaVisible) && (isFrontAreaHidden));
  }
  
  public boolean isAllSectionsFilled()
  {
    // True only when both areas report isSuppressed; the detail pair checks its top area alone.
    return (this.topArea.isSuppressed()) && (this.bottomArea.isSuppressed());
  }
  
  boolean isTopHidden()
  {
    return this.topArea.isSuppressed();
  }
  
  boolean isBottomHidden()
  {
    return this.bottomArea.isSuppressed();
  }
  
  Section createSection(boolean isFrontArea, int sectionIndex)
  {
    // The base pair makes no section; each subclass returns a section of its own kind for the
    // chosen area.
    return null;
  }
  
  public void collectDependencies(Set target, DependencyFieldSetOptions options)
  {
    // Dependencies of the top area are collected before those of the bottom area, into the same
    // set.
    if (this.topArea != null) {
      this.topArea.collectDependencies(target, options);
    }
    if (this.bottomArea != null) {
      this.bottomArea.collectDependencies(target, options);
    }
  }
  
  public String getDescription()
  {
    // The base description is the description text; the group pair overrides both methods with
    // different description kinds.
    return getDescriptionText();
  }
  
  public String getDescriptionText()
  {
    // Empty here; page, report, detail and group pairs supply their own text.
    return "";
  }
  
  public boolean isGroupPair()
  {
    return false;
  }

  /**
   * True for a group pair whose group is hierarchical.
   */
  public boolean isHierarchicalGroup()
  {
    return false;
  }

  // Each subclass answers true for its own kind; the report definition finds its pairs by these.
  boolean isPageArea()
  {
    return false;
  }

  boolean isReportArea()
  {
    return false;
  }

  boolean isGroupEnabled()
  {
    return false;
  }

  boolean isDetailArea()
  {
    return false;
  }
  
  public boolean isSupported()
  {
    // The base, page and report pairs answer false; group and detail pairs decide from the report
    // kind.
    return false;
  }
  
  void writeContent(ITslvOutputRecordArchive ar, ReportDefinition report)
    throws SaveLoadException, ArchiveException
  {
    // Writes only the XML tag; subclasses call this method inside the header record they have
    // already started.
    this.xmlTag.writeToArchive(ar);
  }
  
  static AreaPair readAreaPair(ITslvInputRecordArchive ar, ReportDefinition report)
    throws SaveLoadException, ArchiveException
  {
    RecordInfo info = new RecordInfo();
    // Reads the type id of the next record; the subclass readers then read the rest of that record
    // and call endRecord on it themselves.
    int recordType = ar.readRecordTypeAt(info, 1792).typeId;
    // Types 130, 132, 134 and 136 are the opening records that the report, page, detail and group
    // writers start; any other type fails the assertion and throws a load error.
    switch (recordType)
    {
    case 130: 
      return ReportAreaPair.readAreaPair(ar, report);
    case 132: 
      return PageAreaPair.readAreaPair(ar, report);
    case 134: 
      return DetailArea.readAreaPair(ar, report);
    case 136: 
      return GroupAreaPair.readAreaPair(ar, report);
    }
    CrystalAssert.assertTrue(false, "Error loading area pair.");
    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingAreaPair");
  }
  
  public boolean isSortDefined()
  {
    return false;
  }
  
  public boolean hasGroupCondition()
  {
    return false;
  }
  
  void updateAreaName()
  {
    ReportDefinition report = getReport();
    CrystalAssert.ASSERT(report != null);
    CrystalAssert.ASSERT(this.xmlTag != null);
    // An existing non-empty name is kept and only registered with the report.
    String xmlName = this.xmlTag.getName();
    if ((xmlName != null) && (xmlName.length() > 0))
    {
      report.addUsedName(xmlName);
      return;
    }
    String areaName;
    // XML-type reports name the pair from the report's tag name for its description; other reports
    // use the fixed name FormattedAreaPair.
    if (report.isXmlTypeReport()) {
      areaName = getReportDescription();
    } else {
      areaName = getFormattedDescription();
    }
    this.xmlTag.setName(areaName);
    report.addUsedName(areaName);
    // Only pairs whose code is a page area get the valid-name flag; for other pairs the flag is
    // left as it was.
    if (isSectionVisible()) {
      this.xmlTag.setHasValidName(true);
    }
  }
  
  XmlTag getXmlTag()
  {
    return this.xmlTag;
  }
  
  String getReportDescription()
  {
    ReportDefinition report = getReport();
    
    CrystalAssert.ASSERT(report != null);
    // The report derives the tag name from this pair's getDescription, so a group pair passes in
    // its title-kind text.
    return report.getTagName(getDescription());
  }
  
  String getFormattedDescription()
  {
    return "FormattedAreaPair";
  }
  
  void initialize()
  {
    this.xmlTag = new XmlTag();
    
    // Starts out invalid; updateAreaName sets the flag for page pairs.
    this.xmlTag.setHasValidName(false);
  }
  
  void writeAreas(ITslvOutputRecordArchive ar, ReportDefinition report)
    throws SaveLoadException, ArchiveException
  {
    // The order is fixed: pair code, top area, bottom area; readAreas reads them back in the same
    // order.
    this.areaPairCode.save(ar);
    this.topArea.saveContents(ar, report);
    this.bottomArea.saveContents(ar, report);
  }
  
  void readAreas(ITslvInputRecordArchive ar, ReportDefinition report)
    throws SaveLoadException, ArchiveException
  {
    // The report must be set before the areas are read, because Area.load receives it together
    // with this pair.
    this.report = report;
    CrystalAssert.ASSERT(this.report != null);
    // The code is read before the areas because writeAreas puts it first in the stream.
    this.areaPairCode = AreaPairCode.load(ar);
    // The top area is read before the bottom area, matching the saveContents order in writeAreas.
    this.topArea = Area.load(ar, report, this);
    this.bottomArea = Area.load(ar, report, this);
  }
  
  /**
   * Page header and page footer pair, whose records use types 132 and 133.
   */
  public static class PageAreaPair
    extends AreaPair
  {
    /**
     * Used only by the loader; readPageBody fills the areas.
     */
    private PageAreaPair() {}
    
    PageAreaPair(ReportDefinition report)
    {
      // Kind pageAreaPair with index 0; each area starts with one section numbered 0.
      super(new AreaPairCode(AreaPairKind.pageAreaPair, 0), report);
      

      PageHeaderSection fs = new PageHeaderSection(0, this.topArea);
      this.topArea.addSection(fs);
      

      SectionPageFooter fgc = new SectionPageFooter(0, this.bottomArea);
      this.bottomArea.addSection(fgc);
    }
    
    @Override
    Section createSection(boolean isFrontArea, int sectionIndex)
    {
      if (isFrontArea) {
        // A new section carries the given index and belongs to the area it is made for.
        return new PageHeaderSection(sectionIndex, this.topArea);
      }
      return new SectionPageFooter(sectionIndex, this.bottomArea);
    }
    
    @Override
    public String getDescriptionText()
    {
      // Localized text for the report's locale.
      return ReportDefinitionResources.loadString(getReport().getLocale(), "AREALDESCPAGE");
    }
    
    final boolean isPageArea()
    {
      return true;
    }
    
    @Override
    void writeContent(ITslvOutputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // The opening record of type 132 holds the XML tag; the areas follow outside it, and an
      // empty record of type 133 closes the pair.
      ar.startRecord(132, 1792, 1);
      super.writeContent(ar, report);
      ar.endRecord();
      
      super.writeAreas(ar, report);
      
      ar.startRecord(133, 1792, 0);
      ar.endRecord();
    }
    
    static AreaPair readAreaPair(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      PageAreaPair pairAreaPair = new PageAreaPair();
      // The no-argument constructor leaves the areas empty, so readPageBody must run before the
      // pair is used.
      pairAreaPair.readPageBody(ar, report);
      return pairAreaPair;
    }
    
    void readPageBody(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // The tag is optional in the record; when no bytes are left, the default tag from initialize
      // stays.
      if (ar.getRemainingRecordLength() > 0) {
        this.xmlTag.readFromArchive(ar);
      }
      ar.endRecord();
      
      super.readAreas(ar, report);
      
      // Opens and ends the empty closing record of type 133 that follows the areas.
      ar.startRecord(133, 1792, 101);
      ar.endRecord();
    }
  }
  
  /**
   * Report header and report footer pair, whose records use types 130 and 131.
   */
  public static class ReportAreaPair
    extends AreaPair
  {
    private ReportAreaPair() {}
    
    ReportAreaPair(ReportDefinition report)
    {
      // Kind reportAreaPair with index 0; the top area starts with a title section and the bottom
      // area with a summary section.
      super(new AreaPairCode(AreaPairKind.reportAreaPair, 0), report);
      

      TitlePageSection rhs = new TitlePageSection(0, this.topArea);
      this.topArea.addSection(rhs);
      

      SummaryPageSection rfs = new SummaryPageSection(0, this.bottomArea);
      this.bottomArea.addSection(rfs);
    }
    
    @Override
    public int getLevel()
    {
      // The report pair sits at level 0, above every group pair, whose levels start at 1.
      return 0;
    }
    
    @Override
    Section createSection(boolean isFrontArea, int sectionIndex)
    {
      if (isFrontArea) {
        return new TitlePageSection(sectionIndex, this.topArea);
      }
      return new SummaryPageSection(sectionIndex, this.bottomArea);
    }
    
    @Override
    public String getDescriptionText()
    {
      return ReportDefinitionResources.loadString(getReport().getLocale(), "AREALDESCREPORT");
    }
    
    final boolean isReportArea()
    {
      return true;
    }
    
    @Override
    void writeContent(ITslvOutputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // Same layout as the page pair, with opening type 130 and closing type 131.
      ar.startRecord(130, 1792, 1);
      super.writeContent(ar, report);
      ar.endRecord();
      
      super.writeAreas(ar, report);
      
      ar.startRecord(131, 1792, 0);
      ar.endRecord();
    }
    
    static AreaPair readAreaPair(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      ReportAreaPair repAreaPair = new ReportAreaPair();
      repAreaPair.readReportBody(ar, report);
      return repAreaPair;
    }
    
    void readReportBody(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // The tag is optional here as well; when the record is empty the tag from initialize is
      // kept.
      if (ar.getRemainingRecordLength() > 0) {
        this.xmlTag.readFromArchive(ar);
      }
      ar.endRecord();
      
      super.readAreas(ar, report);
      
      ar.startRecord(131, 1792, 101);
      ar.endRecord();
    }
  }
  
  /**
   * Header and footer pair for one grouping level, whose index is its group level; its records use
   * types 136 and 137.
   */
  public static class GroupAreaPair
    extends AreaPair
  {
    /**
     * Loads from a plain input archive through readGroupFields; the private constructor leaves
     * both areas null, so readGroupFields creates them.
     */
    public static GroupAreaPair loadGroupAreaPair(IInputArchive ar, ReportDefinition report)
      throws SaveLoadException
    {
      GroupAreaPair areaPair = new GroupAreaPair(report);
      areaPair.readGroupFields(ar, report.getFieldManager());
      return areaPair;
    }
    
    /**
     * Final, because setGroupCondition copies into this object instead of replacing it, so a
     * caller holding the object sees the update.
     */
    final GroupSortSpec groupCondition;
    boolean keepTogether = false;
    boolean repeatHeader = false;
    /**
     * setSpacing and readGroupBody keep this at zero or above.
     */
    int spacing = 0;
    private GroupAreaPairProperties groupProperties = new GroupAreaPairProperties();
    
    /**
     * Used only by the loader; the implicit super call builds the tag, and the report is set here
     * so that the condition can be built with it.
     */
    private GroupAreaPair(ReportDefinition report)
    {
      this.report = report;
      this.groupCondition = new GroupSortSpec(report);
    }
    
    GroupAreaPair(int index, ReportDefinition report)
    {
      // The pair index also serves as the group index given to the first header section and the
      // first footer section.
      super(new AreaPairCode(AreaPairKind.groupAreaPair, index), report);
      
      this.groupCondition = new GroupSortSpec(report);
      
      GroupHeaderSection ghs = new GroupHeaderSection(0, index, this.topArea);
      this.topArea.addSection(ghs);
      

      RecordTreeBase rma = new RecordTreeBase(0, index, this.bottomArea);
      this.bottomArea.addSection(rma);
    }
    
    @Override
    void releaseAreas()
    {
      // Resets the condition options before the area names are released.
      if (this.groupCondition != null) {
        this.groupCondition.resetOptions();
      }
      super.releaseAreas();
    }
    
    public IGroupOptions getGroupOptions()
    {
      // Returned as the IGroupOptions interface; getGroupCondition gives package code the concrete
      // type.
      return this.groupCondition;
    }
    
    GroupSortSpec getGroupCondition()
    {
      return this.groupCondition;
    }
    
    void setGroupCondition(GroupSortSpec ca)
    {
      // Copies the values so that the field keeps its identity, then links the condition back to
      // this pair and marks it as the master copy.
      this.groupCondition.copyFrom(ca);
      this.groupCondition.setGroupAreaPair(this);
      this.groupCondition.setMasterCopy(true);
      
      // Dependents are told only after the copy, the owner link and the master flag are all in
      // place.
      notifyDependentsOfType(ChangeType.GROUP_OPTIONS_CHANGED);
    }
    
    boolean isSameCondition(GroupSortSpec ca, boolean ignoresummary, boolean checkfield)
    {
      // With checkfield true, only the group fields are compared, by reference. Otherwise the
      // conditions must also match, and so must the sort directions unless ignoresummary is true.
      // For example, the same field and condition with another direction gives false, or true when
      // ignoresummary is set.
      if (checkfield) {
        return this.groupCondition.getGroupField() == ca.getGroupField();
      }
      return (this.groupCondition.getGroupField() == ca.getGroupField()) && 
        (this.groupCondition.getCondition() == ca.getCondition()) && ((ignoresummary) || (this.groupCondition.getSortDirection() == ca.getSortDirection()));
    }
    
    @Override
    Section createSection(boolean isFrontArea, int sectionIndex)
    {
      if (isFrontArea) {
        // Group sections get the current group level so that they match the pair index.
        return new GroupHeaderSection(sectionIndex, getGroupLevel(), this.topArea);
      }
      return new RecordTreeBase(sectionIndex, getGroupLevel(), this.bottomArea);
    }
    
    public GroupAreaPairProperties getGroupProperties()
    {
      return this.groupProperties;
    }
    
    void setGroupProperties(GroupAreaPairProperties p)
    {
      // Stores the given object itself; no copy is made.
      this.groupProperties = p;
    }
    
    final boolean isGroupEnabled()
    {
      return true;
    }
    
    @Override
    void writeContent(ITslvOutputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // The header record holds the two flags, the spacing and the tag. When a page-break count
      // above zero or a formula is set, the count and the formula follow, and the reader finds
      // that block from the remaining record length.
      ar.startRecord(136, 1792, 1);
      ar.writeBoolean(this.keepTogether);
      ar.writeBoolean(this.repeatHeader);
      // two bytes (a hierarchical indent of 300 twips does not fit one), the width readGroupBody's
      // readByte reads
      ar.writeInt(this.spacing);
      
      this.xmlTag.writeToArchive(ar);
      if ((this.groupProperties.getNewPageAfterNGroups() > 0) || (this.groupProperties.getNewPageAfterNGroupsFormula() != null))
      {
        ar.writeByte(this.groupProperties.getNewPageAfterNGroups());
        getReport().getFieldManager().writeField(this.groupProperties.getNewPageAfterNGroupsFormula(), ar);
      }
      ar.endRecord();
      
      // Writes the areas, then the group condition, then the empty closing record of type 137;
      // readGroupBody reads them in that order.
      super.writeAreas(ar, report);
      
      this.groupCondition.save(ar, report);
      ar.startRecord(137, 1792, 0);
      ar.endRecord();
    }
    
    static AreaPair readAreaPair(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // Private constructor; the areas stay null until readAreas runs.
      GroupAreaPair repAreaPair = new GroupAreaPair(report);
      repAreaPair.readGroupBody(ar, report);
      return repAreaPair;
    }
    
    void writeGroupHeader(IOutputArchive ar)
      throws SaveLoadException, ArchiveException
    {
      // Writes the class name, code, top area, bottom area, flags, spacing and tag in the order
      // readGroupFields reads them; this stream holds no group condition.
      ar.writeString(getClass().getName());
      AreaPairCode.saveTo(ar, this.areaPairCode);
      
      this.topArea.save(ar);
      
      this.bottomArea.save(ar);
      
      ar.writeBoolean(this.keepTogether);
      ar.writeBoolean(this.repeatHeader);
      // one byte, the width readGroupFields' readInt reads
      ar.writeByte(this.spacing);
      this.xmlTag.writeToArchive(ar);
    }
    
    void readGroupBody(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      this.keepTogether = ar.readBoolean();
      this.repeatHeader = ar.readBoolean();
      if (ar.getRemainingRecordLength() > 0) {
        this.spacing = ar.readByte();
      }
      // A negative spacing read from the archive is stored as 0.
      if (this.spacing < 0) {
        this.spacing = 0;
      }
      if (ar.getRemainingRecordLength() > 0) {
        this.xmlTag.readFromArchive(ar);
      }
      // Optional page-break block: the count, set to 0 when negative, followed by a format formula
      // read through the report's field manager.
      if (ar.getRemainingRecordLength() > 0)
      {
        int version = ar.readInt();
        if (version < 0) {
          version = 0;
        }
        this.groupProperties.setNewPageAfterNGroups(version);
        FormatFormulaFieldDefinition ff = (FormatFormulaFieldDefinition)getReport().getFieldManager().readField(ar);
        
        this.groupProperties.setNewPageAfterNGroupsFormula(ff);
      }
      ar.endRecord();
      
      super.readAreas(ar, report);
      
      // load receives this pair so that the condition links back to it.
      this.groupCondition.load(ar, report, this);
      // A freshly loaded condition is marked as the master copy, just as setGroupCondition does.
      this.groupCondition.setMasterCopy(true);
      ar.startRecord(137, 1792, 101);
      ar.endRecord();
    }
    
    void readGroupFields(IInputArchive ar, IFieldManager fm)
      throws SaveLoadException, ArchiveException
    {
      // skips the class name written by writeGroupHeader
      ar.readString();
      
      this.areaPairCode = AreaPairCode.loadFrom(ar);
      
      // The areas are created only when absent, with no code and no pair, then filled from the
      // archive and linked to this pair.
      if (this.topArea == null) {
        this.topArea = new Area(null, null);
      }
      if (this.bottomArea == null) {
        this.bottomArea = new Area(null, null);
      }
      this.topArea.readFrom(ar, fm);
      this.topArea.setAreaPair(this);
      this.bottomArea.readFrom(ar, fm);
      this.bottomArea.setAreaPair(this);
      
      this.keepTogether = ar.readBoolean();
      this.repeatHeader = ar.readBoolean();
      this.spacing = ar.readInt();
      this.xmlTag.readFromArchive(ar);
    }
    
    @Override
    public boolean isSupported()
    {
      // Only standard reports with grouping turned on in the report options support a group pair.
      if (this.report.getReportKind() != ReportKind.standardReportKind) {
        return false;
      }
      return this.report.getReportOptions().isGroupingEnabled();
    }
    
    @Override
    public boolean isGroupPair()
    {
      return true;
    }

    @Override
    public boolean isHierarchicalGroup()
    {
      // Read from the group options, which here are the group condition itself.
      return getGroupOptions().isGroupHierarchically();
    }
    
    @Override
    public int getLevel()
    {
      // One more than the index, so group index 0 is level 1, just below the report pair's level
      // 0.
      return this.areaPairCode.getIndex() + 1;
    }
    
    public int getGroupLevel()
    {
      return this.areaPairCode.getIndex();
    }
    
    void setGroupLevel(int level)
    {
      // Replaces the code with the same kind and the new index, then updates both areas and the
      // condition so that none of them keeps the old level.
      this.areaPairCode = new AreaPairCode(this.areaPairCode.getKind(), 
        level);
      this.topArea.setGroupIndex(level);
      this.bottomArea.setGroupIndex(level);
      this.groupCondition.setGroupAreaPair(this);
    }
    
    String describeByField(String groupName)
    {
      // describeByField uses the title kind and describeByOrder the header kind; both build their
      // text through describeField.
      return describeField(groupName, DescriptionKind.TITLE);
    }
    
    String describeByOrder(String orderName)
    {
      return describeField(orderName, DescriptionKind.HEADER);
    }
    
    String getGroupNameText()
    {
      // The GROUPN message takes the level plus one, so group index 0 gives 1; a missing or empty
      // message gives an empty result.
      String groupHeader = ReportDefinitionResources.loadMessage(getReport().getLocale(), "GROUPN", getGroupLevel() + 1);
      if ((groupHeader == null) || (groupHeader.length() == 0)) {
        return "";
      }
      return describeByOrder(groupHeader);
    }
    
    String describeDirection(String groupedName)
    {
      SortDirection direction = this.groupCondition.getSortDirection();
      String directionText = null;
      // Codes 0 to 3 pick the ascending, descending, original-order and specified-order texts; any
      // other code fails the assertion and gives an empty text.
      switch (direction.getCode())
      {
      case 0: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "ASCENDINGDIRECTION");
        break;
      case 1: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "DESCENDINGDIRECTION");
        break;
      case 2: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "ORIGINALORDERDIRECTION");
        break;
      case 3: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "SPECIFIEDORDERDIRECTION");
        break;
      default: 
        CrystalAssert.assertTrue(false, "Unexpected SortDirection");
        directionText = "";
      }
      // Any empty piece makes the whole description empty rather than a partial message.
      if ((directionText == null) || (directionText.length() == 0)) {
        return "";
      }
      String fieldName = null;
      // With no group field, the localized unknown-field text is used as the name.
      if (this.groupCondition.getGroupField() == null) {
        fieldName = ReportDefinitionResources.loadString(getReport().getLocale(), "UNKNOWNFIELD");
      } else {
        fieldName = this.groupCondition.getGroupField().getDisplayName();
      }
      if ((fieldName == null) || (fieldName.length() == 0)) {
        return "";
      }
      return ReportDefinitionResources.loadMessage(getReport().getLocale(), "GROUPDESCNOCOND", new Object[] { groupedName, fieldName, directionText });
    }
    
    public boolean isKeepTogether()
    {
      return this.keepTogether;
    }
    
    void setKeepTogether(boolean b)
    {
      this.keepTogether = b;
    }
    
    public boolean isRepeatHeader()
    {
      return this.repeatHeader;
    }
    
    void setRepeatHeader(boolean b)
    {
      this.repeatHeader = b;
    }
    
    public int getSpacing()
    {
      return this.spacing;
    }
    
    void setSpacing(int spacing)
    {
      // Negative values become 0; for example, -5 is stored as 0.
      this.spacing = (spacing < 0 ? 0 : spacing);
    }
    
    @Override
    public boolean isSortDefined()
    {
      // Delegates to the condition; hasGroupCondition answers with the same test.
      return this.groupCondition.isSortDefined();
    }
    
    @Override
    public String getDescription()
    {
      // getDescription uses the title kind and getDescriptionText the header kind; describeGroup
      // puts the AREALDESCGROUP message for the level plus one in front of either text.
      return describeGroup(DescriptionKind.TITLE);
    }
    
    @Override
    public String getDescriptionText()
    {
      return describeGroup(DescriptionKind.HEADER);
    }
    
    String getAreaGroupDescription()
    {
      return ReportDefinitionResources.loadMessage(getReport().getLocale(), "AREALDESCGROUP", getGroupLevel() + 1);
    }
    
    @Override
    public void collectDependencies(Set target, DependencyFieldSetOptions options)
    {
      // Adds the condition fields first, then the properties, then both areas through the base
      // method.
      this.groupCondition.addDependencyFields(target, options);
      
      this.groupProperties.collectDependencies(target, options);
      
      super.collectDependencies(target, options);
    }
    
    @Override
    public boolean hasGroupCondition()
    {
      return this.groupCondition.isSortDefined();
    }
    
    private String describeGroup(DescriptionKind descKind)
    {
      String groupHeader = ReportDefinitionResources.loadMessage(getReport().getLocale(), "AREALDESCGROUP", getGroupLevel() + 1);
      String groupField = null;
      // Value 0 gives the direction text, 1 the header-kind field text and 2 the title-kind field
      // text, each with an empty group name; the result is appended directly after the group
      // header.
      switch (descKind.getValue())
      {
      case 0: 
        groupField = describeDirection("");
        break;
      case 1: 
        groupField = describeByOrder("");
        break;
      case 2: 
        groupField = describeByField("");
        break;
      default: 
        CrystalAssert.assertTrue(false, "Unexpected DescriptionKind");
        groupField = "";
      }
      return groupHeader + groupField;
    }
    
    String describeField(String field, DescriptionKind descKind)
    {
      // Uses the same direction lookup as describeDirection.
      SortDirection direction = this.groupCondition.getSortDirection();
      String directionText = null;
      switch (direction.getCode())
      {
      case 0: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "ASCENDINGDIRECTION");
        break;
      case 1: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "DESCENDINGDIRECTION");
        break;
      case 2: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "ORIGINALORDERDIRECTION");
        break;
      case 3: 
        directionText = ReportDefinitionResources.loadString(getReport().getLocale(), "SPECIFIEDORDERDIRECTION");
        break;
      default: 
        CrystalAssert.assertTrue(false, "Unexpected SortDirection");
        directionText = "";
      }
      if ((directionText == null) || (directionText.length() == 0)) {
        return "";
      }
      String fieldName = "";
      ValueType fieldValueType;
      if (this.groupCondition.getGroupField() == null)
      {
        fieldName = ReportDefinitionResources.loadString(getReport().getLocale(), "UNKNOWNFIELD");
        fieldValueType = ValueType.unknownType;
      }
      else
      {
        // Description kind 0 uses the field's name, 1 its display name and 2 its formula display
        // name.
        switch (descKind.getValue())
        {
        case 0: 
          fieldName = this.groupCondition.getGroupField().getName();
          break;
        case 1: 
          fieldName = this.groupCondition.getGroupField().getDisplayName();
          break;
        case 2: 
          fieldName = this.groupCondition.getGroupField().getFormulaDisplayName();
          break;
        default: 
          CrystalAssert.assertTrue(false, "Unexpected DescriptionKind");
        }
        fieldValueType = this.groupCondition.getGroupField().getValueType();
      }
      if ((fieldName == null) || (fieldName.length() == 0)) {
        return "";
      }
      // For value type 9, any direction but original order gives the WITHCOND message, and
      // original order falls through to the case 8 test; for type 8, only specified order gives
      // WITHCOND. For example, type 9 ascending gives WITHCOND, type 9 original order gives
      // NOCOND, and type 8 ascending gives NOCOND.
      switch (fieldValueType.value())
      {
      case 9: 
        if (this.groupCondition.getSortDirection() != SortDirection.originalOrder) {
          return ReportDefinitionResources.loadMessage(getReport().getLocale(), "GROUPDESCWITHCOND", new Object[] { field, fieldName, "", directionText });
        }
        // falls through to the check for case 8
      case 8: 
        if (this.groupCondition.getSortDirection() == SortDirection.specifiedOrder) {
          return ReportDefinitionResources.loadMessage(getReport().getLocale(), "GROUPDESCWITHCOND", new Object[] { field, fieldName, "", directionText });
        }
        break;
      }
      return ReportDefinitionResources.loadMessage(getReport().getLocale(), "GROUPDESCNOCOND", new Object[] { field, fieldName, directionText });
    }
    
    public static final class NotFoundException
      extends CrystalException
    {
      /**
       * One shared instance, built when the class loads; getInstance returns that same object on
       * every call.
       */
      public static final NotFoundException instance = new NotFoundException(ReportDefinitionResources.getFactory(), "GroupAreaPairNotFound");
      
      private NotFoundException(CrystalResourcesFactory factory, String key) {
        super(factory, key);
      }
      

      public static final NotFoundException getInstance()
      {
        return instance;
      }
    }
  }
  
  /**
   * Details pair; only its top area gets sections, and the overrides below look at the top area
   * alone.
   */
  public static class DetailArea
    extends AreaPair
  {
    /**
     * Defaults to 1 and is written and read as a short.
     */
    protected int detailStyle = 1;
    
    private DetailArea() {}
    
    DetailArea(ReportDefinition report)
    {
      super(new AreaPairCode(AreaPairKind.detailArea, 0), report);
      

      // The bottom area stays empty.
      DetailsSection detailSection = new DetailsSection(0, this.topArea);
      this.topArea.addSection(detailSection);
    }
    
    @Override
    public boolean isVisibleIn(int idField)
    {
      return this.topArea.isSuppressibleAt(idField);
    }
    
    @Override
    public boolean isEmptyInBothAreas()
    {
      return this.topArea.isSuppressible();
    }
    
    @Override
    public boolean hasOverlap()
    {
      return this.topArea.hasSuppressFormula();
    }
    
    @Override
    Section createSection(boolean isFrontArea, int sectionIndex)
    {
      // isFrontArea is ignored, so every new section goes to the top area.
      return new DetailsSection(sectionIndex, this.topArea);
    }
    
    public int getDetailStyle()
    {
      return this.detailStyle;
    }
    
    void setDetailStyle(int s)
    {
      // Stored as given, with no range check.
      this.detailStyle = s;
    }
    
    @Override
    public boolean isAllSectionsFilled()
    {
      return this.topArea.isSuppressed();
    }
    
    @Override
    public String getDescriptionText()
    {
      return ReportDefinitionResources.loadString(getReport().getLocale(), "AREALDESCDETAIL");
    }
    
    @Override
    public boolean isSupported()
    {
      // Supported in every report kind except SUMMARY.
      return this.report.getReportKind() != ReportKind.SUMMARY;
    }
    
    @Override
    void writeContent(ITslvOutputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // The opening record of type 134 holds the detail style before the tag; the closing record
      // has type 135.
      ar.startRecord(134, 1792, 1);
      ar.writeShort(this.detailStyle);
      super.writeContent(ar, report);
      ar.endRecord();
      super.writeAreas(ar, report);
      ar.startRecord(135, 1792, 0);
      ar.endRecord();
    }
    
    static AreaPair readAreaPair(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      DetailArea detailAreaPair = new DetailArea();
      detailAreaPair.readDetailBody(ar, report);
      return detailAreaPair;
    }
    
    void readDetailBody(ITslvInputRecordArchive ar, ReportDefinition report)
      throws SaveLoadException, ArchiveException
    {
      // The style comes first, matching writeContent, and is read from every record; the tag after
      // it is optional.
      this.detailStyle = ar.readShort();
      if (ar.getRemainingRecordLength() > 0) {
        this.xmlTag.readFromArchive(ar);
      }
      ar.endRecord();
      super.readAreas(ar, report);
      ar.startRecord(135, 1792, 101);
      ar.endRecord();
    }
    
    @Override
    final boolean isDetailArea()
    {
      return true;
    }

    final boolean isTallDetail()
    {
      // Section 0 of the top area is assumed to be a DetailsSection. Any other section type there
      // would cause a ClassCastException.
      return ((DetailsSection)getTopSection(0)).isTall();
    }
  }
}
