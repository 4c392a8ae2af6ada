package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.formatter.formatter.objectformatter.ColumnFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.reportdefinition.Section;
import com.priterio.sdk.enums.PageOrientationType;

import java.util.ArrayList;

/**
 * <p>Formats a single page (with possibly multiple parts) of a specific report
 * section. The data position with respect to a group path must be set
 * before passing it to this formatter.</p>
 *
 */
public class ReportPartsSinglePageFormatter extends ColumnFormatter
{
    /** <p>The full page bounds for the used layout.</p> */
    private final PageLayout pageBounds;
    
    /**
     * <p>This holds the information on how it needs to format itself.</p>
     */
    private final ReportPartFetchOptions fetchOptions;   
    
    /**
     * <p>Keeps track whether we need to include all the consecutive groups on
     * this page.</p>
     */
    private final boolean includeSiblings;
    
    /**
     * <p>The section on the report which contains the report part being 
     * formatted by this formatter.</p>
     */
    private final Section section;
    
    /**
     * <p>The formatted page we are generating.</p>
     */
    private final FormattedPage formattedPage;
    
    /**
     * <p>The group path of the current part, moved from sibling to
     * sibling.</p>
     */
    private GroupPath currentGroupPath = null;
    
    /**
     * <p>Page height large enough that no page break occurs.</p>
     */
    private static final int MAX_PAGE_HEIGHT = Integer.MAX_VALUE;

    /**
     * <p>Creates a report formatter for report parts of one section. 
     * The parts are displayed all in one page </p>
     *
     * @param reportFormatInfo_ ReportFormatInfo to use for formatting.
     * @param objectFormatter_ Object Formatter to use for formatting.
     * @param section_ The section to format.
     * @param includeSiblings_ <code>true</code> if we want to include other
     *        siblings of the part we're fetching on this page.
     * @param fetchOptions_ specifies the further information about what part to 
     *        find on the page.
     */
    static ReportPartsSinglePageFormatter create(ReportFormatInfoBase reportFormatInfo_,
                                                 IObjectFormatter objectFormatter_,
                                                 Section section_,
                                                 boolean includeSiblings_,
                                                 ReportPartFetchOptions fetchOptions_)
        throws GeneralException
    {
        // The height is Integer.MAX_VALUE minus the top and bottom margins. With 720-twip margins
        // that gives MAX_VALUE - 1440, so adding the margins back still fits in an int.
        ObjectFormattingOptions od = objectFormatter_.createOptions (
                reportFormatInfo_,
                new TwipSize(
                    reportFormatInfo_.getReportDefinition().getPageSize().getWidth(),
                    // Real big page so no page break ever occurs at
                    // this level.
                    MAX_PAGE_HEIGHT
                    - reportFormatInfo_.getReportDefinition().getMargins().getBottom()
                    - reportFormatInfo_.getReportDefinition().getMargins().getTop()),
                false,
                1, 1,
                null,
                null,
                true,
                true,
                new ArrayList(),
                false);
        return new ReportPartsSinglePageFormatter(objectFormatter_, od,
                                                  section_, 
                                                  includeSiblings_, fetchOptions_);
    }//end create ()


