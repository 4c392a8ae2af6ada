package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.ValueType;

import java.util.Set;

/**
 * The GroupElement object gives access to group name fields. It refers to the
 * group (or cross tab group) whose condition field it is named after.
 */
public class GroupElement extends FieldDefinition2
{
    // --- Members ---

    private com.jalrolor.reports.reportdefinition.FieldProperties formatSettings = null;

    /**
     * Equality and hashing use only groupKind and groupN.
     */
    ValueKind groupKind = ValueKind.FIRST_KIND;
    /**
     * For cross tab groups, bits 8 to 15 hold the cross tab id and the low byte holds the group
     * index.
     */
    int groupN = 0;

    // The group's condition object
    com.jalrolor.reports.reportdefinition.FormulaFieldDefinition groupCondition = null;

    // the group name text, read from and written to the serialized document
    String groupNameText = "";


    // --- Constructors, private ---

    private GroupElement(FieldManagerBase fm) {
        // Used only by read, which fills the fields from the stream.
        super(fm);
    }


    // --- Constructors ---

    GroupElement(FieldManagerBase fm, ValueKind groupKind, int groupN)
    {
        super(fm);

        this.groupKind = groupKind;
        this.groupN = groupN;
    }

    /**
     * Returns an IndexedFieldRef expression for this group element.
     *
     * @return An IndexedFieldRef expression for the group type and number.
     */
    public Expression getFormulaSource()
    {
        return IndexedFieldRef.create(groupKind, groupN);
    }

    /**
     * Returns the description for this field: the formula name followed by the
     * display name of the condition field, if there is one.
     *
     * @return The description for this field.
     */
    public String getDescription() {
        // The result is the formula name, a colon, then the condition field's display name. With
        // no condition field the inherited description is used.
        FieldDefinition2 field = findConditionField();
        if (field == null)
            return super.getDescription();

        return getFormulaName() + ": " + field.getDisplayName();
    }

    /**
     * Returns the default value type of the condition field, if there is one.
     *
     * @return The default value type.
     */
    public ValueType getDefaultValueType()
    {
        FieldDefinition2 field = findConditionField();
        if (field == null)
            return super.getDefaultValueType();

        return field.getDefaultFormat();
    }

    public boolean isSubreport()
    {
        return true;
    }

    public boolean isIntKind()
    {
        return true;
    }

    /**
     * Returns the localized group, column or row name for this field.
     * @return The name for this field
     */
    String getRawName() {
        String key;
        switch (groupKind.getCode()) {
        // Codes 0 and 3 share the group-name resource; 1 is column and 2 is row.
        case 0:
        case 3:
            key = "GROUPNAMEFIELD";
            break;
        case 1:
            key = "COLNAMEFIELD";
            break;
        case 2:
            key = "ROWNAMEFIELD";
            break;
        default:
            CrystalAssert.check(false, "Unexpected GroupType");
            return "";
        }

        // Resource numbers are one-based from the low byte: groupN 0x0102 gives 3.
        int fieldID = (groupN & 255) + 1;

        return ReportDefinitionResources.loadMessage(getParent().getReportDefinition().getLocale(), key, fieldID);
    }
    public String getBaseName()
    {
        return getFormulaName();
    }

    /**
     * This builds the GroupNameField label.  If the group type is not simple, this
     * generates a blank string.  Otherwise the localized group name is followed by
     * the formula name of the group's condition field.
     *
     * @return The label text
     */
    String buildGroupNameLabel()
    {
        // Non-simple groups always yield an empty label.
        if (groupKind != ValueKind.FIRST_KIND) {
            return ""; // only groups of simple type have a label
        }

        // look up the condition field, and ...
        FieldCollection rd = (parent.getReportDefinition());
        AreaPair.GroupAreaPair gap = rd.getAreaAt(groupN);

        // With no group area at groupN, the label uses number 1 and an empty name, so it ends in
        // ": ".
        int fieldID = 0;
        String name = "";

        if (gap != null) {
            GroupDefinition gd =
                gap.getGroupDefinitionInternal();
            FieldDefinition2 cf = gd.getConditionField();
            if (cf == null) {
                return "";
            }

            // ... get its formula name for the label
            name = cf.getFormulaName();

            // A null or empty formula name gives an empty label rather than a partial one.
            if (name == null || name.length() == 0) {
                return "";
            }

            com.jalrolor.reports.reportdefinition.GroupOptionsHelper.getConditionName(cf.getDefaultFormat(), gd.getOrderIndex());
            // Zero-based here; one is added when the message is loaded.
            fieldID = (groupN & 255);
        }

        // build the label
        String retStr = ReportDefinitionResources.loadMessage(getParent().getReportDefinition().getLocale(), "GROUPNAMEFIELD", fieldID + 1);
        retStr += ": " + name;

        return retStr;
    }
    /**
     * Returns the group name label for this element.
     * @return The group name label, or an empty string.
     */
    public String getTitle() {
        return buildGroupNameLabel();
    }

