/*
 * A summary field definition tied to one container: an area pair, a cross-tab object or a group
 * section. Which container it uses depends on the constructor that built it, and the choice is
 * recorded in kind. The summary name, description, title and raw text all go through
 * buildSummaryText. getBracedName and the two operand-text methods build formula-style strings
 * from the superclass braced name plus condition fields taken from the container. Loading goes
 * through readContainerPlacement, which stores only the kind and placementIndex. resolveReferences
 * must then run, once the owning report definition is available, to turn that index into a
 * cross-tab or area pair reference.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

public class ContainerPlacement
  extends SummaryFieldDef
  implements Cloneable
{
  /**
   * Container used by AREA_PAIR_KIND; null makes getLevel return -1 and getBracedName return an
   * empty string.
   */
  private AreaPair areaPair = null;
  private CrossTabObject crossTab = null;
  private GroupSection groupSection = null;
  /**
   * Container reference as read from the archive. resolveReferences matches it against cross-tab
   * placement codes, or against group index plus one, where 0 selects the report options area
   * pair.
   */
  private int placementIndex = 0;
  /**
   * Selects which container field is meaningful. It is set by each full constructor, and it stays
   * null after the bare constructor until readFrom overwrites it.
   */
  private SummaryKind kind;

  /**
   * Bare constructor for loading; all containers stay null and kind is unset until readFrom runs.
   */
  protected ContainerPlacement(DataDefinition paramDataDefinition)
  {
    super(paramDataDefinition);
  }

  /**
   * This is the only constructor that registers itself with its container via setContainer, so
   * paramAreaPair must not be null.
   */
  ContainerPlacement(DataDefinition paramDataDefinition, AreaPair paramAreaPair, CellValue paramCellValue1, ObjectKind paramObjectKind, CellValue paramCellValue2, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    super(paramDataDefinition, paramCellValue1, paramObjectKind, paramCellValue2, paramInt1, SummaryFieldDef.SummaryPlacement.PLACE_FIRST, SummaryFieldDef.CrossTabSummaryType.NOT_PERCENTAGE, paramInt2, paramBoolean);
    this.areaPair = paramAreaPair;
    this.kind = SummaryKind.AREA_PAIR_KIND;
    this.areaPair.setContainer(this);
  }

  /**
   * Unlike the other two constructors, this takes a caller-chosen CrossTabSummaryType and always
   * passes false for the final flag.
   */
  ContainerPlacement(DataDefinition paramDataDefinition, CrossTabObject paramCrossTabObject, CellValue paramCellValue1, ObjectKind paramObjectKind, CellValue paramCellValue2, int paramInt1, SummaryFieldDef.CrossTabSummaryType paramCrossTabSummaryType, int paramInt2)
  {
    super(paramDataDefinition, paramCellValue1, paramObjectKind, paramCellValue2, paramInt1, SummaryFieldDef.SummaryPlacement.PLACE_FIRST, paramCrossTabSummaryType, paramInt2, false);
    this.crossTab = paramCrossTabObject;
    this.kind = SummaryKind.CROSS_TAB_KIND;
  }

  ContainerPlacement(DataDefinition paramDataDefinition, GroupSection paramGroupSection, CellValue paramCellValue1, ObjectKind paramObjectKind, CellValue paramCellValue2, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    super(paramDataDefinition, paramCellValue1, paramObjectKind, paramCellValue2, paramInt1, SummaryFieldDef.SummaryPlacement.PLACE_FIRST, SummaryFieldDef.CrossTabSummaryType.NOT_PERCENTAGE, paramInt2, paramBoolean);
    this.groupSection = paramGroupSection;
    this.kind = SummaryKind.DETAIL_VALUE_GRID_KIND;
  }

  /**
   * Works on the object returned by clone(), so the receiver keeps its own area pair. The new area
   * pair is not told about its container here, unlike in the area pair constructor. A
   * CloneNotSupportedException is logged and turned into an unchecked IllegalStateException.
   */
  public ContainerPlacement withAreaPair(AreaPair paramAreaPair) {
    ContainerPlacement localContainerPlacement = null;
    try {
      localContainerPlacement = (ContainerPlacement)clone();
    } catch (CloneNotSupportedException localCloneNotSupportedException) {
      ReportLogger.logError(localCloneNotSupportedException);
      throw new IllegalStateException();
    }

    localContainerPlacement.areaPair = paramAreaPair;
    return localContainerPlacement;
  }

  public boolean isPlacedInContainer()
  {
    return true;
  }

  /**
   * Chooses the summarized field's name by order code. Codes 0 and 1 give the resolved name when
   * paramBoolean is true and the raw name otherwise; code 2 gives the plain name; other codes
   * leave it empty. When crossTabType is not NOT_PERCENTAGE, the name is wrapped in two localized
   * messages. Otherwise it is joined with the secondary field's name through buildDisplayText.
   */
  private String buildSummaryText(OrderKind paramOrderKind, boolean paramBoolean)
  {
    if (this.summarizedField == null) {
      return "";
    }

    String str1 = "";
    switch (paramOrderKind.getCode()) {
    case 0:
    case 1:
      if (paramBoolean)
        str1 = this.summarizedField.getResolvedName();
      else {
        str1 = this.summarizedField.getRawName();
      }
      break;
    case 2:
      str1 = this.summarizedField.getName();
    }

    if (str1 == "") {
      return "";
    }
    String str2 = "";
    if (this.crossTabType != SummaryFieldDef.CrossTabSummaryType.NOT_PERCENTAGE) {
      // The message key ends with the operation code, so code 6 loads SUMMARYTYPE6. Its text
      // becomes the single argument of the PERCENTAGESUMMARY message.
      String str3 = ReportDefinitionResources.loadMessage(this.dataDefinition.createReport().getLocale(), new StringBuffer().append("SUMMARYTYPE").append(String.valueOf(this.summaryOperation.getCode())).toString(), new Object[] { str1 });

      str2 = ReportDefinitionResources.loadMessage(this.dataDefinition.createReport().getLocale(), "PERCENTAGESUMMARY", new Object[] { str3 });
    }
    else
    {
      String str4 = "";
      if (this.secondaryField != null)
        str4 = this.secondaryField.getName();
      str2 = buildDisplayText(str1, str4);
    }

    return str2;
  }

  /**
   * Returns the raw name alone when paramBoolean is true or the raw name is empty. Otherwise the
   * name is combined with the secondary field's formula value, not its name as buildSummaryText
   * uses.
   */
  public String getDisplayNameFor(boolean paramBoolean) {
    if (this.summarizedField == null)
      return "";
    String str1 = this.summarizedField.getRawName();
    if ((paramBoolean) || (str1 == ""))
      return str1;
    String str2 = "";
    if (this.secondaryField != null) {
      str2 = this.secondaryField.getFormulaValue();
    }
    return buildDisplayText(str1, str2);
  }

  /**
   * The four summary texts below differ only in the OrderKind passed; getRawSummaryText alone asks
   * for raw names instead of resolved ones.
   */
  public String getSummaryName()
  {
    return buildSummaryText(OrderKind.SECOND, true);
  }

  public String getSummaryDescription() {
    return buildSummaryText(OrderKind.FIRST, true);
  }

  public String getSummaryTitle() {
    return buildSummaryText(OrderKind.NONE, true);
  }

  String getRawSummaryText() {
    return buildSummaryText(OrderKind.NONE, false);
  }

  /**
   * Yields the group's braced condition field. When GroupDefinition2 gives a non-empty name for
   * the field and condition index, that name is appended in quotes, so braced name {F} and
   * condition name c give {F}, "c". A missing condition field or an empty braced name gives an
   * empty string.
   */
  static final String buildConditionText(AreaPair.GroupAreaPair paramGroupAreaPair) {
    GroupDefinition2 localGroupDefinition2 = paramGroupAreaPair.getGroupDefinition();
    CellValue localCellValue = localGroupDefinition2.getConditionField();
    if (localCellValue == null)
      return "";
    String str1 = localCellValue.getBracedName();
    if (str1.length() == 0)
      return "";
    String str2 = GroupDefinition2.getConditionName(localCellValue.getName(), localGroupDefinition2.getConditionIndex());

    if (str2.length() > 0) {
      String str3 = ", ";
      String str4 = "\"";
      str1 = new StringBuffer().append(str1).append(str3).append(str4).append(str2).append(str4).toString();
    }

    return str1;
  }

  /**
   * Builds the formula form of this summary, and any empty piece makes the whole result empty.
   * Without showPercentage, superclass text S and group condition C give "S, C)". With it, a
   * PercentOf function is chosen by operation code and wrapped around the field's braced name. The
   * group condition is added when the level is above 0, and the condition of the percentage base
   * level is added when percentageBase is above 0.
   */
  public String getBracedName()
  {
    if (this.areaPair == null) {
      return "";
    }

    String str1 = "";
    String str2 = ", ";
    String str3 = ")";

    if (!this.showPercentage) {
      String str4 = super.getBracedName();
      if (str4.length() == 0)
        return str4;
      // The report-level area pair gets no condition; any other area pair is cast to GroupAreaPair
      // to read its condition.
      if (isPlainSummary()) {
        String str5 = buildConditionText((AreaPair.GroupAreaPair)this.areaPair);
        if (str5.length() == 0)
          return "";
        str4 = new StringBuffer().append(str4).append(str2).append(str5).toString();
      }

      str1 = new StringBuffer().append(str4).append(str3).toString();
    }
    else
    {
      String str5;
      switch (this.summaryOperation.getCode()) {
      case 0:
        str5 = "PercentOfSum (";
        break;
      case 1:
        str5 = "PercentOfAverage (";
        break;
      case 6:
        str5 = "PercentOfCount (";
        break;
      case 9:
        str5 = "PercentOfDistinctCount (";
        break;
      case 5:
        str5 = "PercentOfMinimum (";
        break;
      case 4:
        str5 = "PercentOfMaximum (";
        break;
      // Operation codes outside the six listed fail the assertion, are logged and produce an empty
      // string.
      default:
        CrystalAssert.assertTrue(false);
        Logger.getLogger("com.dranetor.reports.printengine.SummaryField").error("Unknown summary operation in getFormulaForm");

        return "";
      }
      String str6 = this.summarizedField.getBracedName();
      if (str6.length() == 0)
        return "";
      if (getLevel() > 0)
      {
        CrystalAssert.assertTrue(this.areaPair instanceof AreaPair.GroupAreaPair);
        String str7 = buildConditionText((AreaPair.GroupAreaPair)this.areaPair);
        if (str7.length() == 0)
          return "";
        str6 = new StringBuffer().append(str6).append(str2).append(str7).toString();
      }
      if (this.percentageBase > 0) {
        // The base level's area pair comes from the owning report definition, so the owner must be
        // a FormulaSerializer.
        String str7 = buildConditionText((AreaPair.GroupAreaPair)((FormulaSerializer)getOwner()).getReportDefinition().getAreaPairForLevel(this.percentageBase));

        if (str7.length() == 0)
          return "";
        str6 = new StringBuffer().append(str6).append(str2).append(str7).toString();
      }
      str1 = new StringBuffer().append(str5).append(str6).append(str3).toString();
    }

    return str1;
  }

  /**
   * With area pair description D and summary name N the result is "D:N"; with no area pair or an
   * empty description it is just N.
   */
  public String getOperandName() {
    String str = "";
    if (this.areaPair != null) {
      str = this.areaPair.getDescription();
      if (str.length() > 0)
        str = new StringBuffer().append(str).append(":").toString();
    }
    return new StringBuffer().append(str).append(getSummaryName()).toString();
  }

  /**
   * Operand text for non-percentage summaries, empty when showPercentage is set. A group area pair
   * supplies its group condition. Otherwise a cross tab supplies the condition of its last summary
   * for type value 1, or of its last row for type value 2. Other type values throw
   * IndexOutOfBoundsException, and having neither container throws UnsupportedOperationException.
   */
  String getCrossTabOperandText() {
    String str1 = "";
    if (this.showPercentage) {
      return str1;
    }
    String str2 = ", ";
    String str3 = "";
    String str4 = ")";

    CellValue localCellValue = null;
    if ((this.areaPair != null) && (this.areaPair.isGroupAreaPair() == true)) {
      AreaPair.GroupAreaPair localGroupAreaPair = (AreaPair.GroupAreaPair)this.areaPair;
      localCellValue = localGroupAreaPair.getGroupDefinition().getConditionField();
    }
    else if (this.crossTab != null) {
      switch (this.crossTabType.getValue()) {
      case 1:
        // A row total of 3 takes the condition from summary index 2; a total of 0 leaves no
        // condition and the text becomes the superclass braced name plus ")".
        int i = this.crossTab.getRowTotal();
        if (i > 0) {
          localCellValue = this.crossTab.getSummaryAt(i - 1).getConditionField();
        }
        break;
      case 2:
        int j = this.crossTab.getColumnTotal();
        if (j > 0) {
          localCellValue = this.crossTab.getRowAt2(j - 1).getConditionField();
        }
        break;
      default:
        throw new IndexOutOfBoundsException();
      }
    }
    else {
      CrystalAssert.assertTrue(false, "Unsupported Operation");
      throw new UnsupportedOperationException();
    }
    if (localCellValue != null) {
      str3 = localCellValue.getBracedName();
    }
    String str5 = super.getBracedName();
    if (str5 == "")
      return str5;
    if (str3 != "") {
      str5 = new StringBuffer().append(str5).append(str2).append(str3).toString();
    }
    return new StringBuffer().append(str5).append(str4).toString();
  }

  /**
   * Percentage counterpart of getCrossTabOperandText, empty unless showPercentage is set. A
   * condition is added only when the container's depth exceeds percentageBase, otherwise the
   * result is empty. That depth is the group level, or the column total for type 1 and the row
   * total for type 2. The condition is taken from the entry at percentageBase - 1, so level 3 with
   * percentageBase 2 uses group index 1; a base of 0 passes the check but adds no condition.
   */
  String getPercentageOperandText()
  {
    String str1 = "";
    if (!this.showPercentage) {
      return str1;
    }
    String str2 = ", ";
    String str3 = "";
    String str4 = ")";

    CellValue localCellValue = null;
    if (this.areaPair != null) {
      // A non-group area pair, or a group at or above the base level, produces no text.
      if ((this.areaPair.isGroupAreaPair() == true) && (this.areaPair.getLevel() > this.percentageBase))
      {
        if (this.percentageBase > 0) {
          AreaPair.GroupAreaPair localGroupAreaPair = ((FormulaSerializer)getOwner()).getReportDefinition().getGroupAt(this.percentageBase - 1);

          CrystalAssert.assertTrue(localGroupAreaPair != null);
          localCellValue = localGroupAreaPair.getGroupDefinition().getConditionField();
        }
      }
      else return str1; 
    }
    else if (this.crossTab != null)
    {
      switch (this.crossTabType.getValue())
      {
      case 1:
        if (this.crossTab.getColumnTotal() > this.percentageBase)
        {
          if (this.percentageBase > 0) {
            localCellValue = this.crossTab.getRowAt2(this.percentageBase - 1).getConditionField();
          }
        }
        else return str1;
        break;
      case 2:
        if (this.crossTab.getRowTotal() > this.percentageBase)
        {
          if (this.percentageBase > 0) {
            localCellValue = this.crossTab.getSummaryAt(this.percentageBase - 1).getConditionField();
          }
        }
        else return str1;
        break;
      default:
        throw new IndexOutOfBoundsException();
      }
    }
    else {
      CrystalAssert.assertTrue(false);
      throw new UnsupportedOperationException();
    }
    if (localCellValue != null) {
      str3 = localCellValue.getBracedName();
    }
    String str5 = super.getBracedName();
    if (str5 == "")
      return str5;
    if (str3 != "") {
      str5 = new StringBuffer().append(str5).append(str2).append(str3).toString();
    }
    return new StringBuffer().append(str5).append(str4).toString();
  }

  public SummaryKind getKind()
  {
    return this.kind;
  }

  /**
   * True when there is no area pair or when it is anything other than the report-level area pair.
   */
  boolean isPlainSummary() {
    if (this.areaPair == null)
      return true;
    return !this.areaPair.isReportAreaPair();
  }

  public AreaPair getAreaPair() {
    return this.areaPair;
  }

  public CrossTabObject getCrossTab() {
    return this.crossTab;
  }

  public GroupSection getGroupSection() {
    return this.groupSection;
  }

  void setGroupSection(GroupSection paramGroupSection) {
    this.groupSection = paramGroupSection;
  }

  /**
   * Cross-tab and group-section placements from the constructors have no area pair and report -1.
   */
  public int getLevel()
  {
    return this.areaPair == null ? -1 : this.areaPair.getLevel();
  }

  /**
   * Detail value grid summaries show everywhere, and any summary shows where the area allows all
   * summaries; cross-tab ones are otherwise hidden. Area pair summaries need an area allowing
   * group summaries. Report-level summaries then show, while a group summary shows only if its
   * group index is below the area index, so group 1 shows in area 2 but not in area 1.
   */
  public boolean isVisibleIn(Area paramArea)
  {
    CrystalAssert.assertTrue(paramArea != null);
    if (this.kind == SummaryKind.DETAIL_VALUE_GRID_KIND) return true;
    if (paramArea.allowsAllSummaries()) return true;
    if (this.kind == SummaryKind.CROSS_TAB_KIND) return false;
    AreaPair localAreaPair = getAreaPair();
    CrystalAssert.assertTrue(localAreaPair != null);
    if ((localAreaPair.isReportAreaPair()) && (paramArea.allowsGroupSummaries())) return true;
    if ((localAreaPair.isGroupAreaPair()) && (paramArea.allowsGroupSummaries())) {
      CrystalAssert.assertTrue(localAreaPair instanceof AreaPair.GroupAreaPair);
      if (((AreaPair.GroupAreaPair)localAreaPair).getIndex() + 1 < paramArea.getAreaIndex() + 1)
        return true;
    }
    return false;
  }

  /**
   * Containers are compared by identity, on top of an exact class match and the superclass
   * comparison.
   */
  public boolean equals(Object paramObject)
  {
    if ((paramObject == null) || (getClass() != paramObject.getClass())) {
      return false;
    }
    if (!super.equals(paramObject)) {
      return false;
    }
    ContainerPlacement localContainerPlacement = (ContainerPlacement)paramObject;
    return (this.areaPair == localContainerPlacement.areaPair) && (this.crossTab == localContainerPlacement.crossTab) && (this.groupSection == localContainerPlacement.groupSection);
  }

  /**
   * Only non-null containers are mixed in. Equal objects hold the same container instances, so
   * they hash alike.
   */
  public int hashCode()
  {
    int i = 73;
    i = 37 * i + super.hashCode();
    if (this.areaPair != null) {
      i = 73 * i + this.areaPair.hashCode();
    }
    if (this.crossTab != null) {
      i = 73 * i + this.crossTab.hashCode();
    }
    if (this.groupSection != null) {
      i = 73 * i + this.groupSection.hashCode();
    }
    return i;
  }

  /**
   * Loading entry point; the returned placement still needs resolveReferences before its
   * containers are set.
   */
  static ContainerPlacement readContainerPlacement(ITslvInputRecordArchive paramReportInputStream, DataDefinition paramDataDefinition, List paramList, boolean paramBoolean)
    throws ReportException, ReadException
  {
    ContainerPlacement localContainerPlacement = new ContainerPlacement(paramDataDefinition);
    localContainerPlacement.readFrom(paramReportInputStream, paramList, paramBoolean);
    return localContainerPlacement;
  }

  /**
   * The record is opened before the superclass reads its fields. Then the kind is read as a signed
   * 16-bit code and the index as an unsigned one, and the rest of the record is skipped. An
   * unknown kind code throws IndexOutOfBoundsException from fromCode.
   */
  void readFrom(ITslvInputRecordArchive paramReportInputStream, List paramList, boolean paramBoolean)
    throws ReportException, ReadException
  {
    paramReportInputStream.loadRecord(127, 1792, 101);
    super.readFrom(paramReportInputStream, paramList, paramBoolean);
    int i = 0;
    this.kind = SummaryKind.fromCode(paramReportInputStream.loadInt16s());
    this.placementIndex = paramReportInputStream.loadInt16u();

    paramReportInputStream.skipRestOfRecord();
  }

  /**
   * Must run after loading while both references are null. Kind 0 takes the first cross tab whose
   * placement code equals placementIndex. Kind 1 maps 0 to the report options and n to the group
   * with index n - 1, so 3 selects group index 2, and then registers as that area pair's
   * container. No match leaves the reference null, and kind 2 is not expected here.
   */
  void resolveReferences()
  {
    CrystalAssert.assertTrue((this.areaPair == null) && (this.crossTab == null));

    ReportDefinition localReportDefinition = ((FormulaSerializer)getOwner()).getReportDefinition();
    // 65535 marks a placement that refers to no container
    int i = 65535;
    switch (this.kind.getCode()) {
    case 0:
      if (this.placementIndex == i)
      {
        this.crossTab = null;
      }
      else {
        int j = localReportDefinition.getConditionCount();
        for (int k = 0; k < j; k++) {
          CrossTabObject localCrossTabObject = localReportDefinition.getSummaryAt(k);
          CrystalAssert.assertTrue(localCrossTabObject != null);
          if (localCrossTabObject.getPlacementCode() == this.placementIndex)
          {
            this.crossTab = localCrossTabObject;
            break;
          }
        }
      }

      break;
    case 1:
      if (this.placementIndex == i)
      {
        this.areaPair = null;
      }
      else if (this.placementIndex == 0) {
        this.areaPair = localReportDefinition.getReportOptions();
      }
      else
      {
        int m = localReportDefinition.getObjectCount();
        for (int n = 0; n < m; n++) {
          AreaPair.GroupAreaPair localGroupAreaPair = localReportDefinition.getGroupAt(n);
          CrystalAssert.assertTrue(localGroupAreaPair != null);
          if (localGroupAreaPair.getIndex() + 1 == this.placementIndex)
          {
            this.areaPair = localGroupAreaPair;
            break;
          }
        }
      }
      if (this.areaPair != null)
        this.areaPair.setContainer(this);
      break;
    case 2:
      CrystalAssert.assertTrue(false, "Should not be called for summaries used in detail charts");
    }
  }

  /**
   * Three shared instances with a private constructor, so kinds can be compared with == as the
   * outer class does.
   */
  public static final class SummaryKind
  {
    public static final int CROSS_TAB = 0;
    public static final int AREA_PAIR = 1;
    public static final int DETAIL_VALUE_GRID = 2;
    public static final SummaryKind CROSS_TAB_KIND = new SummaryKind(0);
    public static final SummaryKind AREA_PAIR_KIND = new SummaryKind(1);
    public static final SummaryKind DETAIL_VALUE_GRID_KIND = new SummaryKind(2);
    private final int code;

    private SummaryKind(int paramInt) { this.code = paramInt; }

    /**
     * Codes 0 to 2 map to the shared instances and anything else throws; isValidCode lets a caller
     * check a code first.
     */
    public static SummaryKind fromCode(int paramInt)
      throws IndexOutOfBoundsException
    {
      switch (paramInt) {
      case 0:
        return CROSS_TAB_KIND;
      case 1:
        return AREA_PAIR_KIND;
      case 2:
        return DETAIL_VALUE_GRID_KIND;
      }
      throw new IndexOutOfBoundsException();
    }

    public static boolean isValidCode(int paramInt)
    {
      switch (paramInt) {
      case 0:
      case 1:
      case 2:
        return true;
      }
      return false;
    }

    public int getCode()
    {
      return this.code;
    }

    public String toString()
    {
      switch (this.code) {
      case 0:
        return "crossTab";
      case 1:
        return "areaPair";
      case 2:
        return "detailValueGrid";
      }
      CrystalAssert.assertTrue(false, "Unexpected SummaryKind");
      return "";
    }
  }
}
