package com.dranetor.reports.formatter.formatter.linemodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formattedlinemodel.ILineModeller;
import com.dranetor.reports.formattedlinemodel.LMTypes;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * implementation of the ILineModeller interface.
 */
public class LineModeller implements ILineModeller
{
   private IFCMPageAttributes pageAttributes = null;
   private ILineAlgorithm lineAlgorithm;
   private Properties properties;
   private ReportKind             reportKind;

   // the sectionModeller is the current (or last) section modeller we used - it persists
   // throughout the whole pass through the pages, for all sections.
   private AbstractLMSectionModeller sectionModeller;
   private final LineAssembler lineBuilder;

   // This contains the completed PageLines.  One getpage call will add to this, and the call
   // can then pass off the PageLine ptrs, and clearLines to start over again.
   // This is always populated with the page body contents.
   private LMPageLineCollection pageLines;

   // This corresponds to the above, but is used for the various header and footer sections if they're
   // kept separate.  They are never populated if not needed.
   private LMPageLineCollection pageHeaderLines = null;
   private LMPageLineCollection pageFooterLines = null;
   private LMPageLineCollection reportHeaderLines = null;
   private LMPageLineCollection reportFooterLines = null;

   private int pageCounter = 0;

   private final List<Integer> pageBodyIndexes;
   private final List<Integer> reportHeaderIndexes;
   private final List<Integer> reportFooterIndexes;
   private final List<Integer> pageHeaderIndexes;
   private final List<Integer> pageFooterIndexes;

   private final ILMModellersFactory modellersFactory;


   /**
    * Sorts page-body sections by vertical position, with the child index breaking ties so equal
    * tops keep their original order. hashCode combines both fields using 17 and 37.
    */
   private class SectionSortKey implements Comparable
   {
      public int top, index;

      public SectionSortKey()
      {
         top = -1;
         index = -1;
      }
      public SectionSortKey(int top, int index)
      {
         this.top = top;
         this.index = index;
      }
      public boolean isSameKey(SectionSortKey key)
      {
         return (key.top == top && key.index == index);
      }
      public int hashCode()
      {
         int result = 17;

         result = 37*result + top;
         result = 37*result + index;
         return result;
      }

      public int compareTo(SectionSortKey sourceSortBy)
      {
         if (top < sourceSortBy.top) return -1;
         if (top > sourceSortBy.top) return 1;
         if (index < sourceSortBy.index) return -1;
         if (index > sourceSortBy.index) return 1;
         return 0;
      }
      /**
       * Needed for the raw Comparable that Collections.sort uses. It throws ClassCastException for
       * any other type.
       */
      public int compareTo(Object o)
      {
         SectionSortKey sst = (SectionSortKey)o;
         return compareTo(sst);
      }
   }

   /**
    * initialize must run before modelFCMPage, because the algorithm and section modeller are
    * created there.
    */
   public LineModeller(ILMModellersFactory modellersFactory)
   {
      pageLines = new LMPageLineCollection();
      properties = null;
      pageBodyIndexes = new ArrayList<Integer>();
      reportHeaderIndexes = new ArrayList<Integer>();
      reportFooterIndexes = new ArrayList<Integer>();
      pageHeaderIndexes = new ArrayList<Integer>();
      pageFooterIndexes = new ArrayList<Integer>();

      lineBuilder = new LineAssembler();
      CrystalAssert.ASSERT(modellersFactory != null);
      this.modellersFactory = modellersFactory;
   }

