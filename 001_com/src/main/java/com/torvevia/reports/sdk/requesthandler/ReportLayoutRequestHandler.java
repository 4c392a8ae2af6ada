/*
 * Turns generic layout requests into report-definition commands that insert, delete, rename,
 * resize, format and reorder the sections and areas of the current report document. The insert,
 * delete and modify handlers read their parameters from the request's PropertyBag. They find the
 * target area or section by name in the report definition and throw a GeneralException when the
 * name is not found. Changes go through executeCommand as command objects; the one direct write is
 * the name of a newly inserted section. Format objects are compared with the stored
 * SectionProperties by buildAreaAttributes and buildSectionAttributes, and a properties command is
 * issued only when that comparison yields at least one attribute.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ChangeAreaNameCommand;
import com.dranetor.reports.reportdefinition.ChangeGroupOptionsCommand;
import com.dranetor.reports.reportdefinition.ChangeReportKindCommand;
import com.dranetor.reports.reportdefinition.ChangeSectionHeightCommand;
import com.dranetor.reports.reportdefinition.ChangeSectionNameCommand;
import com.dranetor.reports.reportdefinition.DeleteSectionCommand;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertSectionCommand;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.dranetor.reports.reportdefinition.ReorderSectionsCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SectionPropertiesEnum;
import com.dranetor.reports.reportdefinition.SetAreaPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetMultiColumnInfoCommand;
import com.dranetor.reports.reportdefinition.SetSectionPropertiesCommand;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IPageAreaFormat;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISectionFormat;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.priterio.sdk.enums.DetailPrintingDirection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ReportLayoutRequestHandler
  extends BaseRequestHandler
{
  /**
   * The constructor is private, so instances come only from this factory; the document is handed
   * to the base constructor and the handlers then work on this.currentDocument.
   */
  public static ReportLayoutRequestHandler create(ReportDocument reportDocument)
  {
    return new ReportLayoutRequestHandler(reportDocument);
  }
  
  private ReportLayoutRequestHandler(ReportDocument reportDocument)
  {
    super(reportDocument);
  }
  
  /**
   * Creates an empty section through a command and then copies the requested section's name,
   * height and format onto it, so the sent ISection is used only as a template.
   */
  public void insertSection(GenericRequest genericRequest)
    throws CrystalException
  {
    // The host name selects the area, the object is the template section and the index is the
    // insert position inside that area.
    PropertyBag propertyBag1 = (PropertyBag)genericRequest.getObject();
    String str = propertyBag1.getStringValue("InsDelGeneric_HostName");
    ISection section = (ISection)propertyBag1.get("InsDelGeneric_Object");
    int i = propertyBag1.getIntValue("InsDelGeneric_Index");
    Area area = this.currentDocument.getReportDefinition().findAreaByName(str);
    if (area == null) {
      throw new GeneralException("JRC00001851", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { str });
    }
    // An index past the end is clamped to append: with 3 sections and index 7, i becomes 3 and the
    // new section lands fourth, at position 3.
    if (i > area.getSections().size()) {
      i = area.getSections().size();
    }
    Object unused = null;
    // The insert command creates the section at position i, which is why the new section is read
    // back from the same index right after.
    executeCommand(InsertSectionCommand.create(this.currentDocument, area, i));
    

    assert (i < area.getSections().size());
    // Read after the command has run, so the comparison below is against the height the new
    // section was created with.
    Section newSection = area.getSections().get(i);
    // The name is written straight onto the section model instead of through a
    // ChangeSectionNameCommand.
    newSection.setName(section.getName());
    // A height command is issued only when the template's height differs from the new section's
    // height, so an equal height costs no extra command.
    if (section.getHeight() != newSection.getHeight())
    {
      Object unused2 = null;
      executeCommand(ChangeSectionHeightCommand.create(this.currentDocument, newSection, section.getHeight()));
    }
    // Formatting runs last, after the section exists and has its height, and adds a properties
    // command only when the template's format yields attributes.
    applySectionFormat(newSection, section.getFormat());
  }
  
  /**
   * Removes the section at the given index within the named area, addressing it by a SectionCode
   * built from the area's code and that index.
   */
  public void deleteSection(GenericRequest genericRequest)
    throws CrystalException
  {
    PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
    String str = propertyBag.getStringValue("InsDelGeneric_HostName");
    int i = propertyBag.getIntValue("InsDelGeneric_Index");
    Area area = this.currentDocument.getReportDefinition().findAreaByName(str);
    if (area == null) {
      throw new GeneralException("JRC00001852", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { str });
    }
    AreaCode areaCode = area.getAreaCode();
    // Unlike insertSection, the index is passed on as given, with no clamping to the area's
    // section count.
    SectionCode sectionCode = new SectionCode(areaCode, i);
    Object unused = null;
    executeCommand(DeleteSectionCommand.create(this.currentDocument, sectionCode));
  }
  
  /**
   * Applies only the keys present in the request bag, so an absent Name, Height (or MinHeight) or Format leaves
   * that part of the section untouched.
   */
  public void modifySection(GenericRequest genericRequest)
    throws CrystalException
  {
    IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
    PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
    String sectionName = propertyBag.getStringValue("ModifyGeneric_HostName");
    Section section = this.currentDocument.getReportDefinition().findSectionByName(sectionName);
    if (section == null) {
      throw new GeneralException("JRC00001853", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { sectionName });
    }
    // A rename command is sent only when the requested name differs from the current one, so
    // resending the same name is a no-op.
    if (propertyBag.containsKey("Name"))
    {
      String newName = propertyBag.getStringValue("Name");
      if (!newName.equals(section.getName()))
      {
        Object unused = null;
        executeCommand(ChangeSectionNameCommand.create(this.currentDocument, section.getSectionCode(), newName));
      }
    }
    // MinHeight (autoFitSections) is a section height as well; it is applied like Height.
    String heightKey = propertyBag.containsKey("Height") ? "Height" : "MinHeight";
    // When the bag holds both keys, Height wins; when it holds neither, heightKey is MinHeight,
    // this test fails and the height stays as it is.
    if (propertyBag.containsKey(heightKey))
    {
      int i = propertyBag.getIntValue(heightKey);
      Object unused2 = null;
      executeCommand(ChangeSectionHeightCommand.create(this.currentDocument, section, i));
    }
    // The format value must be an ISectionFormat; it is compared with the section's stored
    // properties inside applySectionFormat.
    if (propertyBag.containsKey("Format")) {
      applySectionFormat(section, (ISectionFormat)propertyBag.get("Format"));
    }
  }
  
  /**
   * Same lookup-and-apply shape as modifySection, but for an area: an optional rename followed by
   * an optional format, each done only when its key is in the bag.
   */
  public void modifyArea(GenericRequest genericRequest)
    throws CrystalException
  {
    IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
    PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
    String areaName = propertyBag.getStringValue("ModifyGeneric_HostName");
    Area area = this.currentDocument.getReportDefinition().findAreaByName(areaName);
    if (area == null) {
      throw new GeneralException("JRC00001854", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { areaName });
    }
    if (propertyBag.containsKey("Name"))
    {
      String newName = propertyBag.getStringValue("Name");
      // As with sections, renaming to the name the area already has sends no command.
      if (!newName.equals(area.getName()))
      {
        Object unused = null;
        executeCommand(ChangeAreaNameCommand.create(this.currentDocument, area.getAreaCode(), newName));
      }
    }
    if (propertyBag.containsKey("Format")) {
      applyAreaFormat(area, (IAreaFormat)propertyBag.get("Format"));
    }
  }
  
  /**
   * Static and side-effect free: it only compares the format with the area's stored
   * SectionProperties and returns the FormattingAttribute set that applyAreaFormat then sends in
   * one command.
   */
  static Set buildAreaAttributes(Area area, IAreaFormat areaFormat)
  {
    HashSet hashSet = new HashSet();
    
    SectionAreaFormatConditionFormulas sectionAreaFormatConditionFormulas = areaFormat.getConditionFormulas();
    SectionProperties sectionProperties = area.getSectionProperties();
    
    // Each flag follows the same rule: an attribute is added when the requested value differs from
    // the stored one or when createFormulaDescription returns a description for the pair of new
    // and stored condition formulas. For example, hideArea stored false, requested false and a
    // null description adds nothing.
    boolean bool = areaFormat.getEnableHideForDrillDown();
    FormulaDescription formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas
      .getFormula(SectionAreaFormatConditionFormulaType.enableHideForDrillDown), sectionProperties
      .getHideAreaFormula());
    if ((bool != sectionProperties.isHideArea()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.hideArea, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    // Keep-together, new page after and before, print at bottom, reset page number and suppress
    // repeat the hideArea rule, each with its own condition formula type and stored formula.
    bool = areaFormat.getEnableKeepTogether();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableKeepTogether), sectionProperties.getKeepTogetherFormula());
    if ((bool != sectionProperties.isKeepTogether()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.keepTogether, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = areaFormat.getEnableNewPageAfter();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageAfter), sectionProperties.getNewPageAfterFormula());
    if ((bool != sectionProperties.isNewPageAfter()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = areaFormat.getEnableNewPageBefore();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageBefore), sectionProperties.getNewPageBeforeFormula());
    if ((bool != sectionProperties.isNewPageBefore()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageBefore, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = areaFormat.getEnablePrintAtBottomOfPage();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage), sectionProperties.getPrintAtBottomOfPageFormula());
    if ((bool != sectionProperties.isPrintAtBottomOfPage()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.printAtBottomOfPage, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = areaFormat.getEnableResetPageNumberAfter();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas
      .getFormula(SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter), sectionProperties.getResetPageNAfterFormula());
    if ((bool != sectionProperties.isResetPageNAfter()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.resetPageNAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = areaFormat.getEnableSuppress();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppress), sectionProperties.getSuppressFormula());
    if ((bool != sectionProperties.isSuppressed()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.suppress, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    // The reserve-minimum-page-footer flag is only considered for page area formats on areas for
    // which isPage() holds and isHeader() does not, and it carries no condition formula.
    if (((areaFormat instanceof IPageAreaFormat)) && (area.isPage() && !area.isHeader())) {
      // Here the stored value is read first and the requested value second; only a difference adds
      // the attribute, built without a formula description.
      bool = sectionProperties.isReserveMinimumPageFooter();
      boolean enableReserveMinimumPageFooter = ((IPageAreaFormat)areaFormat).getEnableReserveMinimumPageFooter();
      if (bool != enableReserveMinimumPageFooter) {
        hashSet.add(new FormattingAttribute(SectionPropertiesEnum.reserveMinimumPageFooter, enableReserveMinimumPageFooter ? BooleanValue.TRUE : BooleanValue.FALSE));
      }
    }
    return hashSet;
  }
  
  /**
   * Sends the attribute diff for the area, then handles what a format type carries beyond the
   * shared flags: group options for group areas, or the multi-column layout and report kind for
   * detail areas.
   */
  private void applyAreaFormat(Area area, IAreaFormat areaFormat)
    throws CrystalException
  {
    Set set = buildAreaAttributes(area, areaFormat);
    // An empty diff sends no SetAreaPropertiesCommand.
    if (set.size() > 0)
    {
      Object unused = null;
      executeCommand(SetAreaPropertiesCommand.create(this.currentDocument, area, set));
    }
    // The group options command is issued on every group-format call, whether or not the two flags
    // changed.
    if ((areaFormat instanceof IGroupAreaFormat))
    {
      IGroupAreaFormat groupAreaFormat = (IGroupAreaFormat)areaFormat;
      assert (area.isGroup());
      IGroupRegion groupRegion = (AreaPair.GroupAreaPair)area.getAreaPair();
      IGroupOptions groupOptions = groupRegion.getGroupOptions();
      Object unused = null;
      // The group's existing value from getGroupLevel() is passed back unchanged, so only the repeat-header
      // and keep-group-together flags are altered.
      executeCommand(ChangeGroupOptionsCommand.createCommand(this.currentDocument, groupOptions, groupAreaFormat
        .getEnableRepeatGroupHeader(), groupAreaFormat.getEnableKeepGroupTogether(), groupRegion.getGroupLevel()));
    }
    else if ((areaFormat instanceof IDetailAreaFormat))
    {
      IDetailAreaFormat detailAreaFormat = (IDetailAreaFormat)areaFormat;
      // Multi-column formatting is applied only when the detail format enables it; otherwise the
      // report is set to columnar.
      if (detailAreaFormat.getEnableMultipleColumnFormatting())
      {
        // The detail width and the horizontal and vertical gaps come from the request, while the
        // detail height is kept from the report's current MultiColumnInfo.
        int i = detailAreaFormat.getDetailWidth();
        int j = detailAreaFormat.getHorizontalGap();
        int k = detailAreaFormat.getVerticalGap();
        DetailPrintingDirection detailPrintingDirection = EROMToJRCTypeUtility.convertDetailPrintDirection(detailAreaFormat
          .getDetailPrintDirection());
        boolean bool = detailAreaFormat.getEnableFormatGroupWithMultipleColumn();
        // The two string parts of the MultiColumnInfo are passed as empty strings.
        String str = "";
        String labelPart = "";
        int m = this.currentDocument.getReportDefinition().getMultiColumnInfo().getDetailHeight();
        MultiColumnInfo multiColumnInfo = new MultiColumnInfo(str, labelPart, i, m, j, k, detailPrintingDirection, bool);
        // The multi-column settings are stored before the report kind is switched to multiColumn,
        // so the kind change finds the new layout already in place.
        executeCommand(SetMultiColumnInfoCommand.create(this.currentDocument, multiColumnInfo));
        // The kind change to multiColumn is sent without first checking the current kind, unlike
        // the columnar branch below.
        executeCommand(ChangeReportKindCommand.create(this.currentDocument, ReportKind.multiColumn));
      }
      else
      {
        // Switching back to columnar is skipped when the report already has that kind, so repeated
        // requests add no command.
        if (this.currentDocument.getReportKind() != ReportKind.columnar) {
          executeCommand(ChangeReportKindCommand.create(this.currentDocument, ReportKind.columnar));
        }
      }
    }
  }
  
  /**
   * Static diff of a section format against the section's stored properties, built the same way as
   * buildAreaAttributes but with the section-only flags and without hideArea or the page-footer
   * reservation.
   */
  static Set buildSectionAttributes(Section section, ISectionFormat sectionFormat)
  {
    HashSet hashSet = new HashSet();
    
    SectionAreaFormatConditionFormulas sectionAreaFormatConditionFormulas = sectionFormat.getConditionFormulas();
    SectionProperties sectionProperties = section.getSectionProperties();
    
    boolean bool = sectionFormat.getEnableKeepTogether();
    FormulaDescription formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableKeepTogether), sectionProperties.getKeepTogetherFormula());
    if ((bool != sectionProperties.isKeepTogether()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.keepTogether, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = sectionFormat.getEnableNewPageAfter();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageAfter), sectionProperties.getNewPageAfterFormula());
    if ((bool != sectionProperties.isNewPageAfter()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = sectionFormat.getEnableNewPageBefore();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageBefore), sectionProperties.getNewPageBeforeFormula());
    if ((bool != sectionProperties.isNewPageBefore()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageBefore, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = sectionFormat.getEnablePrintAtBottomOfPage();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage), sectionProperties.getPrintAtBottomOfPageFormula());
    if ((bool != sectionProperties.isPrintAtBottomOfPage()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.printAtBottomOfPage, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = sectionFormat.getEnableResetPageNumberAfter();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas
      .getFormula(SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter), sectionProperties.getResetPageNAfterFormula());
    if ((bool != sectionProperties.isResetPageNAfter()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.resetPageNAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = sectionFormat.getEnableSuppress();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppress), sectionProperties.getSuppressFormula());
    if ((bool != sectionProperties.isSuppressed()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.suppress, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    // Suppress-if-blank and underlay-section exist only at section level and follow the same
    // changed-or-formula rule as the flags above.
    bool = sectionFormat.getEnableSuppressIfBlank();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppressIfBlank), sectionProperties.getSuppressBlankSectionFormula());
    if ((bool != sectionProperties.isSuppressBlankSection()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.suppressBlankSection, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    bool = sectionFormat.getEnableUnderlaySection();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableUnderlaySection), sectionProperties.getUnderlaySectionFormula());
    if ((bool != sectionProperties.isUnderlaySection()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.underlaySection, bool ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
    }
    // The colour is converted first because the comparison and the ColourValue both work on
    // java.awt.Color.
    Color color = EROMToJRCTypeUtility.convertColor(sectionFormat.getBackgroundColor());
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.backgroundColor), sectionProperties.getBackgroundColourFormula());
    // With neither a colour nor a formula description, an attribute with a null value and the
    // extra true argument is added every time, even if the stored colour is already unset.
    if ((color == null) && (formulaDescription == null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.backgroundColour, null, true));
    } else if ((color != sectionProperties.getBackgroundColour()) || (formulaDescription != null)) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.backgroundColour, ColourValue.fromColor(color), formulaDescription));
    }
    // A null CSS class is treated as the empty string before it is compared.
    String str = sectionFormat.getCssClass() == null ? "" : sectionFormat.getCssClass();
    formulaDescription = createFormulaDescription(sectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.cssClass), sectionProperties.getCssClassFormula());
    // Only a change in the class string adds this attribute; a formula description by itself does
    // not, unlike the boolean flags and the colour.
    if (!str.equals(sectionProperties.getCssClass())) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.cssClass, StringValue.fromString(str), formulaDescription));
    }
    // Relative positions carry no condition formula, so only a changed value adds the attribute.
    bool = sectionFormat.getEnableRelativePositions();
    if (bool != sectionProperties.isRelativePositions()) {
      hashSet.add(new FormattingAttribute(SectionPropertiesEnum.relativePositions, bool ? BooleanValue.TRUE : BooleanValue.FALSE));
    }
    return hashSet;
  }
  
  /**
   * Shared by insertSection and modifySection; it sends one SetSectionPropertiesCommand holding
   * every changed attribute, or nothing when the diff is empty.
   */
  private void applySectionFormat(Section section, ISectionFormat sectionFormat)
    throws CrystalException
  {
    Set set = buildSectionAttributes(section, sectionFormat);
    if (set.size() > 0)
    {
      Object unused = null;
      executeCommand(SetSectionPropertiesCommand.create(this.currentDocument, section, set));
    }
  }
  
  /**
   * Moves a named section to a target position within its own area by building the full new order
   * and handing it to one ReorderSectionsCommand.
   */
  public void reorderSections(ReorderObjectRequest reorderObjectRequest)
    throws CrystalException
  {
    String sectionName = reorderObjectRequest.getReqObjectName();
    int i = reorderObjectRequest.getTargetPosition();
    Section section1 = this.currentDocument.getReportDefinition().findSectionByName(sectionName);
    
    // The list holds the area's other sections in their current order, leaving out any section
    // whose name matches the moved one.
    ArrayList arrayList = new ArrayList();
    for (Section section2 : section1.getArea().getSections()) {
      if (!sectionName.equals(section2.getName())) {
        arrayList.add(section2);
      }
    }
    // The target index refers to the final order: with A, B, C, moving A to 2 gives [B, C] and
    // appends A, while moving C to 0 inserts into [A, B] to give [C, A, B].
    if (i == arrayList.size()) {
      arrayList.add(section1);
    } else if (i < arrayList.size()) {
      arrayList.add(i, section1);
    } else {
      assert (false);
      log.error("Invalid target index specified for reorder section operation");
    }
    // The whole ordered list is sent at once, so the command receives every section of the area in
    // its new order.
    executeCommand(ReorderSectionsCommand.create(this.currentDocument, arrayList));
  }
}
