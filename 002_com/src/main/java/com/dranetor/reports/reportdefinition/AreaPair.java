/*
 * Defines the area pairs of a report definition: each pair owns a header Area and a footer Area,
 * and the abstract base holds the behaviour they share. PageAreaPair, ReportAreaPair,
 * GroupAreaPair and DetailAreaPair differ in which section types they create, how they describe
 * themselves and what they write to the stream. Saving runs through each subclass's store, which
 * writes its own leading id, calls the base store for the xml tag and then storeObjectMembers for
 * the code and both areas. Loading starts at the static AreaPair.Load, which reads that leading id
 * and hands off to the matching subclass loader, so store and load must keep the same field order.
 * Group and report pairs also gather field dependencies and add server-delegated summaries that
 * those dependencies need.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.M;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the page, report, group and detail pairs; subclasses supply makeSection, their own
 * stream record and any overridden description, visibility or grouping behaviour.
 */
public abstract class AreaPair extends CDObjectWithDependencies
{
  /**
   * Owning report; the index lookup, xml tag naming and the field manager used for summaries all
   * go through it, so it must be set before those calls.
   */
  protected ReportDefinition reportDefinition = null;
  protected AreaPairCode     areaPairCode     = null;
  protected Area             header           = null;
  protected Area             footer           = null;
  /**
   * Created by every constructor through createXmlTag, so loaders can call xmlTag.load or loadFrom
   * without a null check.
   */
  protected XmlTag           xmlTag           = null;

  /**
   * Used by the loaders: areaPairCode, header and footer stay null until loadObjectMembers or
   * loadFrom fills them.
   */
  AreaPair()
  {
    createXmlTag();
  }

  AreaPair(AreaPairCode cd, ReportDefinition rptDefinition)
  {
    this();
    areaPairCode = cd;
    reportDefinition = rptDefinition;
    // Both areas get codes built from the same kind and group number, with the boolean true for
    // the header and false for the footer; they start with no sections, and each subclass
    // constructor adds its first ones.
    header = new Area(new AreaCode(cd.getAreaPairKind(), cd.getGroupN(), true), this);
    footer = new Area(new AreaCode(cd.getAreaPairKind(), cd.getGroupN(), false), this);
  }

  void dispose()
  {
    // Null checks cover pairs built by the no-arg constructor whose areas were never loaded.
    if (header != null) header.dispose();
    if (footer != null) footer.dispose();
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("AreaPair:");
    sb.append("<AreaPairCode=" + areaPairCode + ">");
    return sb.toString();
  }

  public ReportDefinition getReportDefinition()
  {
    return reportDefinition;
  }

  void setReportDefinition(ReportDefinition rptDefinition)
  {
    reportDefinition = rptDefinition;
  }

  public AreaPairCode getAreaPairCode()
  {
    return areaPairCode;
  }

  /**
   * The group level at which this AreaPair starts.<br>
   *
   */
  public int getGroupLevel()
  {
    // Default for pairs that are not on a group level; ReportAreaPair returns 0 and GroupAreaPair
    // returns its group number plus one.
    return -1;
  }

  /**
   *
   * @return Whether this AreaPair is a page header/footer.
   */
  public boolean isPageArea()
  {
    return areaPairCode.isPageArea();
  }

  /**
   *
   * @return Whether this AreaPair is a report header/footer.
   */
  public boolean isReportArea()
  {
    return areaPairCode.isReportArea();
  }

  /**
   *
   * @return Whether this AreaPair is the detail section.
   */
  public boolean isDetailArea()
  {
    return areaPairCode.isDetailArea();
  }

  public Area getHeader()
  {
    return header;
  }

  public Area getFooter()
  {
    return footer;
  }

  public List<Section> getAllSections()
  {
    // A new list each call, header sections first and footer sections after; adding to or removing
    // from it leaves the areas' own lists untouched.
    List<Section> arrSections = new ArrayList<Section>();
    arrSections.addAll(header.getSections());
    arrSections.addAll(footer.getSections());
    return arrSections;
  }

  /**
   * Returns the last section in the header.
   */
  public Section getLastHeaderSection()
  {
    List<Section> headerSections = header.getSections();
    // With no header sections the index becomes -1, which List.get rejects with
    // IndexOutOfBoundsException.
    return headerSections.get(headerSections.size() - 1);
  }

  /**
   * Returns the last section in the footer.
   */
  public Section getLastFooterSection()
  {
    List<Section> footerSections = footer.getSections();
    // Same as the header case: an empty footer gives index -1 and List.get throws.
    return footerSections.get(footerSections.size() - 1);
  }

  public int getAreaPairIndex()
  {
    // Position found by indexOf in the report's list, so it is -1 when this pair is not in that
    // list.
    return reportDefinition.getAreaPairs().indexOf(this);
  }

  /**
   * Returns whether this AreaPair and all sections in it will always be invisible.
   */
  public boolean isAlwaysInvisible()
  {
    // Passes -1 as lastDontPrintGroupN.
    return isAlwaysInvisible(-1);
  }

  public boolean isAlwaysInvisible(int lastDontPrintGroupN)
  {
    // Both areas must be invisible; DetailAreaPair overrides this to check only its header.
    return header.isAlwaysInvisible(lastDontPrintGroupN)
           && footer.isAlwaysInvisible(lastDontPrintGroupN);
  }

  /**
   * Returns whether this AreaPair and all sections in it will always be showing.
   */
  public boolean isAlwaysShowing()
  {
    return header.isAlwaysShowing() && footer.isAlwaysShowing();
  }

