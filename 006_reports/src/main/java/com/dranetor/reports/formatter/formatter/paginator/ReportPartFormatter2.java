/*
 * Formats named report parts on top of Paginator, sharing the inherited dataSource, formatter,
 * formatterFactory, reportDefinition and finished fields. format checks its arguments and looks
 * the part up in a small cache keyed by part key and fetch options. On a miss it calls formatPart;
 * on a hit it restores the data range recorded with the cached part. formatPart finds the named
 * section, moves the formatter to the requested group position through ensurePosition,
 * ensurePositionAt, isPositionValid and matchesPosition, builds a ReportPartFormatter, and fills
 * in the page's status fields. The positioning steps replace dataSource and formatter as they go,
 * so whatever range the last successful or failed attempt chose is left in place for later calls.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.collections.CacheMap;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataMode;
import com.jalrolor.reports.dataengine.SectionInstance;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.SingleSectionFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.DataBoundFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutOutcome;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartKey;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.Map;

public class ReportPartFormatter2
  extends Paginator
{
  /**
   * Created lazily by the first format call.
   */
  Map partCache = null;
  static int MAX_CACHE_SIZE = 5;
  
  private static class CachedPart {
    
    CachedPart(FormattedPartResult part, GroupPath context)
    {
        this.part = part;
        this.pageNumber = context;
    }
    
    /**
     * part is the formatted result; pageNumber holds the report context GroupPath captured when
     * the part was cached.
     */
    final FormattedPartResult part;
    
    final GroupPath pageNumber;
  }
  
  private ReportPartFormatter2(IReportDefinition reportDefinition, FormatterContext formatter, FormatContext formatterFactory)
    throws FormatterException
  {
    // The superclass always receives DataMode.DEFAULT, whatever mode create was given.
    super(reportDefinition, DataMode.DEFAULT, formatter, formatterFactory);
  }
  
  static ReportPartFormatter2 create(IReportDefinition reportDefinition, DataMode dataSource, FormatterContext formatter, FormatContext formatterFactory)
    throws FormatterException
  {
    // The supplied formatter is kept only when the requested mode equals DataMode.DEFAULT;
    // otherwise null is passed on.
    FormatterContext offlineFormatter = dataSource != null && dataSource.equals(DataMode.DEFAULT) ? formatter : null;
    return new ReportPartFormatter2(reportDefinition, offlineFormatter, formatterFactory);
  }
  
  void setMode(DataMode mode, FormatterContext formatter)
    throws FormatterException
  {
    // Does nothing when the current mode is already DEFAULT. Otherwise it switches to DEFAULT and
    // uses the given formatter only if mode is DEFAULT. In every other case it builds a new
    // DataBoundFormatter for the report definition and DEFAULT mode.
    if (this.dataSource.equals(DataMode.DEFAULT)) {
      return;
    }
    this.dataSource = DataMode.DEFAULT;
    formatter = mode != null && mode.equals(DataMode.DEFAULT) ? formatter : null;
    this.formatter = formatter != null ? formatter : DataBoundFormatter.create(this.reportDefinition, this.dataSource);
  }
  
  public FormattedPartResult format(ReportPartKey partInfo, PartFetchOptions fetchOptions)
    throws FormatterException
  {
	  if(partInfo==null || fetchOptions==null)
		  throw new FormatterException(FormatterResources.getFactory(), "ErrorFormattingReportParts");
    FormattedPartResult part = null;
    if (this.partCache == null) {
      // keeps only the most recently formatted parts
      this.partCache = new CacheMap()
      {
        // Asks for the eldest entry to be evicted whenever the size exceeds MAX_CACHE_SIZE.
        protected boolean shouldEvict(Map.Entry eldest)
        {
          return size() > ReportPartFormatter2.MAX_CACHE_SIZE;
        }
      };
    }
    // Both key fields are non-null here, which PartKey.hashCode relies on. A null result from
    // formatPart is not cached.
    PartKey key = new PartKey(partInfo, fetchOptions);
    CachedPart cached = (CachedPart)this.partCache.get(key);
    if (cached == null)
    {
      part = formatPart(partInfo, fetchOptions);
      if (part != null) {
        this.partCache.put(key, new CachedPart(part, getReportContext()));
      }
    }
    else
    {
      part = cached.part;

      GroupPath context = getReportContext();
      // A cached part was laid out under the context stored with it. If the current report context
      // differs, dataSource and formatter are moved back to that range before the cached part is
      // returned.
      if (!context.equals(cached.pageNumber))
      {
        this.dataSource = new DataMode(cached.pageNumber);
        this.formatter = this.formatter.forRange(this.dataSource);
      }
    }
    return part;
  }
  
  private FormattedPartResult formatPart(ReportPartKey partInfo, PartFetchOptions fetchOptions) throws FormatterException {
	  FormattedPage part;
    FormatContext context;
    // An empty or null partsName sets finished, which skips the section lookup and makes the part
    // formatter run only once.
    if (partInfo.partsName == null || partInfo.partsName.length() == 0) {
      this.finished = true;
    }
    Section section = null;
    boolean needPositioning = false;
    context = this.formatterFactory;
    if (!this.finished)
    {
      section = findSection(partInfo);
      if (section == null)
      {

        throw new FormatterException(FormatterResources.getFactory(), "CannotFindSectionContainingParts", partInfo.partsName);
      }
      // Void sections and visible sections are both rejected.
      if ((section.isVoid()) || (section.isVisible())) {
        throw new FormatterException(
          FormatterResources.getFactory(), "InvalidReportPartSection");
      }
      // The padding flag from positioning tells ReportPartFormatter whether positioning is needed.
      needPositioning = ensurePosition(partInfo, section);
      
      context = new SingleSectionFormatter(this.formatterFactory, partInfo, section);
    }
    ReportPartFormatter partFormatter = ReportPartFormatter.create(context, this.formatter, section, needPositioning, fetchOptions);
    if (this.finished) {
      partFormatter.setOnlyOnce(true);
    }
    partFormatter.setOutcome(new LayoutOutcome());
    part = partFormatter.getPartPage();
    
    // isVisible therefore mirrors completeness.
    part.setInitialPosition(part.isComplete());
    
    int count = part.getLeft();

    // getLeft returns the page number, so for page 3 a complete part searched forward gets a count
    // of 3, while an incomplete part, or one searched backward, gets 4.
    if ((!part.isComplete()) || (!fetchOptions.searchForward)) {
      count++;
    }
    part.setContainerCount(count);
    part.setContinuation(part.isFinished());
    part.setDepth(1);
    

    return part;
  }
  
  /**
   * Applies the same section checks and positioning as formatPart without formatting anything,
   * then returns the section instance at the formatter's resulting position. An empty partsName
   * returns null.
   */
  public SectionInstance getPartData(ReportPartKey partInfo)
    throws FormatterException
  {
    if (partInfo == null) {
      throw new FormatterException(
        FormatterResources.getFactory(), "ErrorFormattingReportParts");
    }
    if ((partInfo.partsName == null) || (partInfo.partsName.length() == 0)) {
      return null;
    }
    Section section = findSection(partInfo);
    if (section == null) {
      throw new FormatterException(FormatterResources.getFactory(), "CannotFindSectionContainingParts", partInfo.partsName);
    }
    if ((section.isVoid()) || (section.isVisible())) {
      throw new FormatterException(FormatterResources.getFactory(), "InvalidReportPartSection");
    }
    ensurePosition(partInfo, section);
    
    return this.formatter.getPosition().getPosition();
  }
  
  private boolean ensurePosition(ReportPartKey partInfo, Section section) throws FormatterException
  {
    // A '*' anywhere in partContext turns on padding, so later position checks may step through
    // sibling groups.
    boolean needsPadding = partInfo.partContext.indexOf("*") > -1;
    GroupPath pageN = this.formatter.lookupResource(partInfo.partContext);
    if (pageN == null) {
      throw new FormatterException(FormatterResources.getFactory(), "ErrorParseGroupNamePath", partInfo.partContext);
    }
    boolean pushToPrimaryGroupLevel = false;
    int primaryGroupCount = this.reportDefinition.getAreaCount();
    // For a last-in-group section, a non-empty context shallower than the area count is an error.
    // A context exactly at that level without '*' is moved to index 0 and padded.
    if (section.isLastInGroup())
    {
      if ((pageN.getGroupLevel() < primaryGroupCount) && (partInfo.partContext != null) && (partInfo.partContext.length() > 0)) {
        throw new FormatterException(
          FormatterResources.getFactory(), "ErrorFormattingReportParts");
      }
      if ((pageN.getGroupLevel() == primaryGroupCount) && (!needsPadding)) {
        pushToPrimaryGroupLevel = true;
      }
    }
    else if (section.isFirstInGroup())
    {
      // Example for a first-in-group section with group number 2: a context at level 1 throws, and
      // a context at level 2 without '*' is moved to index 0 with padding.
      if ((pageN.getGroupLevel() + 1 <= section.getGroupNumber()) && 
        (partInfo.partContext != null) && (partInfo.partContext.length() > 0)) {
        throw new FormatterException(
          FormatterResources.getFactory(), "ErrorFormattingReportParts");
      }
      if ((pageN.getGroupLevel() <= section.getGroupNumber()) && (!needsPadding)) {
        pushToPrimaryGroupLevel = true;
      }
    }
    if (pushToPrimaryGroupLevel)
    {
      needsPadding = true;
      pageN = pageN.withIndex(0);
    }
    if (!ensurePositionAt(pageN, section, needsPadding)) {
      throw new FormatterException(FormatterResources.getFactory(), "ErrorReachPartPosition", partInfo.partContext);
    }
    return needsPadding;
  }
  
  private boolean ensurePositionAt(GroupPath pageN, Section section, boolean padded)
    throws FormatterException
  {
    // Sections in a nested container first narrow the data range to the parent path, or to the
    // path itself at level 1.
    if (section.getArea().getContainer().isNested())
    {
      GroupPath dataPosition = pageN.getGroupLevel() > 1 ? pageN.getParentGroupPath() : pageN;
      

      this.dataSource = new DataMode(dataPosition);
      this.formatter = this.formatter.forRange(this.dataSource);
    }
    boolean result = isPositionValid(pageN, section, padded);
    
    boolean hasSummaryBox = false;
    if (!result)
    {
      FormulaFieldDefinition sectionBox = section.getSectionProperties().getBox();
      FormulaFieldDefinition groupBox = section.getArea().getContainer().getBox();
      hasSummaryBox = ((sectionBox != null) && (sectionBox.hasSummaryBox())) || ((groupBox != null) && (groupBox.hasSummaryBox()));
    }
    // If the first check fails and the section or its group box has a summary box, it retries at
    // each deeper level. For a non-nested section at level 3 it tries child paths at levels 1, 2
    // and 3 and stops at the first that validates.
    if (!result)
    {
      if (hasSummaryBox)
      {
        // try each deeper level up to the section's index
        int level = 0;
        int secN = section.getLevel();
        if (section.getArea().getContainer().isNested()) {
          level = pageN.getGroupLevel() > 1 ? pageN.getParentGroupPath().getGroupLevel() : pageN.getGroupLevel();
        }
        level++;
        while (level <= secN)
        {
          GroupPath dataPosition = pageN.getChildGroupPath(level);
          this.dataSource = new DataMode(dataPosition);
          this.formatter = this.formatter.forRange(this.dataSource);
          
          result = isPositionValid(pageN, section, padded);
          if (result) {
            return result;
          }
          level++;
        }
        return result;
      }
    }
    return result;
  }
  
  /**
   * Without padding, only the first written segment may match. With padding, it walks getNext
   * until a match, GroupPath.ROOT_GROUP_PATH, or a failed write.
   */
  private boolean isPositionValid(GroupPath pageN, Section section, boolean padded)
    throws FormatterException
  {
    boolean header = section.isHeader();
    if (!this.formatter.writeSegment(pageN, header, section.getKindIndex())) {
      return false;
    }
    // when padded, step on to the next position until it matches
    while (!matchesPosition(this.formatter, pageN, section.getSectionCode()))
    {
      if (!padded) {
        return false;
      }
      // Stepping stops at the root path, which has no sibling to advance to.
      if (pageN.equals(GroupPath.ROOT_GROUP_PATH)) {
        return false;
      }
      pageN = pageN.getNextSiblingGroupPath();
      if (!this.formatter.writeSegment(pageN, header, section.getKindIndex())) {
        return false;
      }
    }
    return true;
  }
  
  static boolean matchesPosition(FormatterContext formatter, GroupPath pageN, SectionCode section)
    throws FormatterException
  {
    try
    {
      GroupPath contextPage = formatter.getPosition();
      DataContext dataContext = formatter.getPosition();
      // The position counts as matching only when both the group path and the current format
      // match; engine errors are rethrown as FormatterException.
      return (contextPage.equals(pageN)) && (dataContext.getFormat().equals(section));
    }
    catch (DataEngineException e)
    {
      throw new FormatterException(e);
    }
  }
  
  private Section findSection(ReportPartKey partInfo)
  {
    if ((partInfo.partsName == null) || (partInfo.partsName.length() == 0)) {
      return null;
    }
    // partsName is a ';'-separated list of section or object names
    String byNameSection = ";" + partInfo.partsName.toLowerCase() + ";";
    int count = this.reportDefinition.getObjectCount();
    // Returns the first top-level object, in definition order, whose own name or any sub-object
    // name matches.
    for (int i = 0; i < count; i++)
    {
      Section byIndexSection = this.reportDefinition.getObjectAt(i);
      String name = byIndexSection.getName();
      if (byNameSection.indexOf(";" + name
        .toLowerCase() + ";") >= 0) {
        return byIndexSection;
      }
      int n = byIndexSection.getObjectCount();
      for (int j = 0; j < n; j++)
      {
        String subName = byIndexSection.getObject(j).getName();
        if (byNameSection.indexOf(";" + subName
          .toLowerCase() + ";") >= 0) {
          return byIndexSection;
        }
      }
    }
    return null;
  }
  
  private static class PartKey
  {
    private final ReportPartKey partInfo;
    private final PartFetchOptions fetchOptions;
    
    PartKey(ReportPartKey partInfo, PartFetchOptions fetchOptions)
    {
      this.partInfo = partInfo;
      this.fetchOptions = fetchOptions;
    }
    
    public boolean equals(Object obj)
    {
      if ((obj == null) || (getClass() != obj.getClass())) {
        return false;
      }
      PartKey other = (PartKey)obj;
      



      if ((this.partInfo == null) && (other.partInfo != null)) {
        return false;
      }
      if ((this.partInfo != null) && (!this.partInfo.equals(other.partInfo))) {
        return false;
      }
      if ((this.fetchOptions == null) && (other.fetchOptions != null)) {
        return false;
      }
      if ((this.fetchOptions != null) && (!this.fetchOptions.equals(other.fetchOptions))) {
        return false;
      }
      return true;
    }
    
    public int hashCode()
    {
      int hashCode = 17;
      // Both fields are dereferenced, so keys are only hashed when partInfo and fetchOptions are
      // non-null.
      hashCode = hashCode * 37 + this.partInfo.hashCode();
      hashCode = hashCode * 37 + this.fetchOptions.hashCode();
      return hashCode;
    }
    
    public String toString()
    {
      StringBuffer result = new StringBuffer();
      
      result.append("ReportPartInfo (").append(this.partInfo).append("), ");
      
      result.append("ReportPartFetchOptions (").append(this.fetchOptions).append(")");
      
      return result.toString();
    }
  }
}
