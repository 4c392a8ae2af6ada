package com.dranetor.reports.dataengine;

/**
 * Holds two {@link DataPosition DataPositions}, which specify a region between the start of the
 * Page Footer and the start of the following Page Header, such as the page footer on page 5 and 
 * the page header on page 6. This region is invariant to the location of the page break, which
 * falls somewhere between the two positions. This allows easy reasoning about the position 
 * in the data as the page break point moves.
 */
class PageBreakInfo
{
    /**
     * Holds the position on which the Page Footer can be printed.
     */
    private final DataPosition positionBeforePageFooter;
    
    /**
     * Holds the position on which the following Page Header can be printed.
     */
    private final DataPosition positionAfterPageHeader;
    
    /**
     * Holds the position that indicates the transition between one page number and 
     * the next, when it lies in a different section than the position after the
     * page header; <tt>null</tt> otherwise.
     */
    private final DataPosition pageNumberTransitionPosition;
    
    /**
     * Whether this PageBreakInfo is finalized.
     */
    private final boolean finalized;
    
    /**
     * @param pageBreakPosition the sections before and after the page break
     * @param pageNumberSection the section in which the page number changes; may be <tt>null</tt>
     * @param pageNumber the page number after the break; must be positive
     * @param finalized whether this PageBreakInfo is finalized
     */
    private PageBreakInfo(PageBreakPosition pageBreakPosition, SectionInstance pageNumberSection, int pageNumber, boolean finalized) 
    {
        // Because pageNumber is at least 1, the footer side gets page pageNumber - 1, which is at
        // least 0. For example, pageNumber 6 gives footer page 5 and header page 6.
        assert pageNumber > 0;

        // Position in page footer of the page going away
        SectionInstance section = pageBreakPosition.getPositionBeforePageFooter();
        positionBeforePageFooter = new DataPosition(section, pageNumber - 1);
        
        // Position in page header of the page coming
        section = pageBreakPosition.getPositionAfterPageHeader();
        positionAfterPageHeader = new DataPosition(section, pageNumber);
        
        // Page transition position set only if page header is from different section
        // from pageNumberSection
        if (pageNumberSection != null &&
            !pageNumberSection.equals(pageBreakPosition.getPositionAfterPageHeader()))
        {
            // position where transition occurs from page "x" to page "x+1":
            pageNumberTransitionPosition = new DataPosition(pageNumberSection, pageNumber);
        }
        else
        {
            // There is no separate transition position: the position after the
            // page header is used instead
            pageNumberTransitionPosition = null;
        }
        
        // Make sure positionBeforePageFooter<=positionAfterPageHeader
        assert(this.positionBeforePageFooter.compareTo(this.positionAfterPageHeader)<=0);
        
        this.finalized = finalized;
    }
    
    
    /**
     * Create a PageBreakInfo that is not finalized and has no separate page number
     * transition position.
     * @param pageBreakPosition the sections before and after the page break
     * @param pageNumber the page number after the break
     */
    PageBreakInfo(PageBreakPosition pageBreakPosition, int pageNumber)
    {
        this(pageBreakPosition, null, pageNumber, false);
    }
    
    
    /**
     * Creates a finalized PageBreakInfo.
     * @param pageBreakPosition the sections before and after the page break
     * @param pageNumberSection the section in which the page number changes; may be <tt>null</tt>
     * @param pageNumber the page number after the break
     */
    static PageBreakInfo create(PageBreakPosition pageBreakPosition, SectionInstance pageNumberSection, int pageNumber)
    {
        return new PageBreakInfo(pageBreakPosition, pageNumberSection, pageNumber, true);
    }