    /**
     * <p>Creates a report formatter for report parts of one section. 
     * The parts are displayed all in one page </p>
     *
     * @param objectFormatter_ Object Formatter to use for formatting.
     * @param options_ Object Formatting options.
     * @param section_ The section to format.
     * @param includeSiblings_ <code>true</code> if we want to include other
     *        siblings of the part we're fetching on this page.
     * @param fetchOptions_ specifies the further information about what part to 
     *        find on the page.
     */
    private ReportPartsSinglePageFormatter (IObjectFormatter objectFormatter_, 
                                   ObjectFormattingOptions options_,
                                   Section section_,
                                   boolean includeSiblings_,
                                   ReportPartFetchOptions fetchOptions_)
        throws GeneralException
    {
        super (objectFormatter_, options_, 0);

        /**
         * Set up the position information.
         */
        TwipSize fullPageSize = new TwipSize(getReportDefinition().getPageSize().getWidth(),
                                             // Real big page so no page break ever occurs at
                                             // this level.
                                             MAX_PAGE_HEIGHT);

        Margins margins = getReportDefinition().getMargins();
        
        /** Page orientation is passed on to the formatted page. */   
        PageOrientationType pageOrientationType = getReportDefinition().getPrinter().getOrientation();

        // Its full height of Integer.MAX_VALUE is the bound that finishFormatting shrinks the page
        // below.
        pageBounds = new PageLayout(fullPageSize, margins);

        formattedPage = new FormattedPage (options_.hiddenState, options_.keepState, 
                                           options_.sectionIndex, 
                                           options_.depth, 
                                           fullPageSize, margins, 
                                           pageOrientationType);
        // Must be set before moveToRequestedPart, because moveToSibling reads
        // container.getChildCount(). On an empty page that count is 0, so sibling moves are
        // allowed.
        column = formattedPage;
        container = formattedPage;
        
        this.fetchOptions = fetchOptions_;
        this.includeSiblings = includeSiblings_;
        this.section = section_;
        // Moving happens during construction, so an unreachable group path makes create throw
        // instead of returning a formatter.
        if (!moveToRequestedPart ())
        {
            /** The groupPath that we expect wasn't reachable. */
            throw new GeneralException(
                    "JRC00002260", "", FormatterResources.getFactory(),
                    "ErrorReachPartPosition", fetchOptions_.bookmark);   
        }
        // Replaces the parsed path with the formatter's actual path. It is null at the end of the
        // data, and then moveToSibling always returns false.
        this.currentGroupPath = getInitialGroupPath ();
    }//end c'tor


    /**
     * <p>Returns the initial group path for this single page formatter.</p>
     *
     * @return GroupPath, or <code>null</code> if the data position is at its end.
     * @throws GeneralException
     */
    private GroupPath getInitialGroupPath () throws GeneralException
    {
        /**
         * Figure out the starting point for subsequent siblings.
         */
        if (formatter.getCurrentPosition ().isAtEnd ())
        {
            return null;
        }
        try
        {
            return formatter.getCurrentGroupPath ();
        }
        catch (DataEngineException e)
        {
            throw new GeneralException("JRC00002261", "", e);
        }
    }//end getInitialGroupPath ()


    /**
     * <p>Moves to the first part specified by the arguments of this formatter,
     * (the formatter's state parameters). Going forward it moves one sibling
     * on; going backwards it moves back by the requested count.</p>
     *
     * @return true if the location specified in the arguments of this formatter
     *         exists in the report.
     * @throws GeneralException
     */
    private boolean moveToRequestedPart () throws GeneralException
    {

        // With a null or empty group path there is no movement, and formatting starts where the
        // caller positioned the formatter.
        if (fetchOptions.bookmark != null && fetchOptions.bookmark.length() > 0)
        {
            /** Translate the group name path to a Group object. */
            GroupPath group =
                formatter.parseGroupPath(fetchOptions.bookmark);
            
            if (group == null)
            {
                return false;
            }

            this.currentGroupPath = group;

            // Going forward moves exactly one sibling. Going backward moves count siblings, so
            // count 3 steps back three groups and count 0 does not move.
            int n = fetchOptions.searchForward ? 1 : fetchOptions.containerCountInPage;
            while (n > 0)
            {
                if (!moveToSibling (fetchOptions.searchForward))
                {
                    return false;
                }
                n--;
            }
        }
        return true;
    }//end moveToRequestedPart ()