   /**
    * new Properties(properties) uses the caller's object as defaults. The setProperty calls below
    * therefore shadow its values without changing it, and unset keys still fall back to it.
    */
   public void initialize(Properties properties, ReportKind reportKind)
   {
      // make a copy of the properties we got passed
      this.properties = new Properties(properties);
      this.reportKind = reportKind;

      // clear out some stuff in case this is a second (non-first) time through
      pageLines = new LMPageLineCollection();
      pageBodyIndexes.clear();
      reportHeaderIndexes.clear();
      reportFooterIndexes.clear();
      pageHeaderIndexes.clear();
      pageFooterIndexes.clear();

      // set our own properties
      // once done, we make our perPage version to pass off to our children

      this.properties.setProperty("CreateEmptyLinesForSpacing",  String.valueOf(true) );
      // These fixed values override whatever the caller supplied for the same keys.
      this.properties.setProperty("EmptyLineHeightThreshold",    "20");
      this.properties.setProperty("HorzOverlapAdjustment",       "160");


      // special objects are processed only when images are included (default true)
      this.properties.setProperty("ProcessSpecialObjects", this.properties.getProperty("IncludeImages", String.valueOf(true)) );

      this.properties.setProperty("TopAlignSpecialObjects",      String.valueOf(true) );

      this.properties.setProperty("UseAnchoringForSpecialObjects", String.valueOf(false) );
      this.properties.setProperty("VertOverlapAdjustment",       "0");

      // create the line algorithm
      lineAlgorithm = modellersFactory.createLineAlgorithm(new Properties(this.properties));
      // create the section modeller with a copy of the properties and no parent modeller
      sectionModeller = modellersFactory.createSectionModeller( new Properties(this.properties),
                                                                null,
                                                                lineAlgorithm,
                                                                modellersFactory);
      // The counter and builder are reset so that a second pass starts clean.
      pageCounter = 0;

      lineBuilder.reset();
   }

   /**
    * Model the FCM page
    * @param flags which areas (report header, page header, etc.) to process on this pass,
    *                                     and whether to keep them separate from the page body
    */
   public int modelFCMPage(IFCMPageAttributes pageAttributes, int flags)
   {
      // Returns a bitmask of the areas that produced lines: 4 report header, 1 page header, 0x10
      // body, 8 report footer, 2 page footer.
      this.pageAttributes = pageAttributes;
      return modelPage(flags);
   }

   public void release()
   {
   }

   /** @returns the page line contents */
   public ILMPageLineCollection getPageContents()
   {
      return pageLines;
   }

   /**
    *  retrieve the line model contents for a particular area (report header, page body, etc.).
    *  @param areaType The type of area you want the line model contents for.
    *                   Note that when areas aren't handled separately, the objects all end up in the page body.
    *  @return the ILMPageLineCollection (line model data) for the indicated area.
    */
   public ILMPageLineCollection getAreaContents(LMTypes.LMAreaType areaType)
   {
      // The header and footer collections stay null until that area first has sections, so a
      // caller can receive null. Any other area type gets the body lines.
      if (areaType == LMTypes.LMAreaType.LMPageHeader)
         return pageHeaderLines;
      else if (areaType == LMTypes.LMAreaType.LMPageFooter)
         return pageFooterLines;
      else if (areaType == LMTypes.LMAreaType.LMReportHeader)
         return reportHeaderLines;
      else if (areaType == LMTypes.LMAreaType.LMReportFooter)
         return reportFooterLines;
      else
         return pageLines;
   }

   public void finishAlgorithm()
   {
      // lineAlgorithm is null before initialize.
      if (null == lineAlgorithm)
         return;
      lineAlgorithm.clearAll();
   }

   public void clearAreaContents()
   {
      // pageLines always exists; the other collections are created on demand.
      pageLines.clearLines();
      if (null != pageHeaderLines)
      {
         pageHeaderLines.clearLines();
      }
      if (null != pageFooterLines)
      {
         pageFooterLines.clearLines();
      }
      if (null != reportHeaderLines)
      {
         reportHeaderLines.clearLines();
      }
      if (null != reportFooterLines)
      {
         reportFooterLines.clearLines();
      }
   }