    /**
     * @return <tt>true</tt> if this is a finalized computation, <tt>false</tt> otherwise.
     */
    boolean isFinalized()
    {
        return finalized;
    }
    
    
    int getPageNumberBeforeFooter()
    {
        return positionBeforePageFooter.getPageNumber();
    }
    
    
    int getPageNumberAfterHeader()
    {
        // This holds by construction, since the constructor builds the two positions from
        // pageNumber - 1 and pageNumber.
        assert(positionAfterPageHeader.getPageNumber() == getPageNumberBeforeFooter() + 1);
        
        return positionAfterPageHeader.getPageNumber();
    }
            
    
    boolean isSameSection()
    {
        SectionInstance sectionBeforePageFooter = positionBeforePageFooter.getSectionInstance();
        SectionInstance sectionAfterPageHeader = positionAfterPageHeader.getSectionInstance();        
        assert(sectionBeforePageFooter.compareTo(sectionAfterPageHeader)<=0);
        // Sections are compared by reference here. The constructor, by contrast, uses equals to
        // decide whether a separate transition position exists.
        return (sectionBeforePageFooter == sectionAfterPageHeader);
    }
    
    
    boolean isCrossSection()
    {
        return !isSameSection();
    }
    
    
    /**
     * Return the <tt>DataPosition</tt> before the page transition. 
     * @return <tt>positionBeforePageFooter</tt>
     */
    DataPosition getPositionBeforePageFooter()
    {
        return positionBeforePageFooter;
    }
    
    
    /**
     * Return the next <tt>DataPosition</tt> to the page transition. 
     * @return <tt>positionAfterPageHeader</tt>
     */
    DataPosition getPositionAfterPageHeader()
    {
        return positionAfterPageHeader;
    }

    
    /**
     * Return the <tt>DataPosition</tt> with the position that indicates the transition 
     * between one page number and  the next
     * @return <tt>pageNumberTransitionPosition</tt>, or <tt>positionAfterPageHeader</tt>
     * if there is none
     */
    DataPosition getPageNumberTransitionPosition()
    {
        // A null field means the page number changes in the section after the break, so the header
        // position stands in for it.
        return pageNumberTransitionPosition != null ? pageNumberTransitionPosition : positionAfterPageHeader;
    }
    
    
    /**
     *  @return <tt>true</tt> if the position before the page footer is not in a detail,
     *  or if it is and <tt>recordAtEndOfCurrentBand</tt> is <tt>true</tt>
     */
    boolean isBreakAllowed(boolean recordAtEndOfCurrentBand)
    {
        // A break is refused only when the footer position is in a detail and the record is not at
        // the end of the current band.
        return !positionBeforePageFooter.isInDetail() || 
            (positionBeforePageFooter.isInDetail() && recordAtEndOfCurrentBand);
    }
    
    
    
    /**
     * Return true if the position before the page footer is not in a detail, or
     * if the break changes section.
     */
    boolean canBreakPage()
    {
        // A break inside a detail is allowed only when the two positions lie in different
        // sections.
        return !positionBeforePageFooter.isInDetail() || isCrossSection();
    }

    
    /**
     * Return true unless the page after the break starts in the report header.
     */
    boolean insertPageHeaderArea()
    {
        return !positionAfterPageHeader.isReportHeader();
    }


    /**
     * Return true unless the break falls inside the report header, where the footer follows
     * only when <tt>allowPageFooterAfterReportHeader</tt> is <tt>true</tt>. A page on which the
     * report header ends (new page after it, with the page header hidden) has its footer.
     */
    boolean insertPageFooterArea(boolean allowPageFooterAfterReportHeader)
    {
        return !positionBeforePageFooter.isReportHeader() || isCrossSection() || allowPageFooterAfterReportHeader;
    }


    @Override
    public String toString()
    {
        String s = "PageBreakInfo, ";
        s += "finalized: " + finalized + ", "; 
        s += "positionBeforePageFooter: " + positionBeforePageFooter + ", ";
        s += "positionAfterPageHeader: " +positionAfterPageHeader + ", ";
        s += "pageNumberTransitionPosition: " + 
        (pageNumberTransitionPosition != null ? ""+pageNumberTransitionPosition : "<null>");
        return s;
    }
    
    
}