  /**
   *
   * @return boolean
   */
  public boolean isUsuallyHidden()
  {
    boolean headerUsuallyHidden = header.isUsuallyHidden();
    boolean footerUsuallyHidden = footer.isUsuallyHidden();
    boolean headerAlwaysInvisible = header.isAlwaysInvisible();
    boolean footerAlwaysInvisible = footer.isAlwaysInvisible();
    // Example: header usually hidden and footer always invisible gives true; header always
    // invisible and footer usually hidden gives true; header usually hidden and footer neither
    // gives false.
    boolean usuallyHidden = (headerUsuallyHidden && (footerUsuallyHidden || footerAlwaysInvisible)) || (footerUsuallyHidden && headerAlwaysInvisible);
    return usuallyHidden;
  }

  /**
   * @param isHeader
   * @param nInsertBeforeIndex
   *  pre:  header != null
   *        footer != null
   */
  abstract Section makeSection(boolean isHeader, int nInsertBeforeIndex);

  /**
   * Flatten the set of fields that are necessary to print this AreaPair. The output is essentially a list of static dependencies
   * only.
   *
   */
  public void buildDependencyFieldSet(Set<FieldDefinition> result, DependencyFieldSetOptions dFSOpts)
  {
    // Checked for null because a pair made by the no-arg constructor has no areas until it is
    // loaded.
    if (header != null)
    {
      header.buildDependencyFieldSet(result, dFSOpts);
    }

    if (footer != null)
    {
      footer.buildDependencyFieldSet(result, dFSOpts);
    }
  }

  /**
   * By default the full description is the long description.
   *
   * @return String
   */
  public String getFullDescription()
  {
    // GroupAreaPair overrides this and getLongDescription; getUniqueTagName uses this value as the
    // seed for unique tag names.
    return getLongDescription();
  }

  /**
   *
   * @return The long description of this area pair.
   */
  public String getLongDescription()
  {
    return "";
  }

  /**
   *
   * @return Whether this AreaPair derived supports multiple columns.
   */
  public boolean isMultiColumnAreaPair()
  {
    return false;
  }