   private int modelPage(int flags)
   {
      // clear the line list from possible last time (if separate areas)
      clearAreaContents();
      finishAlgorithm();

      pageCounter ++;

      // first partition the page
      assert(pageAttributes instanceof IFCMObjectContents);
      // Java assert is checked only when assertions are enabled. Otherwise a wrong type fails at
      // this cast.
      partitionChildren( (IFCMObjectContents)pageAttributes, flags);

      // now build the areas and page together
      return buildAreaLines( (IFCMObjectContents)pageAttributes );
   }

   /**
    * Partition the children into lists for each page area
    * @param objectContents
    * @param flags
    */
   private void partitionChildren(IFCMObjectContents objectContents, int flags)
   {
      // The lists are cleared here too because of the early return below. With no sections, every
      // list stays empty and buildAreaLines returns 0.
      pageBodyIndexes.clear();
      reportHeaderIndexes.clear();
      reportFooterIndexes.clear();
      pageHeaderIndexes.clear();
      pageFooterIndexes.clear();

      List sectionList = objectContents.getChildObjects();
      int numSections = sectionList.size();
      if (0 == numSections)
      {
         return;
      }

      // A multi-column layout takes precedence over the flags, including processAllTogether.
      if (isMultiColumnLayout())
      {
         partitionSectionsByPosition(objectContents, flags);
         return;
      }

      if (flags == LMTypes.LMModelPageFlags.processAllTogether.value())
      {
         for (int i = 0; i < numSections; ++i)
         {
            pageBodyIndexes.add(Integer.valueOf(i));
         }
         return;
      }


      // Flag bits are 1 page header, 2 page footer, 4 report header and 8 report footer. A footer
      // bit counts only when its header bit is also set: flags 2 splits nothing, while flags 3
      // splits both page areas.
      boolean splitReportHeader = ((flags & 4) != 0);
      boolean splitReportFooter = (splitReportHeader && ((flags & 8) != 0));

      boolean splitPageHeader = ((flags & 1) != 0);
      boolean splitPageFooter = (splitPageHeader && ((flags & 2) != 0));


      // Partition the pageAttributes into key-based lists (report header or report, etc.)
      for (int i = 0; i < numSections; i++)
      {
         IFCMSection fcmSection = (IFCMSection)sectionList.get(i);
         LMTypes.LMSectionType sectionType = LMTypes.LMSectionType.fromAreaPairKind(fcmSection.getSectionType(), fcmSection.isHeader());
         Integer currentIndex = i;
         switch (sectionType)
         {
            case LMST_PAGEHEADER:
               // With both bits set, the section gets its own area. With only the header bit it
               // joins the body. With neither bit it lands in no list and is not modelled on this
               // pass.
               if (splitPageFooter)
                  pageHeaderIndexes.add(currentIndex);
               else if (splitPageHeader)
                  pageBodyIndexes.add(currentIndex);
               break;
            case LMST_PAGEFOOTER:
               if (splitPageFooter)
                  pageFooterIndexes.add(currentIndex);
               else if (splitPageHeader)
                  pageBodyIndexes.add(currentIndex);
               break;
            case LMST_REPORTHEADER:
               if (splitReportFooter)
                  reportHeaderIndexes.add(currentIndex);
               else if (splitReportHeader)
                  pageBodyIndexes.add(currentIndex);
               break;
            case LMST_REPORTFOOTER:
               if (splitReportFooter)
                  reportFooterIndexes.add(currentIndex);
               else if (splitReportHeader)
                  pageBodyIndexes.add(currentIndex);
               break;
            case LMST_PAGEBODY:
               pageBodyIndexes.add(currentIndex);
               break;
            default:
               CrystalAssert.ASSERT(false);
         }
      }
   }

   /**
    * @return true if multi-column sections
    */
   private final boolean isMultiColumnLayout()
   {
      return (reportKind == ReportKind.mailingLabel || reportKind == ReportKind.multiColumn );
   }