    /**
     * Returns the GroupName formula text using the base name of the condition field.
     * @return The text of this formula, or an empty string.
     */
    String getFormulaText() {
        return buildFormulaText(false);
    }

    public String getBracedName() {
        return buildFormulaText(true);
    }


    /**
     * Returns the type of group that this group element represents. Used
     * to implement getRawName ()
     * @return The type of group.
     */

    public ValueKind getGroupType() {
        return groupKind;
    }

    /**
     * @return True if the groupType is simple.
     */
    boolean isGroupTypeSimple() {
        return (groupKind == ValueKind.FIRST_KIND);
    }

    /**
     * @return True if the groupType is column.
     */
    boolean isColumnGroup() {
        return (groupKind == ValueKind.SECOND_KIND);
    }

    /**
     * @return True if the groupType is row.
     */
    boolean isRowGroup() {
        return (groupKind == ValueKind.THIRD_KIND);
    }

    void setGroupType(ValueKind type) {
        this.groupKind = type;
    }

    /**
     * Returns the group number passed in to the constructor. For cross tab
     * groups the high byte of the low word holds the cross tab id.
     */
    public int getGroupN() {
        return groupN;
    }

    void setGroupN(int n) {
        groupN = n;
    }


    /**
     * @return The group's condition object.
     */
    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getGroupCondition() {
        return groupCondition;
    }

    void setGroupCondition(com.jalrolor.reports.reportdefinition.FormulaFieldDefinition condition) {
        this.groupCondition = condition;
    }

    /**
     * Condition, name text and format settings are ignored; the same kind and number make two
     * elements equal.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof GroupElement))
            return false;

        GroupElement other = (GroupElement) o;

        return ((this.groupKind == other.groupKind) && (this.groupN == other.groupN));
    }

    public int hashCode() {
        int hash = 17;
        // Must stay in step with equals: only kind and number contribute.
        hash = 37 * hash + this.groupKind.hashCode();
        hash = 37 * hash + this.groupN;
        return hash;
    }

    /**
     * Collects dependencies into the given set.
     * @param c The set into which the dependencies go.
     */
    public void collect ( Set c,  DependencyCollector cmd)
    {
        super.collect(c, cmd);

        // The condition object counts as a dependency only when text is collected.
        if (cmd.includeText)
            collectField(groupCondition, c, cmd);
    }

    /**
     * Writes this field to the output stream.
     * @param writer The output class to write the subclass data to.
     */
    void writeField(ITslvOutputRecordArchive writer)
        throws ReportException, ArchiveException {
        // The write order (base field, kind code, groupN, name text) must match readField.
        writer.startRecord(121, 1792, 2);

        super.writeField(writer);
        writer.storeEnum(groupKind.getCode());
        writer.storeInt32(groupN);

        writer.storeString(groupNameText);

        writer.endRecord();
    }

    /**
     * Writes the type information of this field.
     * @param writer The output class to write the subclass data to.
     */
    void writeType(ITslvOutputRecordArchive writer)
        throws ReportException, ArchiveException {
        // The type record leaves out the group name text.
        super.writeType(writer);
        writer.storeEnum(groupKind.getCode());
        writer.storeInt32(groupN);
    }

    /**
     * Reads a GroupElement from the stream.
     */
    static GroupElement read(ITslvInputRecordArchive reader, FieldManagerBase fm)
        throws ReportException, ArchiveException
    {
        GroupElement ge = new GroupElement(fm);
        ge.readField(reader);
        return ge;
    }

    /**
     * Reads this object from the stream.
     * @param reader   The input stream
     */
    void readField(ITslvInputRecordArchive reader)
        throws ReportException, ArchiveException {
        reader.loadRecord(121, 1792, 101);
        super.readField(reader);
        // Fields are read in the order writeField writes them.
        groupKind = ValueKind.fromCode(reader.loadEnum());
        groupN = reader.loadInt32();
        groupNameText = reader.loadString();
        reader.skipRestOfRecord();
    }

