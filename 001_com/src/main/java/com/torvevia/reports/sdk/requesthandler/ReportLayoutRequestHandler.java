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
  public static ReportLayoutRequestHandler create(ReportDocument paramReportDocument)
  {
    return new ReportLayoutRequestHandler(paramReportDocument);
  }
  
  private ReportLayoutRequestHandler(ReportDocument paramReportDocument)
  {
    super(paramReportDocument);
  }
  
  /**
   * Inserts a section into the area named by the request's host name at the requested index, then
   * copies the name, height and format of the supplied ISection onto it; an unknown area name
   * raises AreaSectionNotFound.
   */
  public void insertSection(GenericRequest paramGenericRequest)
    throws CrystalException
  {
    PropertyBag localPropertyBag1 = (PropertyBag)paramGenericRequest.getObject();
    String str = localPropertyBag1.getStringValue("InsDelGeneric_HostName");
    ISection localISection = (ISection)localPropertyBag1.get("InsDelGeneric_Object");
    int i = localPropertyBag1.getIntValue("InsDelGeneric_Index");
    Area localArea = this.currentDocument.getReportDefinition().findAreaByName(str);
    if (localArea == null) {
      throw new GeneralException("JRC00001851", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { str });
    }
    // An index past the end is clamped so the new section is appended rather than rejected; for an
    // area holding 3 sections, a requested index of 7 becomes 3.
    if (i > localArea.getSections().size()) {
      i = localArea.getSections().size();
    }
    Object localObject = null;
    executeCommand(InsertSectionCommand.create(this.currentDocument, localArea, i));
    

    // After the insert the clamped index i is at most the old size, so it always addresses a slot
    // in the now longer list, which makes the new section at i the one just inserted.
    assert (i < localArea.getSections().size());
    Section localSection = (Section)localArea.getSections().get(i);
    // The request's name is applied directly to the new section object, not through a command, so
    // this step runs only after the insert command has produced the section.
    localSection.setName(localISection.getName());
    // The height command runs only when the requested height differs from what the new section
    // already has, so an unchanged height adds no command.
    if (localISection.getHeight() != localSection.getHeight())
    {
      Object localObject1 = null;
      executeCommand(ChangeSectionHeightCommand.create(this.currentDocument, localSection, localISection.getHeight()));
    }
    // Formatting comes last because buildSectionAttributes compares against the section's current
    // properties, which must already be those of the inserted section.
    applySectionFormat(localSection, localISection.getFormat());
  }
  
  /**
   * Deletes the section at the requested index of the named area; unlike insert, the index is not
   * clamped here and is passed on as given in the SectionCode.
   */
  public void deleteSection(GenericRequest paramGenericRequest)
    throws CrystalException
  {
    PropertyBag localPropertyBag = (PropertyBag)paramGenericRequest.getObject();
    String str = localPropertyBag.getStringValue("InsDelGeneric_HostName");
    int i = localPropertyBag.getIntValue("InsDelGeneric_Index");
    Area localArea = this.currentDocument.getReportDefinition().findAreaByName(str);
    if (localArea == null) {
      throw new GeneralException("JRC00001852", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { str });
    }
    AreaCode localAreaCode = localArea.getAreaCode();
    SectionCode localSectionCode = new SectionCode(localAreaCode, i);
    Object localObject = null;
    executeCommand(DeleteSectionCommand.create(this.currentDocument, localSectionCode));
  }
  
  /**
   * Applies only the keys present in the request bag, so an absent Name, Height (or MinHeight) or Format leaves
   * that part of the section untouched.
   */
  public void modifySection(GenericRequest paramGenericRequest)
    throws CrystalException
  {
    IReportDefinition localIReportDefinition = this.currentDocument.getReportDefinition();
    PropertyBag localPropertyBag = (PropertyBag)paramGenericRequest.getObject();
    String str1 = localPropertyBag.getStringValue("ModifyGeneric_HostName");
    Section localSection = this.currentDocument.getReportDefinition().findSectionByName(str1);
    if (localSection == null) {
      throw new GeneralException("JRC00001853", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { str1 });
    }
    if (localPropertyBag.containsKey("Name"))
    {
      String str2 = localPropertyBag.getStringValue("Name");
      // A name equal to the current one is skipped so no command runs for it.
      if (!str2.equals(localSection.getName()))
      {
        Object localObject = null;
        executeCommand(ChangeSectionNameCommand.create(this.currentDocument, localSection.getSectionCode(), str2));
      }
    }
    // MinHeight (autoFitSections) is a section height as well; it is applied like Height.
    String heightKey = localPropertyBag.containsKey("Height") ? "Height" : "MinHeight";
    if (localPropertyBag.containsKey(heightKey))
    {
      // Height is applied whenever the key is present, even if it equals the current height.
      int i = localPropertyBag.getIntValue(heightKey);
      Object localObject1 = null;
      executeCommand(ChangeSectionHeightCommand.create(this.currentDocument, localSection, i));
    }
    if (localPropertyBag.containsKey("Format")) {
      applySectionFormat(localSection, (ISectionFormat)localPropertyBag.get("Format"));
    }
  }
  
  /**
   * Same pattern as modifySection but for an area: only Name and Format are accepted, and each is
   * applied only when its key is in the bag.
   */
  public void modifyArea(GenericRequest paramGenericRequest)
    throws CrystalException
  {
    IReportDefinition localIReportDefinition = this.currentDocument.getReportDefinition();
    PropertyBag localPropertyBag = (PropertyBag)paramGenericRequest.getObject();
    String str1 = localPropertyBag.getStringValue("ModifyGeneric_HostName");
    Area localArea = this.currentDocument.getReportDefinition().findAreaByName(str1);
    if (localArea == null) {
      throw new GeneralException("JRC00001854", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { str1 });
    }
    if (localPropertyBag.containsKey("Name"))
    {
      String str2 = localPropertyBag.getStringValue("Name");
      if (!str2.equals(localArea.getName()))
      {
        Object localObject = null;
        executeCommand(ChangeAreaNameCommand.create(this.currentDocument, localArea.getAreaCode(), str2));
      }
    }
    if (localPropertyBag.containsKey("Format")) {
      applyAreaFormat(localArea, (IAreaFormat)localPropertyBag.get("Format"));
    }
  }
  
  /**
   * Builds the set of area attributes that differ from the area's current properties. An attribute
   * is included when its boolean value changed or when a condition formula resolves to non-null,
   * so a formula is always sent even if the flag is unchanged. An empty set means nothing needs to
   * change.
   */
  static Set buildAreaAttributes(Area paramArea, IAreaFormat paramIAreaFormat)
  {
    HashSet localHashSet = new HashSet();
    
    SectionAreaFormatConditionFormulas localSectionAreaFormatConditionFormulas = paramIAreaFormat.getConditionFormulas();
    SectionProperties localSectionProperties = paramArea.getSectionProperties();
    
    boolean bool = paramIAreaFormat.getEnableHideForDrillDown();
    FormulaDescription localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas
      .getFormula(SectionAreaFormatConditionFormulaType.enableHideForDrillDown), localSectionProperties
      .getHideAreaFormula());
    if ((bool != localSectionProperties.isHideArea()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.hideArea, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramIAreaFormat.getEnableKeepTogether();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableKeepTogether), localSectionProperties.getKeepTogetherFormula());
    if ((bool != localSectionProperties.isKeepTogether()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.keepTogether, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramIAreaFormat.getEnableNewPageAfter();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageAfter), localSectionProperties.getNewPageAfterFormula());
    if ((bool != localSectionProperties.isNewPageAfter()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramIAreaFormat.getEnableNewPageBefore();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageBefore), localSectionProperties.getNewPageBeforeFormula());
    if ((bool != localSectionProperties.isNewPageBefore()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageBefore, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramIAreaFormat.getEnablePrintAtBottomOfPage();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage), localSectionProperties.getPrintAtBottomOfPageFormula());
    if ((bool != localSectionProperties.isPrintAtBottomOfPage()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.printAtBottomOfPage, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramIAreaFormat.getEnableResetPageNumberAfter();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas
      .getFormula(SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter), localSectionProperties.getResetPageNAfterFormula());
    if ((bool != localSectionProperties.isResetPageNAfter()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.resetPageNAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramIAreaFormat.getEnableSuppress();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppress), localSectionProperties.getSuppressFormula());
    if ((bool != localSectionProperties.isSuppressed()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.suppress, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    // The reserve-minimum-page-footer flag is only considered for page area formats on areas for
    // which hb() holds, and it carries no condition formula.
    if (((paramIAreaFormat instanceof IPageAreaFormat)) && (paramArea.isPage() && !paramArea.isHeader())) {
      bool = localSectionProperties.isReserveMinimumPageFooter();
      boolean bool2 = ((IPageAreaFormat)paramIAreaFormat).getEnableReserveMinimumPageFooter();
      if (bool != bool2) {
        localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.reserveMinimumPageFooter, bool2 ? BooleanValue.TRUE : BooleanValue.FALSE));
      }
    }
    return localHashSet;
  }
  
  private void applyAreaFormat(Area paramArea, IAreaFormat paramIAreaFormat)
    throws CrystalException
  {
    Set localSet = buildAreaAttributes(paramArea, paramIAreaFormat);
    // No command runs for an empty attribute set, so an unchanged format adds nothing.
    if (localSet.size() > 0)
    {
      Object localObject = null;
      executeCommand(SetAreaPropertiesCommand.create(this.currentDocument, paramArea, localSet));
    }
    // Group and detail formats carry settings outside the attribute set; group options and the
    // report kind are changed through their own commands after the attributes are set.
    if ((paramIAreaFormat instanceof IGroupAreaFormat))
    {
      IGroupAreaFormat localIGroupAreaFormat = (IGroupAreaFormat)paramIAreaFormat;
      // A group area format is expected only on an area whose pair is a group pair, since the cast
      // to AreaPair.GroupAreaPair relies on it.
      assert (paramArea.isGroup());
      IGroupRegion localIGroupRegion = (AreaPair.GroupAreaPair)paramArea.getAreaPair();
      IGroupOptions localIGroupOptions = localIGroupRegion.getGroupOptions();
      Object localObject = null;
      // The group's existing value from xy() is passed back unchanged, so only the repeat-header
      // and keep-group-together flags are altered.
      executeCommand(ChangeGroupOptionsCommand.createCommand(this.currentDocument, localIGroupOptions, localIGroupAreaFormat
        .getEnableRepeatGroupHeader(), localIGroupAreaFormat.getEnableKeepGroupTogether(), localIGroupRegion.getGroupLevel()));
    }
    else if ((paramIAreaFormat instanceof IDetailAreaFormat))
    {
      IDetailAreaFormat localIDetailAreaFormat = (IDetailAreaFormat)paramIAreaFormat;
      if (localIDetailAreaFormat.getEnableMultipleColumnFormatting())
      {
        int i = localIDetailAreaFormat.getDetailWidth();
        int j = localIDetailAreaFormat.getHorizontalGap();
        int k = localIDetailAreaFormat.getVerticalGap();
        DetailPrintingDirection localDetailPrintingDirection = EROMToJRCTypeUtility.convertDetailPrintDirection(localIDetailAreaFormat
          .getDetailPrintDirection());
        boolean bool = localIDetailAreaFormat.getEnableFormatGroupWithMultipleColumn();
        String str = "";
        String str2 = "";
        // The value taken from the report definition is passed through unchanged as the
        // MultiColumnInfo field that the request does not supply; the two string fields are left
        // empty.
        int m = this.currentDocument.getReportDefinition().getMultiColumnInfo().getDetailHeight();
        MultiColumnInfo localMultiColumnInfo = new MultiColumnInfo(str, str2, i, m, j, k, localDetailPrintingDirection, bool);
        // The multi-column info is set before the report kind switches to multiColumn, so the new
        // kind already has its layout values when it applies.
        executeCommand(SetMultiColumnInfoCommand.create(this.currentDocument, localMultiColumnInfo));
        executeCommand(ChangeReportKindCommand.create(this.currentDocument, ReportKind.multiColumn));
      }
      else
      {
        // Turning multiple columns off switches the kind back to columnar, and only when it is not
        // already columnar, so no redundant command is added.
        if (this.currentDocument.getReportKind() != ReportKind.columnar) {
          executeCommand(ChangeReportKindCommand.create(this.currentDocument, ReportKind.columnar));
        }
      }
    }
  }
  
  /**
   * Section counterpart of buildAreaAttributes with extra flags: suppress-if-blank, underlay,
   * background colour, CSS class and relative positions. The same changed-or-has-formula rule
   * applies to the boolean flags.
   */
  static Set buildSectionAttributes(Section paramSection, ISectionFormat paramISectionFormat)
  {
    HashSet localHashSet = new HashSet();
    
    SectionAreaFormatConditionFormulas localSectionAreaFormatConditionFormulas = paramISectionFormat.getConditionFormulas();
    SectionProperties localSectionProperties = paramSection.getSectionProperties();
    
    boolean bool = paramISectionFormat.getEnableKeepTogether();
    FormulaDescription localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableKeepTogether), localSectionProperties.getKeepTogetherFormula());
    if ((bool != localSectionProperties.isKeepTogether()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.keepTogether, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramISectionFormat.getEnableNewPageAfter();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageAfter), localSectionProperties.getNewPageAfterFormula());
    if ((bool != localSectionProperties.isNewPageAfter()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramISectionFormat.getEnableNewPageBefore();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageBefore), localSectionProperties.getNewPageBeforeFormula());
    if ((bool != localSectionProperties.isNewPageBefore()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.newPageBefore, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramISectionFormat.getEnablePrintAtBottomOfPage();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage), localSectionProperties.getPrintAtBottomOfPageFormula());
    if ((bool != localSectionProperties.isPrintAtBottomOfPage()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.printAtBottomOfPage, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramISectionFormat.getEnableResetPageNumberAfter();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas
      .getFormula(SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter), localSectionProperties.getResetPageNAfterFormula());
    if ((bool != localSectionProperties.isResetPageNAfter()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.resetPageNAfter, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramISectionFormat.getEnableSuppress();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppress), localSectionProperties.getSuppressFormula());
    if ((bool != localSectionProperties.isSuppressed()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.suppress, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramISectionFormat.getEnableSuppressIfBlank();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppressIfBlank), localSectionProperties.getSuppressBlankSectionFormula());
    if ((bool != localSectionProperties.isSuppressBlankSection()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.suppressBlankSection, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    bool = paramISectionFormat.getEnableUnderlaySection();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableUnderlaySection), localSectionProperties.getUnderlaySectionFormula());
    if ((bool != localSectionProperties.isUnderlaySection()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.underlaySection, bool ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
    }
    Color localColor = EROMToJRCTypeUtility.convertColor(paramISectionFormat.getBackgroundColor());
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.backgroundColor), localSectionProperties.getBackgroundColourFormula());
    // With no colour and no formula, an attribute with a null value and the true flag is added
    // every time, even if the section already has no colour.
    if ((localColor == null) && (localFormulaDescription == null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.backgroundColour, null, true));
    } else if ((localColor != localSectionProperties.getBackgroundColour()) || (localFormulaDescription != null)) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.backgroundColour, ColourValue.fromColor(localColor), localFormulaDescription));
    }
    // A null CSS class is treated as the empty string, so the string comparison below never
    // receives null.
    String str = paramISectionFormat.getCssClass() == null ? "" : paramISectionFormat.getCssClass();
    localFormulaDescription = createFormulaDescription(localSectionAreaFormatConditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.cssClass), localSectionProperties.getCssClassFormula());
    // The CSS class attribute is added only when the string differs; a formula alone does not add
    // it, unlike the boolean flags.
    if (!str.equals(localSectionProperties.getCssClass())) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.cssClass, StringValue.fromString(str), localFormulaDescription));
    }
    bool = paramISectionFormat.getEnableRelativePositions();
    // Relative positions carry no condition formula and are compared on the value alone.
    if (bool != localSectionProperties.isRelativePositions()) {
      localHashSet.add(new FormattingAttribute(SectionPropertiesEnum.relativePositions, bool ? BooleanValue.TRUE : BooleanValue.FALSE));
    }
    return localHashSet;
  }
  
  private void applySectionFormat(Section paramSection, ISectionFormat paramISectionFormat)
    throws CrystalException
  {
    Set localSet = buildSectionAttributes(paramSection, paramISectionFormat);
    if (localSet.size() > 0)
    {
      Object localObject = null;
      executeCommand(SetSectionPropertiesCommand.create(this.currentDocument, paramSection, localSet));
    }
  }
  
  /**
   * Moves the named section to the target position among the sections of its own area. The list is
   * rebuilt without the section and then reinserted, so the target is an index into the list with
   * the section removed; for four sections, a target of 3 puts it last.
   */
  public void reorderSections(ReorderObjectRequest paramReorderObjectRequest)
    throws CrystalException
  {
    String str1 = paramReorderObjectRequest.getReqObjectName();
    int i = paramReorderObjectRequest.getTargetPosition();
    Section localSection1 = this.currentDocument.getReportDefinition().findSectionByName(str1);
    
    ArrayList localArrayList = new ArrayList();
    for (Section localSection2 : localSection1.getArea().getSections()) {
      if (!str1.equals(localSection2.getName())) {
        localArrayList.add(localSection2);
      }
    }
    // A target equal to the size of the reduced list appends, a smaller one inserts, and a larger
    // one only logs an error. Even then the command still runs with the list that lacks the
    // section.
    if (i == localArrayList.size()) {
      localArrayList.add(localSection1);
    } else if (i < localArrayList.size()) {
      localArrayList.add(i, localSection1);
    } else {
      assert (false);
      log.error("Invalid target index specified for reorder section operation");
    }
    executeCommand(ReorderSectionsCommand.create(this.currentDocument, localArrayList));
  }
}