   /**
    * Partition the children of a multi-column into list per area.
    * All other sections may be put to their individual areas - report header, etc.
    * but page body items are put into a list of sorted keys.
    * @param objectContents
    * @param flags
    */
   private void partitionSectionsByPosition(IFCMObjectContents objectContents, int flags)
   {
      boolean splitReportHeader = ((flags & 4) != 0);
      boolean splitReportFooter = (splitReportHeader && ((flags & 8) != 0));

      boolean splitPageHeader = ((flags & 1) != 0);
      boolean splitPageFooter = (splitPageHeader && ((flags & 2) != 0));


      // Partition the pageAttributes into key-based lists (report header or report, etc.)
      ArrayList<SectionSortKey> pageBodySortedKeys = new ArrayList<SectionSortKey>();
      // This local list shadows the field of the same name. Unqualified uses below refer to it,
      // and this.pageFooterIndexes refers to the field.
      ArrayList<Integer> pageFooterIndexes = new ArrayList<Integer>();
      int numSections = objectContents.getChildObjects().size();
      for (int i = 0; i < numSections; i++)
      {
         if (objectContents.getChildObjects().get(i) instanceof IFCMSection)
         {
            IFCMSection fcmSection = (IFCMSection)objectContents.getChildObjects().get(i);
            LMTypes.LMSectionType sectionType = LMTypes.LMSectionType.fromAreaPairKind(fcmSection.getSectionType(), fcmSection.isHeader());
            switch (sectionType)
            {
               case LMST_PAGEHEADER:
                  // Header sections merged into the body are added during the loop, so they come
                  // before the sorted body sections appended afterwards.
                  if (splitPageFooter)
                     pageHeaderIndexes.add(Integer.valueOf(i));
                  else if (splitPageHeader)
                     pageBodyIndexes.add(Integer.valueOf(i));
                  break;
               case LMST_PAGEFOOTER:
                  if (splitPageFooter)
                     this.pageFooterIndexes.add(Integer.valueOf(i));
                  else if (splitPageHeader)
                     pageFooterIndexes.add(Integer.valueOf(i));
                  break;
               case LMST_REPORTHEADER:
                  if (splitReportFooter)
                     reportHeaderIndexes.add(Integer.valueOf(i));
                  else if (splitReportHeader)
                     pageBodyIndexes.add(Integer.valueOf(i));
                  break;
               case LMST_REPORTFOOTER:
                  if (splitReportFooter)
                     reportFooterIndexes.add(Integer.valueOf(i));
                  else if (splitReportHeader)
                     pageFooterIndexes.add(Integer.valueOf(i));
                  break;
               case LMST_PAGEBODY:
                  // For example, sections at y 0 with index 3, y 0 with index 1, and y 720 sort as
                  // 1, 3, then the section at 720.
                  int top = fcmSection.getLocation().y;
                  pageBodySortedKeys.add(new SectionSortKey(top, i));
                  break;
               default:
                  CrystalAssert.ASSERT(false);
            }
         }
      }

      // now sort the page body sections by top, then by index
      Collections.sort(pageBodySortedKeys);
      // Footer sections that were not split off are appended after the sorted body, so they are
      // modelled last.
      for (SectionSortKey pbIndex : pageBodySortedKeys)
      {
         pageBodyIndexes.add(Integer.valueOf(pbIndex.index));
      }
      // make sure any footer items (which have been converted to page body) are now last for processing
      pageBodyIndexes.addAll(pageFooterIndexes);
   }