    /**
     * <p>Returns true if the current container page can hold a new part.</p>
     *
     * <p>Returns false once the requested number of parts has been
     * formatted.</p>
     *
     * @param position_
     * @return boolean
     */
    @Override
    protected boolean isPositionAllowed (DataPosition position_)
    {
        // A count of zero or less means no limit. With count 2, a third part is refused.
        if ((this.fetchOptions.containerCountInPage > 0) &&
            (this.container.getChildCount() >= this.fetchOptions.containerCountInPage))
        {
            return false;
        }
        
        return true;
    }//end isPositionAllowed ()
    
    
    /**
     * <p>Returns true if it is possible to continue formatting beyond the
     * point reached.  This implementation checks whether the next sibling part
     * can be reached.</p>
     *
     * @return <code>true</code> if we can continue formatting.
     * @throws GeneralException
     */
    @Override
    protected boolean canContinueFormatting () throws GeneralException
    {
        // Each further part needs the next sibling to be reachable at this section.
        return moveToSibling (true);
    }//end canContinueFormatting ()


    /**
     * <p>Moves the current group path to the next (or previous) sibling whose
     * data position is at the section of this formatter. Returns
     * <code>false</code> if the page already holds a part and
     * <code>includeSiblings</code> was <code>false</code>, at the root group
     * path, or if no such sibling can be reached.</p>
     * 
     * @param forward_ <code>true</code> to move to the next sibling,
     *        <code>false</code> to move to the previous one.
     *
     * @return <code>true</code> if a sibling was reached.
     * @throws GeneralException
     */
    private boolean moveToSibling (boolean forward_) throws GeneralException
    {
        // Without includeSiblings a page holds at most one part.
        if (container.getChildCount() > 0 && ! includeSiblings)
        {
            return false;
        }
        
        if (currentGroupPath == null || currentGroupPath.equals(GroupPath.ROOT_GROUP_PATH))
        {
            /** This is the root group path, so it cannot form the basis for
             * moving to a sibling. */
            return false;
        }

        if (forward_)
        {
            currentGroupPath = currentGroupPath.getNextSiblingGroupPath ();
        }
        else
        {
            int index = 0;
            index = currentGroupPath.getGroupIndex (currentGroupPath.getGroupLevel ());
            // Index 0 is the first group at its level, so it has no previous sibling.
            if (index == 0)
            {
                return false;
            }
            else
            {
                currentGroupPath = currentGroupPath.getPrevSiblingGroupPath ();
            }
        }

        boolean keepReverse = 
            section.isFooterSection (); 

        
        int stub = 
            section.getSectionIndex ();

            // False means there is no data at this sibling, which ends the search in either
            // direction.
            if (!formatter.isGroupChanged (currentGroupPath, keepReverse, stub))
            {
                return false;
            }

            // Siblings whose data position is at another section are skipped by recursion. The
            // recursion ends at a sibling without data or at index 0.
            if (!ReportPartsFormatter.isAt(formatter, currentGroupPath, 
                                                  section.getSectionCode()))
            {
                /** And fall to the next sibling. */
                return moveToSibling (forward_);
            }

            return true;
    }//end moveToSibling ()


    /**
     * <p>Formats the object at the data position and then asks for a
     * retry.</p>
     *
     * @param dataPosition_ Position of the data in the report.
     * @param results_ results of the object formatting.
     * @return <code>IFormattedObject</code> filled with the data at the position.
     * @throws GeneralException
     */
    @Override
    protected IFormattedObject formatObjectAt (DataPosition dataPosition_,
                                                 ObjectFormattingResults results_) 
        throws GeneralException
    {
        // The retry flag is set after every object, overriding whatever the base class left in it.
        IFormattedObject object = super.formatObjectAt(dataPosition_, results_);

        /**
         * Always force a retry.
         */
        suspended = true;

        return object;
    }//end formatObjectAt ()


    /**
     * <p>This method was overriden to assert that Report part formatter isn't
     * trying to insert breaks.</p>
     *
     * @throws GeneralException
     */
    @Override
    protected void insertVerticalBreak () throws GeneralException
    {
        CrystalAssert.ASSERT(false, 
                             "Report parts formatter should not insert a vertical break");
        super.insertVerticalBreak ();
    }//end insertVerticalBreak ()