  /**
   * Finds the master condition field for this group
   * @return  If this group is simple in Group N then returns
   * the field that defines it or null if it cannot be found
   * if this group is in a cross tab, then looks for the
   * cross tab group that corresponds to this group and returns
   * its master condition field
   */
  FieldDefinition2 findConditionField()
  {
    // look up the condition field for this group

    // get the group object
    FieldCollection rd =
      (parent.getReportDefinition());

    if (isGroupTypeSimple()) {
      AreaPair.GroupAreaPair gap = rd.getAreaAt(groupN);

      if (gap == null) {
        return null;
      }
      else {
        CrystalAssert.check(groupN == gap.getGroupN(), "Failed Assert: groupN == group.getGroupN ()");

        GroupDefinition gd =
          gap.getGroupDefinitionInternal();
        return gd.getConditionField();
      }
    }
    // if it's a crosstab then try to match
    // up the groups
    else if (isColumnGroup() || isRowGroup()) {
      // Example: groupN 0x0305 gives cross tab id 3 and group index 5.
      short oid = (short) ((groupN >> 8) & 0xFF);

      CrossTabObject foundCrossTab = null;

      // find the cross tab for looking up the grouping info
      for (int i = 0; i < rd.getLineCount(); i++) {
        // The first cross tab whose height value equals the id is used.
        CrossTabObject lineObj = rd.getLineAt(i);
        if (lineObj.getHeightValue() == oid) {
          foundCrossTab = lineObj;
          break;
        }
      }

      if (foundCrossTab == null) {
        // When no cross tab matches, the assertion fails and null is returned.
        CrystalAssert.check(false, "foundCrossTab == null");
        return null;
      }
      else {
        int tgo = (groupN & 0xFF);

        if (isColumnGroup()) {
          return foundCrossTab.getGroupRowAt(tgo).getConditionField();
        }
        else if (isRowGroup()) {
          return foundCrossTab.getColumnAt2(tgo).getConditionField();
        }
        else {
          CrystalAssert.check(false, "Failed to getGroupConditionField");
          return null;
        }
      }
    }
    else {
      return null;
    }
  }

  /**
   * Returns the default value type of the master condition field
   */
  public ValueType getCurrentValueType()
  {
    FieldDefinition2 f = findConditionField();
    // Falls back to this field's own default format when no condition field exists.
    return (f != null ? f.getDefaultFormat() : getDefaultFormat());
  }

  /**
   * Returns whether the master condition field is calculated.
   * @return true if the condition field is calculated
   */
  public boolean isCalculated()
  {
    FieldDefinition2 fd = findConditionField();
    // With no condition field, the element reports not calculated.
    return fd != null ? fd.isCalculated() : false;
  }


  // --- Methods, package ---

  /**
   * Builds the formula text for this class.
   * @param visibleFormat  A boolean flag that selects the braced name
   *  instead of the base name of the condition field.
   */
  String buildFormulaText (boolean visibleFormat)
  {
    // Non-simple groups give empty text.
    if (groupKind != ValueKind.FIRST_KIND) {
      // only groups of simple type have formula text
      return "";
    }

    // look up the condition field, and ...
    FieldCollection rd = (parent.getReportDefinition());
    // With no group area at groupN, the text is "GroupName ()".
    AreaPair.GroupAreaPair gap = rd.getAreaAt(groupN);
    String name = "", formatName = "";

    if (gap != null) {
      GroupDefinition gd = gap.getGroupDefinitionInternal();
      FieldDefinition2 cf = gd.getConditionField();

      if (cf == null) {
        return "";
      }

      // ... get its name for formatting into the GroupName
      if (visibleFormat) {
                name = cf.getBracedName();
          } else {
                name = cf.getBaseName();
          }

      if (name == null || name.length() == 0) {
        return "";
      }

      formatName = com.jalrolor.reports.reportdefinition.GroupOptionsHelper.getConditionName(cf.getDefaultFormat(), gd.getOrderIndex());
    }

    // build the formula
    String nameStr = "GroupName (";

    // Example: name N and format F give GroupName (N, "F"); an empty format name gives GroupName
    // (N).
    nameStr += name;

    if (formatName.length() > 0) {
      nameStr += ", ";
      nameStr += "\"";
      nameStr += formatName;
      nameStr += "\"";
    }

    nameStr += ")";

    return nameStr;
  }


    public boolean hasSortCondition() {
        // False until getSortCondition or setFormatSettings supplies settings.
        return (formatSettings != null);
    }

    public com.jalrolor.reports.reportdefinition.FieldProperties getSortCondition() {
        // Created on first use from the locale and current value type; the fresh object is passed
        // to getFormat and replaced by its result.
        if (formatSettings == null) {
            formatSettings = new com.jalrolor.reports.reportdefinition.FieldProperties();
            formatSettings = ChangeFormatter.getFormat(
                        this.getParent().getReportDefinition().getLocale(),
                        getCurrentValueType(),
                        formatSettings);
        }

        return formatSettings;
    }

    void setFormatSettings(com.jalrolor.reports.reportdefinition.FieldProperties fs) {
        formatSettings = fs;
    }

    /**
     * Set only by readField and written back by writeField; not derived from the condition field.
     */
    public String getGroupNameText() { return groupNameText; }

}