   /**
    * Build all areas from their lists
    * @param objectContents holding the sections
    * @return the areas present on the page
    */
   private int buildAreaLines(IFCMObjectContents objectContents)
   {
      // Areas are modelled in the order report header, page header, body, report footer, page
      // footer. A bit is set only if lines resulted: for example, page header and body give 0x11.
      int areaAvail = 0;
      if (reportHeaderIndexes.size() != 0)
      {
         if (null == reportHeaderLines)
         {
            reportHeaderLines = new LMPageLineCollection();
         }
         modelAreaLines(reportHeaderIndexes, objectContents, reportHeaderLines);
         if (reportHeaderLines.getLineCount() > 0)
            areaAvail |= 4;
      }
      if (pageHeaderIndexes.size() != 0)
      {
         if (null == pageHeaderLines)
         {
            pageHeaderLines = new LMPageLineCollection();
         }
         modelAreaLines(pageHeaderIndexes, objectContents, pageHeaderLines);
         if (pageHeaderLines.getLineCount() > 0)
            areaAvail |= 1;
      }
      if (pageBodyIndexes.size() != 0)
      {
         if (null == pageLines)
         {
            pageLines = new LMPageLineCollection();
         }
         modelAreaLines(pageBodyIndexes, objectContents, pageLines);
         if (pageLines.getLineCount() > 0)
            areaAvail |= 0x10;
      }
      if (reportFooterIndexes.size() != 0)
      {
         if (null == reportFooterLines)
         {
            reportFooterLines = new LMPageLineCollection();
         }
         modelAreaLines(reportFooterIndexes, objectContents, reportFooterLines);
         if (reportFooterLines.getLineCount() > 0)
            areaAvail |= 8;
      }
      if (pageFooterIndexes.size() != 0)
      {
         if (null == pageFooterLines)
         {
            pageFooterLines = new LMPageLineCollection();
         }
         modelAreaLines(pageFooterIndexes, objectContents, pageFooterLines);
         if (pageFooterLines.getLineCount() > 0)
            areaAvail |= 2;
      }
      return areaAvail;
   }

   /**
    * Coordinates building the given sections into lines
    * @param sectionIndexes indices for sections in list
    * @param objectContents - holding the objects
    * @param areaCollection - for output
    */
   private void modelAreaLines(List sectionIndexes, IFCMObjectContents objectContents, LMPageLineCollection areaCollection)
   {
      if (0 == sectionIndexes.size())
         return;

      // The reset comes before configuration so that no state from the previous area carries over.
      lineBuilder.reset();
      lineBuilder.setMultiColumn( isMultiColumnLayout() );
      lineBuilder.setContents( objectContents );
      lineBuilder.setSectionIndexes( sectionIndexes );
      lineBuilder.build();

      IFCMSection section = null;
      // For example, unmerged sections with heights 240 and 360 start at 0, 240 and then 600.
      int offsetTop = 0;// running top offset for the next unmerged section
      setAreaCollection(areaCollection);
      for (section = lineBuilder.nextSection(); null != section; section = lineBuilder.nextSection())
      {
         // An unmerged section gets a cleared algorithm and section state at the running offset.
         // Merged sections keep adding to the same algorithm.
         if (!lineBuilder.isMergeEnabled())
         {
            // start with a fresh algorithm and section offsets
            finishAlgorithm();
            sectionModeller.clearState();
            sectionModeller.setOffsetTop(offsetTop);
         }

        // set the flag before rect
        sectionModeller.setMergeEnabled( lineBuilder.isMergeEnabled() );
        sectionModeller.setContinuation( lineBuilder.isOnSameLine() );


         // now model the current section
         sectionModeller.modelSection(section);

         // Only an open section advances the offset.
         if (sectionModeller.isSectionOpen())
            offsetTop += sectionModeller.getLastHeight();

         lineBuilder.advance();
      }
      lineBuilder.reset(); // reset size and offsets for reuse
   }

   private void setAreaCollection(LMPageLineCollection areaCollection)
   {
      // The section modeller writes its lines into this collection, so it must be set before the
      // section loop.
      sectionModeller.setPageLines(areaCollection);

      // for multi-column layouts the override background is reset
      if (isMultiColumnLayout())
      {
         // Each area of a multi-column layout starts without an override background.
         sectionModeller.setOverrideBackground(ColourValue.noColour);
      }
   }
}
