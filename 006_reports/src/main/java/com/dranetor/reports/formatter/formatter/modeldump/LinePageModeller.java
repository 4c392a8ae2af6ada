/*
 * Turns one formatted page at a time into page lines for five areas: top, bottom, header, footer
 * and body. initialize must run first, because it sets the area mode and the grid options.
 * modelFCMPage records the page margins and contents, and modelPage then clears the previous page.
 * classifySections sorts the section indexes into five index lists according to section type,
 * processing flags and mode. buildAreaContents passes each non-empty list to modelAreaLines, which
 * walks the sections with the shared SectionCursor and drives SectionLayout over the shared grid
 * into that area's LMPageLineCollection. The returned flags mark the areas that got lines;
 * collections for areas other than the body are created lazily and reused on later pages.
 */
package com.dranetor.reports.formatter.formatter.modeldump;
import com.dranetor.reports.formatter.formatter.linemodel.LMPageLineCollection;
import com.dranetor.reports.formatter.formatter.linemodel.LineModellerDebugInfo;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.GridCellObject;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedlinemodel.ILMModeller;
import com.dranetor.reports.formattedlinemodel.ILMPageLineContents;
import com.dranetor.reports.formattedlinemodel.LMTypes;
import com.dranetor.reports.formatter.formatter.modeldump.grid.GridFactory;
import com.dranetor.reports.formatter.formatter.grid.GridLayout;
import com.dranetor.reports.formatter.formatter.grid.GridOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Line modeller that sorts the sections of a formatted page into top, bottom, header,
 * footer and body areas and models each area as page lines.
 *
 * The page level object accessors of the produced contents throw
 * UnsupportedOperationException.
 */
