/*
 * Formats one named report part, or the whole report when the part name is empty, into a single
 * page. formatPart checks a small cache keyed by part info and fetch options. On a miss,
 * formatSinglePage finds the matching section and moves the object formatter to the part's group
 * path through locatePart, positionAt and seekPath, then runs a ReportPartsSinglePageFormatter.
 * Positioning re-roots viewContext and replaces objectFormatter, so the formatter's state depends
 * on the last part located; a cache hit re-roots it at the path saved with the entry.
 * getSectionInstance uses the same lookup and positioning to report the current section instance
 * without formatting.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.formatter.formatter.ReportPartFormatInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartInfo;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportPartsFormatter extends PageFormatterBase {
   /**
    * Created on the first formatPart call. Each entry pairs a page with the root path in effect
    * just after that page was formatted.
    */
   Map<ReportPartsFormatter.PartsPageCacheKey, ReportPartsFormatter.PartsPageCacheEntry> pageCache = null;
   private static final int MAX_CACHE_SIZE = 5;

   /**
    * Always rooted at ROOT_CONTEXT. A null formatter makes the base class build a default one for
    * that root context before the reset.
    */
   private ReportPartsFormatter(IReportDefinition definition, IObjectFormatter formatter, ReportFormatInfoBase info) throws CrystalException {
      super(definition, ViewContext.ROOT_CONTEXT, formatter, info);
      this.resetFormatter();
   }

   /**
    * reset comes before initFormatting. This runs after every replacement of objectFormatter, so
    * each new view formatter starts fresh before any seek.
    */
   private void resetFormatter() {
      this.objectFormatter.reset();
      this.objectFormatter.initFormatting();
   }

   static ReportPartsFormatter create(IReportDefinition definition, ViewContext context, IObjectFormatter formatter, ReportFormatInfoBase info) throws CrystalException {
      IObjectFormatter rootFormatter = null;
      // The context decides only whether the caller's formatter is kept: it is kept just for the
      // root context, and otherwise a default formatter is created.
      if (context != null && context.equals(ViewContext.ROOT_CONTEXT)) {
         rootFormatter = formatter;
      }

      return new ReportPartsFormatter(definition, rootFormatter, info);
   }

   public IFormattedPage formatPart(ReportPartInfo info, ReportPartFetchOptions options) throws GeneralException {
      if (info != null && options != null) {
         Object cached = null;
         if (this.pageCache == null) {
            // Keeps only the most recently added pages
            this.pageCache = new LinkedHashMap<ReportPartsFormatter.PartsPageCacheKey, ReportPartsFormatter.PartsPageCacheEntry>() {
               @Override
               protected boolean removeEldestEntry(Map.Entry eldest) {
                  return this.size() > 5;
               }
            };
         }

         // A later request hits only when its part info and options compare equal to a stored key.
         ReportPartsFormatter.PartsPageCacheKey key = new ReportPartsFormatter.PartsPageCacheKey(info, options);
         ReportPartsFormatter.PartsPageCacheEntry entry = this.pageCache.get(key);
         IFormattedPage page;
         if (entry == null) {
            page = this.formatSinglePage(info, options);
            // A null page is not cached, so an identical request formats again.
            if (page != null) {
               // getRootPath is read after formatting, which may have re-rooted the view, so the
               // entry records the positioned path.
               this.pageCache.put(key, new ReportPartsFormatter.PartsPageCacheEntry(page, this.getRootPath()));
            }
         } else {
            page = entry.page;
            // On a hit the formatter is re-rooted at the saved path and reset only when the
            // current root differs. This keeps the view in step with the one the cached page came
            // from.
            if (!this.getRootPath().equals(entry.rootPath)) {
               this.viewContext = new ViewContext(entry.rootPath);
               this.objectFormatter = this.objectFormatter.createViewFormatter(this.viewContext);
               this.resetFormatter();
            }
         }

         return page;
      } else {
         throw new GeneralException("JRC00002249", "", FormatterResources.getFactory(), "ErrorFormattingReportParts");
      }
   }

   private IFormattedPage formatSinglePage(ReportPartInfo info, ReportPartFetchOptions options) throws GeneralException {
      if (info.partName == null || info.partName.length() == 0) {
         // An empty part name means the whole report. The flag is set again on every call.
         this.wholeReport = true;
      } else {
         this.wholeReport = false;
      }

      // Stays null for the whole report, which skips section lookup and part positioning.
      Section section = null;
      boolean searchSiblings = false;
      ReportFormatInfoBase partFormatInfo = this.formatInfo;
      if (!this.wholeReport) {
         section = this.findSectionFor(info);
         if (section == null) {
            throw new GeneralException("JRC00002250", "", FormatterResources.getFactory(), "CannotFindSectionContainingParts", info.partName);
         }

         // Page header and footer sections cannot be formatted as parts.
         if (section.isPageHeaderSection() || section.isPageFooter()) {
            throw new GeneralException("JRC00002251", "", FormatterResources.getFactory(), "InvalidReportPartSection");
         }

         searchSiblings = this.locatePart(info, section);
         // Part formatting uses format info built from the base info, the part and its section;
         // the whole report keeps the base info.
         partFormatInfo = new ReportPartFormatInfo(this.formatInfo, info, section);
      }

      ReportPartsSinglePageFormatter formatter = ReportPartsSinglePageFormatter.create(partFormatInfo, this.objectFormatter, section, searchSiblings, options);
      if (this.wholeReport) {
         // Marked finished before formatting starts, only for the whole report.
         formatter.setFinished(true);
      }

      formatter.format(new ObjectFormattingResults());
      FormattedPage page = formatter.getFormattedPage();
      page.setDirty(page.isComplete());
      // Example: page 3 complete with a forward search gives section count 3; if it is incomplete
      // or the search goes backward, the count is 4.
      int pageCount = page.getPageNumber();
      if (!page.isComplete() || !options.searchForward) {
         ++pageCount;
      }

      page.setSectionCount(pageCount);
      page.setEndOfPage(page.isFinalized());
      // The line count is always 1 for a part page.
      page.setLineCount(1);
      return page;
   }

   /**
    * An empty part name (the whole report) yields null. Otherwise the part is positioned as in
    * formatSinglePage, which leaves the formatter re-rooted, and the current position's section
    * instance is returned.
    */
   public SectionInstance getSectionInstance(ReportPartInfo info) throws GeneralException {
      if (info == null) {
         throw new GeneralException("JRC00002252", "", FormatterResources.getFactory(), "ErrorFormattingReportParts");
      } else if (info.partName == null || info.partName.length() == 0) {
         return null;
      } else {
         Section section = this.findSectionFor(info);
         if (section == null) {
            throw new GeneralException("JRC00002253", "", FormatterResources.getFactory(), "CannotFindSectionContainingParts", info.partName);
         } else if (!section.isPageHeaderSection() && !section.isPageFooter()) {
            this.locatePart(info, section);
            return this.objectFormatter.getCurrentPosition().getSectionInstance();
         } else {
            throw new GeneralException("JRC00002254", "", FormatterResources.getFactory(), "InvalidReportPartSection");
         }
      }
   }

   // Moves the formatter to the part's group path; returns whether sibling groups may be searched
   private boolean locatePart(ReportPartInfo info, Section section) throws GeneralException {
      // A '*' anywhere in the context enables searching sibling groups.
      boolean searchSiblings = info.partContext.indexOf("*") > -1;
      GroupPath path = this.objectFormatter.parseGroupPath(info.partContext);
      if (path == null) {
         throw new GeneralException("JRC00002255", "", FormatterResources.getFactory(), "ErrorParseGroupNamePath", info.partContext);
      } else {
         boolean useFirstChild = false;
         // Group depth is the number of group area pairs. For example, with 2 groups a full path
         // has level 2.
         int groupCount = ReportHelper.getGroupAreaPairs(this.reportDefinition).size();
         if (section.isLongSection()) {
            // For a long section, a non-empty context shallower than the full group depth is
            // rejected. At exactly full depth without '*', the first child group is used.
            if (path.getGroupLevel() < groupCount && info.partContext != null && info.partContext.length() > 0) {
               throw new GeneralException("JRC00002256", "", FormatterResources.getFactory(), "ErrorFormattingReportParts");
            }

            if (path.getGroupLevel() == groupCount && !searchSiblings) {
               useFirstChild = true;
            }
         } else if (section.isGroupSection()) {
            // For a group section numbered n, a non-empty context at a level below n is rejected.
            // At level n without '*', the first child is used; for example, level 2 with n = 2
            // moves to its child at level 3.
            if (path.getGroupLevel() + 1 <= section.getGroupNumber() && info.partContext != null && info.partContext.length() > 0) {
               throw new GeneralException("JRC00002257", "", FormatterResources.getFactory(), "ErrorFormattingReportParts");
            }

            if (path.getGroupLevel() <= section.getGroupNumber() && !searchSiblings) {
               useFirstChild = true;
            }
         }

         if (useFirstChild) {
            // Moving to child 0 also turns on sibling search, so seekPath can step along the
            // children and the caller is told siblings may be searched.
            searchSiblings = true;
            path = path.getChildGroupPath(0);
         }

         if (!this.positionAt(path, section, searchSiblings)) {
            throw new GeneralException("JRC00002258", "", FormatterResources.getFactory(), "ErrorReachPartPosition", info.partContext);
         } else {
            return searchSiblings;
         }
      }
   }

   private boolean positionAt(GroupPath path, Section section, boolean searchSiblings) throws GeneralException {
      if (section.getArea().isGroup()) {
         // Group-area sections are rooted at the path's parent, for example a level-3 path at its
         // level-2 parent; paths at level 1 or above the groups are rooted at themselves.
         GroupPath rootPath = path.getGroupLevel() > 1 ? path.getParentGroupPath() : path;
         this.viewContext = new ViewContext(rootPath);
         this.objectFormatter = this.objectFormatter.createViewFormatter(this.viewContext);
         this.resetFormatter();
      }

      boolean found = this.seekPath(path, section, searchSiblings);
      if (!found) {
         FormulaFieldDefinition sectionFormula = section.getSectionProperties().getSuppressFormula();
         FormulaFieldDefinition areaFormula = section.getArea().getSectionProperties().getSuppressFormula();
         // The retry happens only when the section's or its area's suppress formula depends on the
         // group.
         if (sectionFormula != null && sectionFormula.isGroupDependent() || areaFormula != null && areaFormula.isGroupDependent()) {
            // Retry with the view rooted at each deeper group level
            int level = 0;
            if (section.getArea().isGroup()) {
               // The retry starts one level below the current root: level 1 for non-group areas,
               // otherwise the root's level plus one. It runs through the section's group level.
               level = path.getGroupLevel() > 1 ? path.getParentGroupPath().getGroupLevel() : path.getGroupLevel();
            }

            ++level;

            int maxLevel;
            for(maxLevel = section.getGroupLevel(); level <= maxLevel; ++level) {
               GroupPath levelPath = path.getLevelGroupPath(level);
               this.viewContext = new ViewContext(levelPath);
               this.objectFormatter = this.objectFormatter.createViewFormatter(this.viewContext);
               this.resetFormatter();
               // If no level matches, the formatter stays rooted at the last level tried and false
               // is returned.
               found = this.seekPath(path, section, searchSiblings);
               if (found) {
                  break;
               }
            }
         }
      }

      return found;
   }

   private boolean seekPath(GroupPath path, Section section, boolean searchSiblings) throws GeneralException {
      // Footer sections are matched against the trailing side of a group change.
      boolean trailing = section.isFooterSection();
      if (!this.objectFormatter.isGroupChanged(path, trailing, section.getSectionIndex())) {
         return false;
      } else {
         // The search succeeds only when both the group path and the section code match. Without
         // sibling search, or at the root path, the first mismatch ends the search with false.
         while(!isAt(this.objectFormatter, path, section.getSectionCode())) {
            if (!searchSiblings) {
               return false;
            }

            if (path.equals(GroupPath.ROOT_GROUP_PATH)) {
               return false;
            }

            // Each step moves to the next sibling path, and a false from isGroupChanged for that
            // sibling stops the search.
            path = path.getNextSiblingGroupPath();
            if (!this.objectFormatter.isGroupChanged(path, trailing, section.getSectionIndex())) {
               return false;
            }
         }

         return true;
      }
   }

   static boolean isAt(IObjectFormatter formatter, GroupPath path, SectionCode code) throws GeneralException {
      try {
         GroupPath currentPath = formatter.getCurrentGroupPath();
         DataPosition position = formatter.getCurrentPosition();
         return currentPath.equals(path) && position.getSectionCode().equals(code);
      } catch (DataEngineException e) {
         // Data engine failures while reading the position are rethrown as GeneralException with
         // the original as cause.
         throw new GeneralException("JRC00002259", "", e);
      }
   }

   // Part names form a ';'-separated list, matched case-insensitively against section and object names
   private Section findSectionFor(ReportPartInfo info) {
      if (info.partName != null && info.partName.length() != 0) {
         // Wrapping in ';' makes each name match a whole entry. For example, ";chart1;total;"
         // matches a section named "Total" but not one named "Tot".
         String names = ";" + info.partName.toLowerCase() + ";";
         Iterator sections = this.reportDefinition.getSections().iterator();

         // Sections are scanned in definition order, and each section's own name is checked before
         // its objects, so the first match wins.
         while(sections.hasNext()) {
            Section section = (Section)sections.next();
            String sectionName = section.getName();
            if (names.indexOf(";" + sectionName.toLowerCase() + ";") >= 0) {
               return section;
            }

            Iterator objects = section.getReportObjects().iterator();

            while(objects.hasNext()) {
               ReportObject object = (ReportObject)objects.next();
               String objectName = object.getName();
               if (names.indexOf(";" + objectName.toLowerCase() + ";") >= 0) {
                  return section;
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * A cached page together with the view root path needed to restore the formatter on a hit.
    */
   private static class PartsPageCacheEntry {
      final IFormattedPage page;
      final GroupPath rootPath;

      PartsPageCacheEntry(IFormattedPage page, GroupPath rootPath) {
         super();
         this.page = page;
         this.rootPath = rootPath;
      }
   }

   /**
    * Cache key combining part info and fetch options; equality is delegated to their equals
    * methods, and a null field matches only null.
    */
   private static class PartsPageCacheKey {
      private final ReportPartInfo partInfo;
      private final ReportPartFetchOptions fetchOptions;

      PartsPageCacheKey(ReportPartInfo partInfo, ReportPartFetchOptions fetchOptions) {
         super();
         this.partInfo = partInfo;
         this.fetchOptions = fetchOptions;
      }

      @Override
      public boolean equals(Object o) {
         if (o != null && this.getClass() == o.getClass()) {
            ReportPartsFormatter.PartsPageCacheKey other = (ReportPartsFormatter.PartsPageCacheKey)o;
            if (this.partInfo == null && other.partInfo != null) {
               return false;
            } else if (this.partInfo != null && !this.partInfo.equals(other.partInfo)) {
               return false;
            } else if (this.fetchOptions == null && other.fetchOptions != null) {
               return false;
            } else {
               return this.fetchOptions != null && !this.fetchOptions.equals(other.fetchOptions) ? false : true;
            }
         } else {
            return false;
         }
      }

      @Override
      public int hashCode() {
         int hash = 17;
         hash = 37 * hash + this.partInfo.hashCode();
         hash = 37 * hash + this.fetchOptions.hashCode();
         return hash;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder("ReportPartInfo (");
         builder.append(this.partInfo);
         builder.append("), ");
         builder.append("ReportPartFetchOptions (");
         builder.append(this.fetchOptions);
         builder.append(")");
         return builder.toString();
      }
   }
}