    /**
     * <p>Asserts, since the report parts page should never be full, and then
     * returns what the base class returns.</p>
     * 
     * @return the result of the base class.
     */
    @Override
    protected boolean isUnbreakable ()
    {
        CrystalAssert.ASSERT(false, "Report parts formatter's page should not be full");        
        return super.isUnbreakable ();
    }//end isSplittable ()


    /**
     * <p> Returns the formatted page after the formatting is done.</p>
     * @return The page that includes the part formatted.
     */
    FormattedPage getFormattedPage ()
    {
        return formattedPage;
    }//end getFormattedPage ()
    

    /**
     * <p>Finishes formatting of a part.</p>
     * 
     * @throws GeneralException from calling super.finishFormatting();
     */
    @Override
    protected void finishFormatting () throws GeneralException
    {
        // Runs before the base class finishes, so the page is shaped to the printable area before
        // its sizes are read below.
        formattedPage.setSize (this.pageBounds.getPrintableSize());

        /** Figure out required settings of the page so that the caller of the
         * formatter can rely on what is returned. */
        super.finishFormatting ();
        
        // Both bounds come from pageBounds, whose height is Integer.MAX_VALUE.
        CrystalAssert.ASSERT(formattedPage.getMinimumSize ().getWidth () <= pageBounds.getFullWidth(),
                            "Failed Assert: formattedPage.getFullSize ().getWidth () <= fullPageSize.getWidth ()");
        CrystalAssert.ASSERT(formattedPage.getMinimumSize ().getHeight () <= pageBounds.getFullHeight(),
                            "Faield Assert: formattedPage.getFullSize ().getHeight () <= fullPageSize.getHeight ()");

        pageBounds.fitToPageWidth (formattedPage);
        
        // The page height is the preferred height of the formatted page plus
        // the top and bottom margins.
        int h = formattedPage.getPreferredSize ().getHeight () +
                pageBounds.getMargins ().getBottom() + pageBounds.getMargins ().getTop();

        // The page shrinks to its content. A preferred height of 5000 twips with 720-twip margins
        // gives 6440, and the width stays at the minimum width.
        if (h < pageBounds.getFullHeight ())
        {
            // The page doesn't fill the complete page, so shrink it to
            // its natural height.
            formattedPage.resize (new TwipSize (formattedPage.getMinimumSize().getWidth(), h));
        }

        
        // Only a run that reached the end of data marks the page complete. formatPartsPage derives
        // dirty and the section count from this.
        if (this.isFinished ())
        {
            formattedPage.markComplete ();
        }

        // Always finalized, whether complete or not; formatPartsPage copies this into
        // setEndOfPage.
        formattedPage.markFinalized ();
        
    }//end finishFormatting ()    


    /**
     * <p>Sets the end of data flag; public so that the report parts formatter
     * can have the whole report formatted.</p>
     *
     * @param endOfData_ <code>true</code> if we want to set our internal flag
     *                   that reflects the 'end of data' state.
     */
    @Override
    public void setFinished (boolean endOfData_)
    {
        // Overridden only to make the method public for ReportPartsFormatter.
        super.setFinished (endOfData_);
    }//end setEndOfData ()

    /**
     * <p>We want to keep whole parts on one page so we don't allow any breaks</p>
     *
     * @param formattedObject_ The object under consideration
     * @return always false
     */
    @Override
    protected boolean canPageBreakBefore(IFormattedObject formattedObject_) {
        // Together with the unlimited page height, this keeps every part whole on one page.
        return false;
    }//end canBreakBefore ()
    
    /**
     * <p>We want to keep whole parts on one page so we don't allow any breaks</p>
     *
     * @param formattedObject_ The object under consideration
     * @return always false
     */
    @Override
    protected boolean canInsertPageBreak(IFormattedObject formattedObject_) {
        // Same rule as canBreakBefore.
        return false;
    }//end canBreakAt ()

}//end class ReportPartsSinglePageFormatter