  /**
   *
   * pre: reportDefinition != null
   *
   */
  void store(V outputStream, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
  {
    // Writes only the xml tag; each subclass calls this inside its own record before
    // storeObjectMembers, and its load reads the tag back at the same point.
    xmlTag.store(outputStream);
  }

  /**
   *
   * Factory method to deserialize the subclass type given the leading tag.
   *
   * @see #store(V, ReportDefinition)
   * @see #storeObjectMembers(V, ReportDefinition)
   *
   * @param inputStream
   *          The stream object with which to get data from
   * @param reportDefinition
   *          The reportDefinition object that this AreaPair object will be part of.
   *
   * @return The AreaPair object created from the subclass type detected.
   *
   */
  static AreaPair Load(L inputStream, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
  {
    // The id read from the stream's leading record selects the loader below; each id matches the
    // one written first by that subclass's store (8200 report, 8204 detail, 8202 page, 8206
    // group).
    M id = inputStream.A(new M());
    int tagId = id.B;

    switch (tagId)
    {
    case 8200:
      return ReportAreaPair.Load(inputStream, reportDefinition);

    case 8204:
      return DetailAreaPair.Load(inputStream, reportDefinition);

    case 8202:
      return PageAreaPair.Load(inputStream, reportDefinition);

    case 8206:
      return GroupAreaPair.Load(inputStream, reportDefinition);
    default:
      // Any other id asserts and then throws SaveLoadException, so no partly built pair is
      // returned.
      CrystalAssert.ASSERT(false, "Error loading area pair.");
      throw new SaveLoadException("JRC00000893", "", ReportDefinitionResources.getFactory(), "ErrorLoadingAreaPair");
    }
  }

  void setupXmlTag()
  {
    // Needs the owning report both to record the name and, for unique names, to build one.
    ReportDefinition rd = getReportDefinition();
    assert rd != null;

    assert xmlTag != null;
    String tagName;
    tagName = xmlTag.getTagName();
    // An existing non-empty name, for example one read back by a loader, is only registered with
    // the report; the early return also skips the page-area suppression below.
    if (tagName != null && tagName.length() > 0)
    {
      rd.addXmlTagNameToArray(tagName);
      return;
    }
    // The report setting chooses between a name derived from the full description and the fixed
    // name from getCrystalTagName.
    if (rd.getXMLUseUniqueNames())
      tagName = getUniqueTagName();
    else
      tagName = getCrystalTagName();

    xmlTag.setTagName(tagName);
    rd.addXmlTagNameToArray(tagName);

    // Page header/footer pairs get their newly assigned tag suppressed; other kinds keep the false
    // flag set in createXmlTag.
    if (isPageArea())
    {
      xmlTag.setXmlTagSuppressedFlag(true);
    }
  }

  XmlTag getXmlTag()
  {
    return xmlTag;
  }

  String getUniqueTagName()
  {
    String tagName = "";
    ReportDefinition rd = getReportDefinition();
    assert rd != null;
    // The report turns the full description into the tag name, so a GroupAreaPair's name is seeded
    // from its group description text.
    tagName = rd.createUniqueXmlTagName(getFullDescription());
    return tagName;
  }

  String getCrystalTagName()
  {
    return "FormattedAreaPair";
  }

  void createXmlTag()
  {
    xmlTag = new XmlTag();
    xmlTag.setXmlTagSuppressedFlag(false);
  }

  /**
   * Dump the members of this object.
   *
   * pre: reportDefinition != null
   *
   */
  void storeObjectMembers(V outputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    // Order is code, header, footer; loadObjectMembers reads them back in exactly this order.
    areaPairCode.store(outputStream);

    header.store(outputStream, reportDefinition);
    footer.store(outputStream, reportDefinition);
  }

  /**
   * Loads the members of this object.
   *
   * pre: reportDefinition != null
   *
   */
  void loadObjectMembers(L inputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    // The report is assigned before the areas are loaded, so a pair built by the no-arg
    // constructor belongs to the report once its areas exist.
    this.reportDefinition = reportDefinition;
    assert this.reportDefinition != null;
    areaPairCode = AreaPairCode.Load(inputStream);

    // Load the areas.
    header = Area.Load(inputStream, reportDefinition, this);
    footer = Area.Load(inputStream, reportDefinition, this);
  }

  /**
   * Creates server-delegated summary dependencies for the server-aggregatable {@link DatabaseFieldDefinition}s
   * in the given set that do not already have one.
   *
   * @param dependentFields
   *          The fields for which this {@link AreaPair} wants to create summaries.
   * @param options
   *          Options used when creating these {@link SummaryFieldDefinition}s.
   */
  protected void generateDependentSummaries(Set<FieldDefinition> dependentFields, DependencyFieldSetOptions options)
  {
    // collect the fields to which we want to apply server-delegate
    // summaries, and those to which we have already applied them.
    Set<FieldDefinition> serverDelegatable = Collections.<FieldDefinition>emptySet();
    // Both sets start as the shared immutable empty set and are swapped for a HashSet on the first
    // add; after that add the set is no longer empty, so it is never replaced again.
    Set<FieldDefinition> existingDelegations = Collections.<FieldDefinition>emptySet();
    // First pass sorts the dependencies: server-aggregatable database fields are the ones to
    // delegate, and delegated summaries already bound to this pair record which of those fields
    // are covered.
    for (FieldDefinition next : dependentFields)
    {
      if (isServerAggregatableDatabaseField(next))
      {
        if (serverDelegatable.isEmpty()) serverDelegatable = new HashSet<FieldDefinition>();
        serverDelegatable.add(next);
      }
      else if (next instanceof SummaryFieldDefinition)
      {
        // A summary of any other operation, or one bound to a different pair, is ignored.
        SummaryFieldDefinition summary = (SummaryFieldDefinition)next;
        // A delegated summary counts as an existing delegation only when it is bound to this
        // AreaPair and summarizes a server-aggregatable database field.
        if (summary.getSummaryOperation() == SummaryOperation.delegated && summary.getAreaPair() == this)
        {
          // Only summaries bound to this AreaPair count as existing delegations.

          FieldDefinition nextSummarized = summary.getSummarizedField();
          // The summarized database field is recorded rather than the summary, so the second loop
          // can compare database fields directly.
          if (isServerAggregatableDatabaseField(nextSummarized))
          {
            if (existingDelegations.isEmpty()) existingDelegations = new HashSet<FieldDefinition>();
            existingDelegations.add(nextSummarized);
          }
        }
      }
    }

    // For any database field, where we want serverDelegated summaries, if no corresponding
    // summary has yet been created to which this AreaPair depends, then create one.
    for (FieldDefinition nextDependentField : serverDelegatable)
    {
      // Example: dependencies {D1, D2, S}, with D1 and D2 server-aggregatable and S a delegated
      // summary of D1 bound here, give serverDelegatable {D1, D2} and existingDelegations {D1}, so
      // only D2 gets a new summary.
      if (!existingDelegations.contains(nextDependentField))
      {
        // The field manager is asked for a delegated summary of this field bound to this pair,
        // with the other arguments at null, zero, none and false.
        SummaryFieldDefinition summary =
          getReportDefinition().getFieldManager().getSummaryField(
                              this,
                              nextDependentField,
                              SummaryOperation.delegated,
                              null,
                              0,
                              HierarchicalSummaryType.none,
                              0,
                              false);
        // The new summary's own dependencies go into dependentFields; the loop runs over
        // serverDelegatable, so these additions do not change the set being iterated.
        summary.buildDependencyFieldSet(dependentFields, options);
      }
    }
  }

  private static boolean isServerAggregatableDatabaseField(FieldDefinition field)
  {
    // instanceof is false for null, so a null field counts as not server-aggregatable.
    return field instanceof DatabaseFieldDefinition && ((DatabaseFieldDefinition)field).isServerAggregatable();
  }

  // ----------------------------------------------------------------------

  /**
   * The AreaPair inside the report that has both the Page Header and Page Footer
   * sections.
   *
   */
  public static class PageAreaPair extends AreaPair
  {
    /**
     * Loader constructor; areas and code come from load.
     */
    PageAreaPair()
    {
      super();
    }

    /**
     * Page pairs use group number 0 and start with one page header section and one page footer
     * section.
     */
    PageAreaPair(ReportDefinition reportDefinition)
    {
      super(new AreaPairCode(AreaPairKind.page, 0), reportDefinition);
      PageHeaderSection sec = new PageHeaderSection(0, header);
      header.addSection(sec);

      PageFooterSection footSec = new PageFooterSection(0, footer);
      footer.addSection(footSec);
    }

    /**
     * nInsertBeforeIndex is passed to the new section together with the area it belongs to.
     */
    Section makeSection(boolean isHeader, int nInsertBeforeIndex)
    {
      if (isHeader)
      {
        return new PageHeaderSection(nInsertBeforeIndex, header);
      }
      else
      {
        return new PageFooterSection(nInsertBeforeIndex, footer);
      }
    }

    public String getLongDescription()
    {
      // Read from the report definition's resources under the AREALDESCPAGE key.
      return ReportDefinitionResources.loadString("AREALDESCPAGE");
    }

    void store(
      V outputStream, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      // 8202 is the id AreaPair.Load switches on; the xml tag follows, then the shared members,
      // and 8203 comes after them.
      outputStream.A(8202, 3072, 1);
      super.store(outputStream, reportDefinition);
      outputStream.A();
      super.storeObjectMembers(outputStream, reportDefinition);
      outputStream.A(8203, 3072, 0);
      outputStream.A();
    }

    static AreaPair Load(L inputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
    {
      PageAreaPair pap = new PageAreaPair();
      // A pair made by the no-arg constructor has no areas until load calls loadObjectMembers.
      pap.load(inputStream, reportDefinition);
      return pap;
    }

    void load(L inputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
    {
      // Peek ahead to see if there's a xmlTag in there.
      int tag = inputStream.F();
      // The xml tag is read only when the peeked value is positive, so a record without a tag
      // still loads.
      if (tag > 0)
      {
        xmlTag.load(inputStream);
      }
      inputStream.A();
      // Shared members are read after the xml tag, in the same place store wrote them.
      super.loadObjectMembers(inputStream, reportDefinition);
      // 8203 matches the id store writes after the shared members.
      inputStream.A(8203, 3072, 8001);
      inputStream.A();
    }

  } // PageAreaPair

  // ----------------------------------------------------------------------
  /**
   * The AreaPair inside the report that has both the Report Header
   * and Report Footer sections.
   *
   */
  public static class ReportAreaPair extends AreaPair
  {
    ReportAreaPair()
    {
      super();
    }

    ReportAreaPair(ReportDefinition reportDefinition)
    {
      // Report pairs use group number 0 and start with one report header section and one report
      // footer section.
      super(new AreaPairCode(AreaPairKind.report, 0), reportDefinition);
      ReportHeaderSection sec = new ReportHeaderSection(0, header);
      header.addSection(sec);

      ReportFooterSection footSec = new ReportFooterSection(0, footer);
      footer.addSection(footSec);
    }

    public int getGroupLevel()
    {
      // The report pair sits at level 0, above group levels, which start at 1.
      return 0;
    }

    Section makeSection(boolean isHeader, int nInsertBeforeIndex)
    {
      if (isHeader)
      {
        return new ReportHeaderSection(nInsertBeforeIndex, header);
      }
      else
      {
        return new ReportFooterSection(nInsertBeforeIndex, footer);
      }
    }

    public String getLongDescription()
    {
      return ReportDefinitionResources.loadString("AREALDESCREPORT");
    }

    void store(V outputStream, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      // Same layout as the page pair, with ids 8200 and 8201.
      outputStream.A(8200, 3072, 1);
      super.store(outputStream, reportDefinition);
      outputStream.A();
      super.storeObjectMembers(outputStream, reportDefinition);
      outputStream.A(8201, 3072, 0);
      outputStream.A();
    }

    static AreaPair Load(L inputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
    {
      ReportAreaPair rap = new ReportAreaPair();
      rap.load(inputStream, reportDefinition);
      return rap;
    }

    void load(L inputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
    {
      // Peek ahead to see if there's a xmlTag in there.
      int tag = inputStream.F();
      // Optional xml tag, read only when the peeked value is positive.
      if (tag > 0)
      {
        xmlTag.load(inputStream);
      }
      inputStream.A();
      super.loadObjectMembers(inputStream, reportDefinition);
      // 8201 matches the id store writes after the shared members.
      inputStream.A(8201, 3072, 8001);
      inputStream.A();
    }

    /**
     * @see com.dranetor.reports.reportdefinition.AreaPair#buildDependencyFieldSet(Set, DependencyFieldSetOptions)
     */
    public void buildDependencyFieldSet(Set<FieldDefinition> result, DependencyFieldSetOptions dFSOpts)
    {
      // generate static dependencies.
      Set<FieldDefinition> toCheckStatic = new HashSet<FieldDefinition>();
      // Dependencies are collected into a fresh set, so generateDependentSummaries works only on
      // this pair's fields and not on whatever result already holds.
      super.buildDependencyFieldSet(toCheckStatic, dFSOpts);

      // add the server-delegated summaries these dependencies need.
      generateDependentSummaries(toCheckStatic, dFSOpts);

      // add those found to final result.
      result.addAll(toCheckStatic);
    }
  } // ReportAreaPair

  // ----------------------------------------------------------------------
  /**
   * The AreaPair inside the report for each group AreaPair. This contains
   * a Group Header and Group Footer Area.
   *
   */
  public static class GroupAreaPair extends AreaPair implements IGroupRegion
  {
    /**
     * The options that are used by the group when they are evaluated and used in
     * the report.
     */
    private final GroupOptions groupOptions;

    /**
     * Builds a pair with no areas and fills it from the archive; loadFrom creates the areas it
     * needs.
     */
    static public AreaPair.GroupAreaPair CreateFrom(
      IInputArchive inputArchive,
      ReportDefinition reportDefinition)
      throws SaveLoadException
    {
      // Load the object from the stream.
      AreaPair.GroupAreaPair groupAreaPair = new AreaPair.GroupAreaPair(reportDefinition);
      groupAreaPair.loadFrom(inputArchive, reportDefinition.getFieldManager());

      return groupAreaPair;
    }

    /**
     * Stored and loaded as a plain boolean in both stream formats.
     */
    private boolean
      repeatHeader      = false;

    private boolean
      keepGroupTogether = false;

    /**
     * Never negative once set: setGroupIndent and load both raise a negative value to 0.
     */
    private int
      groupIndent       = 0;

    /**
     * Carries the new-page-after-N-groups count and formula written by store.
     */
    private GroupAreaPairProperties
      groupProperties   = new GroupAreaPairProperties();

    /**
     * super() does not set the report, so it is assigned here; GroupOptions is built from it
     * before any load.
     */
    GroupAreaPair(ReportDefinition reportDefinition)
    {
      super();
      this.reportDefinition = reportDefinition;
      groupOptions = new GroupOptions(reportDefinition);
    }

    /**
     * Header and footer sections carry the group number nGroupN.
     */
    GroupAreaPair(int nGroupN, ReportDefinition reportDefinition)
    {
      super(new AreaPairCode(AreaPairKind.group, nGroupN), reportDefinition);
      groupOptions = new GroupOptions(reportDefinition);

      // A new group AreaPair starts with one header and one footer section.
      GroupHeaderSection sec = new GroupHeaderSection(0, nGroupN, header);
      header.addSection(sec);
      GroupFooterSection footSec = new GroupFooterSection(0, nGroupN, footer);
      footer.addSection(footSec);
    }

    void dispose()
    {
      // Options are disposed before the areas.
      if (groupOptions != null)
      {
        groupOptions.dispose();
      }
      super.dispose();
    }

    public GroupOptions getGroupOptions()
    {
      return groupOptions;
    }

    public void setGroupOptions(GroupOptions rhs)
    {
      // copy into the existing options instead of replacing them.
      groupOptions.copyFrom(rhs);
      // After the values are copied, the options are pointed back at this pair and marked as the
      // master copy, then a changeGroupOptions notification is raised.
      groupOptions.setGroupAreaPair(this);
      groupOptions.setMasterCopy(true);
      changed(ChangeType.changeGroupOptions);
    }

    boolean groupOptionsMatch(GroupOptions rhs, boolean ignoreGroupDirection, boolean ignoreGroupCondition)
    {
      // Condition fields are compared by reference in every branch.
      boolean ret = false;
      if (ignoreGroupCondition)
      {
        // When the condition is ignored only the condition field is compared, and direction is not
        // checked either, whatever ignoreGroupDirection says.
        ret = groupOptions.getConditionField() == rhs.getConditionField();
      }
      else
      {
        // Otherwise field and condition must match, and direction also unless ignoreGroupDirection
        // is true.
        ret =
          groupOptions.getConditionField() == rhs.getConditionField() &&
          groupOptions.getGroupCondition() == rhs.getGroupCondition() &&
          (ignoreGroupDirection || groupOptions.getDirection() == rhs.getDirection());
      }
      return ret;
    }

    Section makeSection(boolean isHeader, int nInsertBeforeIndex)
    {
      if (isHeader)
      {
        // The current group number is read at call time, so sections made after setGroupN get the
        // new number.
        return new GroupHeaderSection(nInsertBeforeIndex, getGroupN(), header);
      }
      else
      {
        return new GroupFooterSection(nInsertBeforeIndex, getGroupN(), footer);
      }
    }

    /**
     * Get the value holding extra properties of the group.
     */
    public GroupAreaPairProperties getGroupProperties()
    {
      return groupProperties;
    }
    /**
     * Set the extra properties.
     */
    public void setGroupProperties(GroupAreaPairProperties amap)
    {
      // The given object is stored as it is; buildDependencyFieldSet and store read from it.
      groupProperties = amap;
    }

    void store(
      V outputStream, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      // Group record: id 8206, the two flags, the indent, the xml tag, the new-page count and
      // formula, then the shared members, the group options and closing id 8207; load must read
      // them in this order.
      outputStream.A(8206, 3072, 1);
      outputStream.storeBoolean(repeatHeader);
      outputStream.storeBoolean(keepGroupTogether);
      outputStream.storeInt32(groupIndent);
      super.store(outputStream, reportDefinition);
      outputStream.storeInt32(groupProperties.getNewPageAfterNGroups());
      // The formula is written by its field-manager index, and load reads it back through
      // loadFieldDefinitionByIndex.
      getReportDefinition().getFieldManager().storeFieldDefinitionByIndex(
        groupProperties.getNewPageAfterNGroupsFormula(), outputStream);
      outputStream.A();
      super.storeObjectMembers(outputStream, reportDefinition);
      groupOptions.store(outputStream, reportDefinition);
      outputStream.A(8207, 3072, 0);
      outputStream.A();
    }

    static AreaPair Load(L inputStream, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      // Uses the report-only constructor so groupOptions exists before load fills it.
      AreaPair.GroupAreaPair gap = new AreaPair.GroupAreaPair(reportDefinition);
      gap.load(inputStream, reportDefinition);
      return gap;
    }

    void load(L inputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
    {
      repeatHeader = inputStream.loadBoolean();
      keepGroupTogether = inputStream.loadBoolean();

      // groupIndent is optional in the stream.
      if (inputStream.F() > 0)
      {
        groupIndent = inputStream.loadInt32();
      }
      // A negative stored indent is clamped to 0, matching setGroupIndent.
      if (groupIndent < 0)
      {
        groupIndent = 0;
      }

      // optional xmlTag.
      if (inputStream.F() > 0)
      {
        xmlTag.load(inputStream);
      }

      int newPageAfterNGroups = inputStream.loadInt32();
      // A negative count is clamped to 0 before it reaches groupProperties.
      if (newPageAfterNGroups < 0)
      {
        newPageAfterNGroups = 0;
      }
      groupProperties.setNewPageAfterNGroups(newPageAfterNGroups);

      // The loaded field is cast to FormatFormulaFieldDefinition; any other field type would throw
      // ClassCastException here.
      FormatFormulaFieldDefinition newPageAfterNGroupsFormula =
        (FormatFormulaFieldDefinition) getReportDefinition()
                                                  .getFieldManager()
                                                  .loadFieldDefinitionByIndex(inputStream);
      groupProperties.setNewPageAfterNGroupsFormula(newPageAfterNGroupsFormula);

      inputStream.A();
      super.loadObjectMembers(inputStream, reportDefinition);
      // Options are read after the shared members because store writes them there; the loaded copy
      // is then marked as the master.
      groupOptions.load(inputStream, reportDefinition, this);
      groupOptions.setMasterCopy(true);
      inputStream.A(8207, 3072, 8001);
      inputStream.A();
    }

    public boolean isMultiColumnAreaPair()
    {
      // Only multi-column reports can format group pairs in columns, and only when that report's
      // multi-column info enables it.
      if (reportDefinition.getReportKind() != ReportKind.multiColumn)
      {
        return false;
      }

      return
        reportDefinition.getMultiColumnInfo().getFormatGroupsWithMultipleColumns();
    }

    public int getGroupLevel()
    {
      // Example: group 0 is level 1 and group 2 is level 3.
      return areaPairCode.getGroupN()+ 1;
    }

    /**
     *
     * @return The Nth group that this AreaPair represents (0-based).
     */
    public int getGroupN()
    {
      return areaPairCode.getGroupN();
    }

    void setGroupN(int nGroupN)
    {
      // AreaPairCode is rebuilt with the same kind and the new number rather than changed in
      // place.
      areaPairCode = new AreaPairCode(areaPairCode.getAreaPairKind(), nGroupN);

      // propagate to my children.
      header.setGroupN(nGroupN);
      footer.setGroupN(nGroupN);

      // propagate to my GroupOptions.
      groupOptions.setGroupAreaPair(this);

    }

    /**
     * @param sReportPrompt  Prefix for the description
     * @return               The full description of this group AreaPair.
     */
    String getGroupFullDescription(String sReportPrompt)
    {
      return getGroupDescription(sReportPrompt, DescriptionKind.fullDesc);
    }

    String getGroupLongDescription(String sReportPrompt)
    {
      return getGroupDescription(sReportPrompt, DescriptionKind.longDesc);
    }

    String getGroupDescription()
    {
      // The prompt is the GROUPN message built from the 1-based group number, so group 0 passes 1;
      // a null or empty message gives "".
      String sGroupDescription = ReportDefinitionResources.loadMessage("GROUPN", getGroupN() + 1);
      if (sGroupDescription != null && sGroupDescription.length() != 0)
      {
        return getGroupLongDescription(sGroupDescription);
      }
      else
      {
        return "";
      }
    }

    String getGroupShortDescription(String sReportPrompt)
    {
      String sOrder = null;
      SortDirection direction = groupOptions.getDirection();
      // Direction values 0 to 3 select the ascending, descending, original-order and
      // specified-order strings; any other value asserts and leaves the order empty.
      switch (direction.value())
      {
      case 0:
        sOrder =
          ReportDefinitionResources.loadString("ASCENDINGDIRECTION");
        break;

      case 1:
        sOrder =
          ReportDefinitionResources
            .loadString("DESCENDINGDIRECTION");
        break;

      case 2:
        sOrder =
          ReportDefinitionResources
            .loadString("ORIGINALORDERDIRECTION");
        break;

      case 3:
        sOrder =
          ReportDefinitionResources
            .loadString("SPECIFIEDORDERDIRECTION");
        break;

      default:
        CrystalAssert.ASSERT(false, "Unexpected SortDirection");
        sOrder = "";
        break;
      }

      // An empty or missing order string gives an empty description.
      if (sOrder == null || sOrder.length() == 0)
        return("");

      String sField = null;
      // With no condition field the UNKNOWNFIELD text stands in for the field's long form.
      if (groupOptions.getConditionField() == null)
      {
        sField = ReportDefinitionResources.loadString("UNKNOWNFIELD");
      }
      else
      {
        sField = groupOptions.getConditionField().getLongForm();
      }
      if (sField == null || sField.length() == 0)
        return("");

      // Fills GROUPDESCNOCOND with the prompt, field text and order text.
      return(ReportDefinitionResources.loadMessage("GROUPDESCNOCOND",
                                                   new Object[]{ sReportPrompt,
                                                                 sField,
                                                                 sOrder }));
    }

    /**
     *
     * @return boolean
     */
    public boolean getRepeatHeader()
    {
      return repeatHeader;
    }

    public void setRepeatHeader(boolean b)
    {
      repeatHeader = b;
    }

    public boolean getKeepGroupTogether()
    {
      return keepGroupTogether;
    }

    public void setKeepGroupTogether(boolean shouldKeepTogether)
    {
      keepGroupTogether = shouldKeepTogether;
    }

    public int getGroupIndent()
    {
      return groupIndent;
    }

    public void setGroupIndent(int nGroupIndent)
    {
      assert nGroupIndent >= 0;
      // Assertions may be off, so negative values are also clamped to 0 here.
      groupIndent = (nGroupIndent < 0) ? 0 : nGroupIndent;
    }

    public String getFullDescription()
    {
      // Full and long descriptions share getDescription and differ only in the kind passed.
      return getDescription(DescriptionKind.fullDesc);
    }

    public String getLongDescription()
    {
      return getDescription(DescriptionKind.longDesc);
    }


    /**
     * @see com.dranetor.reports.reportdefinition.AreaPair#buildDependencyFieldSet(Set, DependencyFieldSetOptions)
     */
    public void buildDependencyFieldSet(Set<FieldDefinition> result, DependencyFieldSetOptions dFSOpts)
    {
      // generate static dependencies.
      Set<FieldDefinition> toCheckStatic = new HashSet<FieldDefinition>();

      // Options and properties are added first, then the header and footer fields, and only then
      // are delegated summaries generated over the whole set.
      groupOptions.buildDependencyFieldSet(toCheckStatic, dFSOpts);
      groupProperties.buildDependencyFieldSet(toCheckStatic, dFSOpts);

      super.buildDependencyFieldSet(toCheckStatic, dFSOpts);

      // add the server-delegated summaries these dependencies need.
      generateDependentSummaries(toCheckStatic, dFSOpts);

      // add those found to final result.
      result.addAll(toCheckStatic);
    }

    private String getDescription(DescriptionKind descriptionKind)
    {
      // The prompt is the AREALDESCGROUP message with the 1-based group number, for example 3 for
      // group 2.
      String sAreaPrompt =
        ReportDefinitionResources.loadMessage("AREALDESCGROUP", getGroupN() + 1);

      String sGroupDescription = "";
      // Kind values 0, 1 and 2 select the short, long and full group description, each built with
      // an empty prompt so only the area prompt leads the result.
      switch (descriptionKind.value())
      {
        case 0:
          sGroupDescription = getGroupShortDescription("");
          break;

        case 1:
          sGroupDescription = getGroupLongDescription("");
          break;

        case 2:
          sGroupDescription = getGroupFullDescription("");
          break;

        default:
          CrystalAssert.ASSERT(false, "Unexpected DescriptionKind");
          sGroupDescription = "";
      }

      StringBuilder sb = new StringBuilder();
      sb.append(sAreaPrompt).append(sGroupDescription);
      // The area prompt is kept even when the group part comes back empty.
      return sb.toString();
    }

    private String getGroupDescription(String sReportPrompt,
                                       DescriptionKind descriptionKind)
    {
      String sOrder = null;
      SortDirection direction = groupOptions.getDirection();
      // Same direction-to-text mapping as getGroupShortDescription; an empty order ends the method
      // with "".
      switch (direction.value())
      {
      case 0:
        sOrder =
          ReportDefinitionResources.loadString("ASCENDINGDIRECTION");
        break;

      case 1:
        sOrder =
          ReportDefinitionResources
            .loadString("DESCENDINGDIRECTION");
        break;

      case 2:
        sOrder =
          ReportDefinitionResources
            .loadString("ORIGINALORDERDIRECTION");
        break;

      case 3:
        sOrder =
          ReportDefinitionResources
            .loadString("SPECIFIEDORDERDIRECTION");
        break;

      default:
        CrystalAssert.ASSERT(false, "Unexpected SortDirection");
        sOrder = "";
        break;
      }

      if (sOrder == null || sOrder.length() == 0)
        return("");

      String sField = "";
      ValueType valueType;

      // Without a condition field the text is UNKNOWNFIELD and the value type is taken as string.
      if (groupOptions.getConditionField() == null)
      {
        sField =
          ReportDefinitionResources.loadString("UNKNOWNFIELD");
        valueType = ValueType.string;
      }
      else
      {
        // Kind values 0, 1 and 2 pick the short, long or full form of the condition field; any
        // other value asserts and leaves sField empty, which returns "" below.
        switch (descriptionKind.value())
        {
          case 0:
            sField = groupOptions.getConditionField().getShortForm();
            break;

          case 1:
            sField = groupOptions.getConditionField().getLongForm();
            break;

          case 2:
            sField = groupOptions.getConditionField().getFullForm();
            break;

          default:
            CrystalAssert.ASSERT(false, "Unexpected DescriptionKind");
        }

        valueType = groupOptions.getConditionField().getBaseValueType();
      }

      if (sField == null || sField.length() == 0)
        return("");

      // The field's base value type decides the message: code 8 with original order, or code 9
      // with any direction other than specified order, gives GROUPDESCWITHCOND with an empty third
      // argument; every other case falls through to GROUPDESCNOCOND.
      switch (valueType.value())
      {
      case 8:
        if (groupOptions.getDirection() == SortDirection.originalOrder)
        {
          return ReportDefinitionResources.loadMessage("GROUPDESCWITHCOND",
                                                       new Object[]
                                                       { sReportPrompt,
                                                         sField, ""
                                                           /* {2} */,
                                                         sOrder });
        }
        break;

      case 9:
        if (groupOptions.getDirection() != SortDirection.specifiedOrder)
        {
          return ReportDefinitionResources.loadMessage("GROUPDESCWITHCOND",
                                                       new Object[]
                                                       { sReportPrompt,
                                                         sField, ""
                                                           /* {2} */,
                                                         sOrder });
        }
        break;

      default:
        break;
      }

      return ReportDefinitionResources.loadMessage("GROUPDESCNOCOND",
                                                   new Object[]
                                                   { sReportPrompt,
                                                     sField,
                                                     sOrder });
    }

    void saveContentsIn(IOutputArchive saveArchive)
      throws SaveLoadException, ArchiveException
    {
      // The class name comes first; loadFrom reads and discards it, then reads the remaining
      // fields in this same order.
      saveArchive.storeString(this.getClass().getName());
      // This format writes the code, both areas, the two flags, the indent and the xml tag,
      // without the group options or new-page settings that store writes.
      AreaPairCode.SaveContentsIn(saveArchive, areaPairCode);
      header.saveContentsIn(saveArchive);
      footer.saveContentsIn(saveArchive);
      saveArchive.storeBoolean(repeatHeader);
      saveArchive.storeBoolean(keepGroupTogether);
      saveArchive.storeInt32(groupIndent);
      xmlTag.saveContentsIn(saveArchive);
    }

    void loadFrom(IInputArchive inputArchive, IFieldManager fieldManager)
      throws SaveLoadException, ArchiveException
    {
      // Skip the stored class name.
      inputArchive.loadString();
      areaPairCode = AreaPairCode.LoadFrom(inputArchive);
      // A pair from the report-only constructor has no areas yet, so empty ones are made before
      // loading into them.
      if (header==null)
      {
        header = new Area(null,null);
      }
      if (footer ==null)
      {
        footer = new Area(null,null);
      }
      // Load the areas.
      header.loadFrom(inputArchive, fieldManager);
      // Each area is attached to this pair after it loads.
      header.setAreaPair(this);
      footer.loadFrom(inputArchive, fieldManager);
      footer.setAreaPair(this);

      repeatHeader = inputArchive.loadBoolean();
      keepGroupTogether = inputArchive.loadBoolean();
      // The indent is taken as read here, with no clamp to 0 as in load.
      groupIndent = inputArchive.loadInt32();
      xmlTag.loadFrom(inputArchive);
    }

    /**
     * Exception that is thrown when a GroupAreaPair is not found.
     */
    public static final class NotFoundException extends CrystalException
    {
      /**
       * One shared instance, built once with its error code and message id; the private
       * constructor keeps others from being made.
       */
      public static final NotFoundException
        instance
          = new NotFoundException("JRC00000894",
                                  "",
                                  ReportDefinitionResources.getFactory(),
                                  "GroupAreaPairNotFound");

      private NotFoundException(String sErrorCode,
                                String sDescription,
                                CrystalResourcesFactory messageSource,
                                String sMessageId)
      {
        super(sErrorCode, sDescription, messageSource, sMessageId);
      }

      public final static NotFoundException getInstance()
      {
        return instance;
      }
    }



    /**
     * @return Returns the group identifier.
     */
    public String getGroupIdentifier()
    {
      return groupOptions.getGroupIdentifier();
    }
    /**
     * @param groupIdentifier The group identifier to set.
     */
    public void setGroupIdentifier(String groupIdentifier)
    {
      this.groupOptions.setGroupIdentifier(groupIdentifier);
    }
  } // GroupAreaPair

  // ----------------------------------------------------------------------
  /**
   * The AreaPair inside the report that is in the middle of the
   * report and is the one reoccurring based on the number of records
   * in the datastore.
   *
   */
  public static class DetailAreaPair extends AreaPair
  {
    /**
     * Defaults to 1; store writes it as an unsigned 16-bit value and load reads it back the same
     * way.
     */
    protected int nDetailCopies = 1;

    DetailAreaPair()
    {
      super();
    }

    DetailAreaPair(ReportDefinition reportDefinition)
    {
      // Detail sections live only in the header; the footer area is created but gets no section.
      super(new AreaPairCode(AreaPairKind.detail, 0), reportDefinition);
      DetailSection sec = new DetailSection(0, header);
      header.addSection(sec);
    }

    /**
     * Returns the header's sections, which are where every detail section is placed.
     */
    List<Section> getSections()
    {
      return header.getSections();
    }

    public Area getFooter()
    {
      return super.getFooter();
    }

    public boolean isAlwaysInvisible(int lastNoPrintGroupN)
    {
      // The footer is not checked here, nor in isAlwaysShowing or isUsuallyHidden below.
      return header.isAlwaysInvisible(lastNoPrintGroupN);
    }

    public boolean isAlwaysShowing()
    {
      return header.isAlwaysShowing();
    }

    public boolean isUsuallyHidden()
    {
      return header.isUsuallyHidden();
    }

    Section makeSection(boolean isHeader, int nInsertBeforeIndex)
    {
      // Both header and footer requests give a DetailSection in the header area.
      return new DetailSection(nInsertBeforeIndex, header);
    }

    public int getNDetailCopies()
    {
      return nDetailCopies;
    }

    void setNDetailCopies(int detailCopies)
    {
      nDetailCopies = detailCopies;
    }

    public String getLongDescription()
    {
      return ReportDefinitionResources.loadString("AREALDESCDETAIL");
    }

    public boolean isMultiColumnAreaPair()
    {
      return reportDefinition.getReportKind() != ReportKind.columnar;
    }

    void store(V outputStream, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      // Detail record: id 8204, then the copy count, the xml tag, the shared members and id 8205.
      outputStream.A(8204, 3072, 1);
      outputStream.storeInt16u(nDetailCopies);
      super.store(outputStream, reportDefinition);
      outputStream.A();
      super.storeObjectMembers(outputStream, reportDefinition);
      outputStream.A(8205, 3072, 0);
      outputStream.A();
    }

    static AreaPair Load(L inputStream, ReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
      DetailAreaPair dap = new DetailAreaPair();
      dap.load(inputStream, reportDefinition);
      return dap;
    }

    void load(L inputStream, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
    {
      // The copy count is read first and unconditionally, before the optional xml tag, matching
      // the order store writes them.
      nDetailCopies = inputStream.loadInt16u();
      if (inputStream.F() > 0)
      {
        xmlTag.load(inputStream);
      }
      inputStream.A();
      super.loadObjectMembers(inputStream, reportDefinition);
      // 8205 matches the id store writes after the shared members.
      inputStream.A(8205, 3072, 8001);
      inputStream.A();
    }
  } // DetailAreaPair


} // AreaPair