public class LinePageModeller implements ILMModeller
  {
    /** page contents being modelled */
    private IFCMObjectContents currentContents = null;
    /** page-top content model, or null */
    private LMPageLineCollection topContents = null;
    /** page-bottom content model, or null */
    private LMPageLineCollection bottomContents = null;
    /** page-header content model, or null */
    private LMPageLineCollection headerContents = null;
    /** page-footer content model, or null */
    private LMPageLineCollection footerContents = null;
    /** number of pages modelled since initialize */
    private int pageCount = 0;
    /** page margins */
    private int marginTop = 0;
    private int marginBottom = 0;
    private int marginLeft = 0;
    private int marginRight = 0;
    private final LineModellerDebugInfo pageState = new LineModellerDebugInfo();
    /**
     * @see #getPageContents
     * @see #getAreaContents
     */
    private LMPageLineCollection bodyContents;
    /** Modelling options, copied from the caller in initialize */
    private final LMTypes.LMInitParams initParams = new LMTypes.LMInitParams();
    /**
     * Positions of sections within the current page contents, kept as Integer; classifySections
     * rebuilds them for every page.
     */
    private final List bodyIndexes = new ArrayList();
    private final List headerIndexes = new ArrayList();
    private final List footerIndexes = new ArrayList();
    private final List topIndexes = new ArrayList();
    private final List bottomIndexes = new ArrayList();
    /**
     * One cursor serves every area; modelAreaLines resets it before and after each pass.
     */
    private final SectionCursor sectionIterator;
    /** Grid that collects the cells of the current section */
    private final GridLayout lineSink;
    /** Lays out sections into the target contents */
    private final SectionLayout sectionModeller;
    /** Factory shared by the layout items */
    private final LayoutItem.Factory cacheKey = new LayoutItem.Factory();
    /** Factory shared by the page lines */
    private final FormattedObject.FormattedObjectFactory lineCacheKey =
       new FormattedObject.FormattedObjectFactory();
    /** Area modelling mode */
    private GridCellObject mode;
    private boolean includeAlignment;
    private boolean hasPendingLines;
    private int sectionCount;

    public final boolean includeSuppressedObjects()
      { return initParams.getIncludeSuppressedObjects(); }

    /**
     * Both location modes change three things: classification goes through
     * classifySectionsByOrder, the cursor allows near-top sections, and the override colour is
     * cleared.
     */
    private final boolean usesAlternateOrder()
      { return mode == GridCellObject.BY_LOCATION || mode == GridCellObject.BY_LOCATION_CELLS; }

    /**
     * Creates a modeller with empty body contents.
     */
    public LinePageModeller()
      {
        // The body collection exists before initialize, so getPageContents is non-null from the
        // start.
        bodyContents = new LMPageLineCollection(lineCacheKey);
        sectionIterator = new SectionCursor();
        lineSink = GridFactory.create();
        // The layout gets the same initParams instance that initialize later fills with copyFrom.
        sectionModeller = new SectionLayout(initParams, null, cacheKey, lineSink);
      }

    // INTERFACE

    /**
     * @param initParams options to copy, or null to keep the current ones
     * @param newMode area modelling mode
     */
    public void initialize(LMTypes.LMInitParams initParams, GridCellObject newMode)
      {
        if (initParams != null) // optional
            this.initParams.copyFrom(initParams);

        mode = newMode;
        // Only the body collection is replaced here; the top, bottom, header and footer
        // collections made on earlier pages are kept.
        bodyContents = new LMPageLineCollection(lineCacheKey);

        bodyIndexes.clear();
        headerIndexes.clear();
        footerIndexes.clear();
        topIndexes.clear();
        bottomIndexes.clear();

        // Four grid options come from the init parameters and the rest are fixed; auto font size
        // is the inverse of the fixed font size setting.
        GridOptions gridOpts = new GridOptions();
        gridOpts.setUseShortestObjectForDelta(this.initParams.getUseShortestObjectForDelta());
        gridOpts.setVerticalDelta(this.initParams.getVerticalDelta());
        gridOpts.setAlignToBaseline(this.initParams.getAlignToBaseline());
        gridOpts.setIncludeImages(this.initParams.getIncludeImages());
        gridOpts.setShowBorders(true);
        gridOpts.setKeepLines(true);
        gridOpts.setMaxWidth(160);
        gridOpts.setPadding(0);
        gridOpts.setSpacing(20);
        gridOpts.setAutoFontSize(!this.initParams.getUseFixedFontSize());
        lineSink.setOptions(gridOpts);

        pageCount = 0;
        sectionIterator.reset();
      }

    /**
     * @see #modelPage
     *
     * @param fcmSection page contents whose sections are modelled
     */
    public int modelFCMPage(final IFCMObjectContents fcmSection, int flags)
      {
        // The cast requires the page's object info to implement IFCMPageAttributes; otherwise a
        // ClassCastException is thrown before any state changes.
        Margins margins = ((IFCMPageAttributes)fcmSection.getObjectInfo()).getPageMargins();
        marginLeft = margins.getLeft();
        marginTop = margins.getTop();
        marginRight = margins.getRight();
        marginBottom = margins.getBottom();

        currentContents = fcmSection;

        // currentContents must be set first, because modelPage reads it for both classification
        // and layout.
        return modelPage(flags);
      }

    // HOUSEKEEPING

    /** Resets the line object factory. */
    public void release()
      {
        // Only the line factory is reset; the area contents and the index lists are left as they
        // are.
        lineCacheKey.reset();
      }

    public ILMPageLineContents getPageContents()  {return bodyContents;}

    /** Contents of the given area; the body contents for any other area type. */
    public ILMPageLineContents getAreaContents(final LMTypes.LMAreaType areaType)
      {
        // Codes 1 to 4 map to top, bottom, header and footer, and any other code gives the body.
        // An area whose collection was never created returns null.
        switch (areaType.value())
          {
            case 1:
                return topContents;
            case 2:
                return bottomContents;
            case 3:
                return headerContents;
            case 4:
                return footerContents;

            default: return bodyContents;
          }
      }

    /**
     * Detaches the layout items from every grid cell and resets the grid.
     */
    public void clearFormatterLines()
      {
        final GridLayout ls = lineSink;
        if(null == ls)
            return;

        // obj stays null, so every cell's item is cleared before the grid itself is reset.
        final int cellCount = ls.getCellCount();
        ColourValue fill = null;
        LayoutItem obj = null;
        for(int i=0;i<cellCount;i++)
            {
              ls.getCell(i).setItem(obj);
            }
        ls.reset();
      }

    /** Removes the lines of every area. */
    public void clearAreaContents()
      {
        bodyContents.clearLines();
        if (null != topContents)
            topContents.clearLines();
        if (null != bottomContents)
            bottomContents.clearLines();
        if (null != headerContents)
            headerContents.clearLines();
        if (null != footerContents)
            footerContents.clearLines();
      }

    private int modelPage(int flags)
      {
        // Clearing comes first so that no lines or grid cells from the previous page reach this
        // page's areas.
        clearAreaContents();
        clearFormatterLines();

        ++pageCount;

        classifySections(currentContents, flags);

        final int processedFlags = buildAreaContents(currentContents);

        return processedFlags;
      }

    /**
     * Sorts the indexes of the contained sections into the area lists according to the
     * processing flags.
     */
    private void classifySections(IFCMObjectContents contents, int processingFlags)
      {
        // The lists are cleared for each page, not only in initialize, so indexes never carry over
        // between pages.
        bodyIndexes.clear();
        headerIndexes.clear();
        footerIndexes.clear();
        topIndexes.clear();
        bottomIndexes.clear();

        int boxIx = 0;

        final int containedCount = contents.getContainedObjectCount();
        // A page with no children leaves every list empty, and buildAreaContents then returns 0.
        if(0 == containedCount)
            return;

        if(usesAlternateOrder())
          {
            classifySectionsByOrder(contents, processingFlags);
            return;
          }

        // Only an exact match with processAllTogether takes this path: every child goes to the
        // body in index order, with no type check or cast.
        if(processingFlags == LMTypes.LMModelPageFlags.processAllTogether.value())
          {
            for(int i=0;i<containedCount;i++)
              {
                Integer index = new Integer(i);
                bodyIndexes.add(index);
              }
            return;
          }

        // bits 4 and 8 select header/footer sections, bits 1 and 2 top/bottom sections
        final boolean leavesAllHeader = (4 & processingFlags)!=0;
        // The subsection bit only counts when bit 4 is set; with flags 8 alone both booleans are
        // false, so header and footer sections go to no list.
        final boolean leavesHeaderSubsections = leavesAllHeader &&
            (8 & processingFlags)!=0;
        final boolean leavesAllTop = (1 & processingFlags)!=0;
        final boolean leavesAreaLines = leavesAllTop &&
            (2 & processingFlags)!=0;

        IFCMSection section = null;
        for (int i = 0; i < containedCount; i++)
          {
            final IFCMObjectContents o = contents.getContainedObjectByIndex(i);
            // A child that is not a section throws ClassCastException here, whereas
            // classifySectionsByOrder skips such children.
            section = (IFCMSection) o; // only-sections contract
            LMTypes.LMSectionType sectionType =
                LMTypes.LMSectionType.fromAreaPairKind(section.getSectionType(),
                    section.isHeader());
            Integer index = new Integer(i);

            // Types 2 and 3 go to top and bottom when both bit 1 and bit 2 are set, and to the
            // body when only bit 1 is set. Types 5 and 6 work the same way with bits 4 and 8. With
            // the area bit clear, the section is not modelled at all.
            switch(sectionType.value())
              {
                case 4:
                    bodyIndexes.add(index);
                    break;
                case 2:
                    if(leavesAreaLines)
                        topIndexes.add(index);
                    else if(leavesAllTop)
                        bodyIndexes.add(index);
                    break;
                case 3:
                    if(leavesAreaLines)
                        bottomIndexes.add(index);
                    else if(leavesAllTop)
                        bodyIndexes.add(index);
                    break;
                case 5:
                    if(leavesHeaderSubsections)
                        headerIndexes.add(index);
                    else if(leavesAllHeader)
                        bodyIndexes.add(index);
                    break;
                case 6:
                    if(leavesHeaderSubsections)
                        footerIndexes.add(index);
                    else if(leavesAllHeader)
                        bodyIndexes.add(index);
                    break;

                default:
                    // Any other section type fires an assertion and the section is left out of
                    // every list.
                    CrystalAssert.assertTrue(false);
              }
          }
      }

    /**
     * Like classifySections, but orders the body sections by their location and
     * appends the bottom and footer sections that go to the body after them.
     */
    private void classifySectionsByOrder(IFCMObjectContents contents, int flags)
      {
        final boolean leavesAllHeader = (4&flags)!=0;
        final boolean leavesHeaderSubsections = leavesAllHeader &&
            (8&flags)!=0;
        final boolean leavesAllTop = (1&flags)!=0;
        final boolean leavesAreaLines = leavesAllTop &&
            (2&flags)!=0;

        Integer index = null;
        final List bodyHackTemp = new ArrayList();
        final List sortingList = new ArrayList();

        int boxIx = 0;
        int boxCount = 0;

        final int containedCount = contents.getContainedObjectCount();
        for (int i = 0; i < containedCount; i++)
          {
            final IFCMObjectContents oxobject = contents.getContainedObjectByIndex(i);
            // Non-section children are skipped, so they are never cast and never modelled.
            if(false == oxobject instanceof IFCMSection)
                continue;
            IFCMSection section = (IFCMSection) contents.getContainedObjectByIndex(i);
            LMTypes.LMSectionType sectionType =
                LMTypes.LMSectionType.fromAreaPairKind(section.getSectionType(),
                    section.isHeader());

            index = new Integer(i);
            switch(sectionType.value())
              {
                case 4:
                    // Body sections are keyed by their location y together with their child index,
                    // so that they can be sorted instead of kept in index order.
                    final int sortIndex = section.getLocation().y;
                    sortingList.add(new SortKey(sortIndex, i));
                    break;
                case 2:
                    if(leavesAreaLines)
                        topIndexes.add(index);
                    else if(leavesAllTop)
                        bodyIndexes.add(index);
                    break;
                case 3:
                    if(leavesAreaLines)
                        bottomIndexes.add(index);
                    else if(leavesAllTop)
                        bodyHackTemp.add(index);
                    break;
                case 5:
                    if(leavesHeaderSubsections)
                        headerIndexes.add(index);
                    else if(leavesAllHeader)
                        bodyIndexes.add(index);
                    break;
                case 6:
                    if(leavesHeaderSubsections)
                        footerIndexes.add(index);
                    else if(leavesAllHeader)
                        bodyHackTemp.add(index);
                    break;

                default:
                    CrystalAssert.assertTrue(false);
              }
          }

        boolean wantBodySorting = true;
        int sortIx = 0;
        final int indexCount = sortingList.size();
        if(wantBodySorting)
          {
            // Example: a header at 0 routed to the body, body sections 1 at y 300 and 2 at y 100,
            // and a bottom at 3 routed to the body give body indexes 0, 2, 1, 3.
            Collections.sort(sortingList);
            for (int i = 0; i < indexCount; i++)
              {
                Integer sectionIndex = new Integer(((SortKey)sortingList.get(i)).index);
                bodyIndexes.add(sectionIndex);
              }
          }
        bodyIndexes.addAll(bodyHackTemp);
      }

    /**
     * Models every area that has sections and returns the flags of the areas that got lines.
     */
    private int buildAreaContents(IFCMObjectContents contents)
      {
        // Each area adds its bit only if it produced lines, e.g. a header and a body with lines
        // and all other areas empty give 0x14.
        int flags = 0;

        // A non-empty index list whose sections yield no lines sets no bit, but its collection is
        // still created.
        if(0 != headerIndexes.size())
          {
            // create header contents
            if (null == headerContents)
                headerContents = new LMPageLineCollection(lineCacheKey);

            modelAreaLines(headerIndexes, contents, headerContents);

            if (headerContents.getLineCount() > 0)
                flags |= 4;
          }

        if(0 != topIndexes.size())
          {
            // create top contents
            if (null == topContents)
                topContents = new LMPageLineCollection(lineCacheKey);

            modelAreaLines(topIndexes, contents, topContents);

            if (topContents.getLineCount() > 0)
                flags |= 1;
          }

        if(0 != bodyIndexes.size())
          {
            // Areas are modelled in the order header, top, body, footer, bottom, and all of them
            // share the same grid and cursor.
            if (null == bodyContents)
                bodyContents = new LMPageLineCollection(lineCacheKey);

            modelAreaLines(bodyIndexes, contents, bodyContents);

            if (bodyContents.getLineCount() > 0)
                flags |= 0x10;
          }

        if(0 != footerIndexes.size())
          {
            // create footer contents
            if (null == footerContents)
                footerContents = new LMPageLineCollection(lineCacheKey);

            modelAreaLines(footerIndexes, contents, footerContents);

            if (footerContents.getLineCount() > 0)
                flags |= 8;
          }

        if(0 != bottomIndexes.size())
          {
            // create bottom contents
            if (null == bottomContents)
                bottomContents = new LMPageLineCollection(lineCacheKey);

            modelAreaLines(bottomIndexes, contents, bottomContents);

            if (bottomContents.getLineCount() > 0)
                flags |= 2;
          }

        return flags;
      }

    /**
     * Lays out the selected sections of the page part into the target contents.
     */
    private void modelAreaLines(List selectedSections, IFCMObjectContents pagePart,
        LMPageLineCollection target)
      {
        // An empty list returns before touching the cursor or the layout.
        if (0 == selectedSections.size())
            return;

        sectionIterator.reset();
        // The cursor is configured anew for each area, and allowNearTop is on only in the location
        // modes.
        sectionIterator.setAllowNearTop(usesAlternateOrder());

        sectionIterator.setContents(pagePart);
        sectionIterator.setSectionIndexes(selectedSections);
        sectionIterator.start();

        IFCMSection section = null;
        // The vertical offset starts at 0 for each area, so every area is laid out from its own
        // top.
        int areaY = 0;
        setAreaTarget(target);
        while(null != (section = sectionIterator.getCurrentSection()))
          {
            // When a section does not share the previous section's top, the grid is cleared and a
            // new layout section starts at the current offset.
            if(false == sectionIterator.isWasSameTop())
              {
                // a new top: clear the grid and continue below the lines so far
                clearFormatterLines();

                sectionModeller.startSection();
                sectionModeller.setOffsetY(areaY);
              }
            // Both flags are taken from the cursor before every layout call, so they can differ
            // from one section to the next.
            sectionModeller.setAccumulate(sectionIterator.isWasSameTop());
            sectionModeller.setHidden(sectionIterator.isSameTop());

            sectionModeller.layout(section);

            if(sectionModeller.isFinished())
              {
                // The offset moves past the consumed height plus one, e.g. a consumed height of
                // 120 takes areaY from 0 to 121; it moves only when the layout reports it is
                // finished.
                areaY += (sectionModeller.getConsumedHeight() + 1);
              }
            sectionIterator.advance();
          }
        // The cursor is reset once more so the next area pass starts from a clean state.
        sectionIterator.reset();
      }

    private void setAreaTarget(LMPageLineCollection target)
      {
        // All sections of the area paint into this target. The override colour is set only in the
        // location modes; otherwise the layout keeps whatever colour it already has.
        sectionModeller.setPainter(target);
        if(usesAlternateOrder())
            sectionModeller.setOverrideColour(ColourValue.NO_COLOUR);
      }

    /** By position, then index. */
    private class SortKey implements Comparable
      {
        /** section position */
        public int position = -1;
        /** original child section index */
        public int index = -1;

        public SortKey() { }

        /**
         * Keys compare by position, and the child index breaks ties.
         */
        public SortKey(int ySort, int indexSort){position=ySort;index=indexSort;}

        /**
         * Two keys are equal only when both position and index match, which agrees with compareTo
         * returning 0.
         */
        public boolean equals(Object o)
          {
            return ((SortKey)o).position == position && ((SortKey)o).index == index;
          }

        /**
         * Example: (100, 2) sorts before (300, 1), and (100, 1) sorts before (100, 2).
         */
        public int compareTo(Object o)
          {
            SortKey me2 = ((SortKey)o);

            if(position < me2.position) return -1;
            else if(position > me2.position) return 1;

            if(index < me2.index) return -1;
            else if(index > me2.index) return 1;

            return 0;
          }
      }
  }
