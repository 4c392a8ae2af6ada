package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;

import java.util.List;

/**
 * Used to scan a series of section objects.
 */
class LineSectionCursor
{
    /**
     * ctor - no parameters - use SetContents()
     */
    public LineSectionCursor()
    {
        contents = null;
        currentSection = null;
        currentY = -1;
        nextSection = null;
        nextY = -1;

        nearMatchAllowed = false;
        onSameLine = false;
        previousOnSameLine = false;
    }

    /**
     * SetContents - the section contents in which we will be searching.
     * @param contents
     */
    public final void setContents(IFCMObjectContents contents)
    {
        this.contents = contents;
    }

    /**
     * SetChildIndexes - the collection of subcontent indexes
     * @param childIndexes
     */
    public final void setChildIndexes(List childIndexes)
    {
        this.childIndexes = childIndexes;
    }

    /**
     * SetNearMatchAllowed - whether sections that are not perfectly aligned with each other may count as on the same line.
     * @param allowed
     */
    public final void setNearMatchAllowed(boolean allowed)
    {
        this.nearMatchAllowed = allowed;
    }

    /**
     * GetCurrentSection
     * @return
     */
    public final IFCMSection getCurrentSection()
    {
        return currentSection;
    }

    /**
     * GetCurrentIndex
     * @return
     */
    public final int getCurrentIndex()
    {
        return currentIndex;
    }

    /**
     * IsPreviousOnSameLine - was the previous section on the same line as the current section
     * @return
     */
    public final boolean isPreviousOnSameLine()
    {
        return previousOnSameLine;
    }

    /**
     * IsOnSameLine - is the next section on the same line as the current section (and so forth)
     * @return
     */
    public final boolean isOnSameLine()
    {
        return onSameLine;
    }

    /**
     * First - set up the cursor to handle the first section
     */
    public void first()
    {
        // With no children, first leaves the cursor untouched, so getCurrentSection still returns
        // whatever the previous state held; reset beforehand leaves it null.
        if(0 == childIndexes.size())
        {
            return;
        }

        // setContents and setChildIndexes must have been called; loadSection dereferences both.
        currentIndex = 0;
        SectionPosition currentSecPos = new SectionPosition(currentIndex);
        loadSection(currentSecPos);
        currentSection = currentSecPos.section;
        currentY = currentSecPos.top;
        // currentIndex ends up pointing at the look-ahead section, not at the current one.
        ++currentIndex;
        if(childIndexes.size() > 1)
        {
            currentSecPos.reset(currentIndex);
            loadSection(currentSecPos);
            nextSection = currentSecPos.section;
            nextY = currentSecPos.top;
        }
        else
        {
            nextSection = null;
        }

        updateOnSameLine();
    }

    /**
     * Next
     */
    public void next()
    {
        currentSection = nextSection;
        currentY = nextY;
        // Record the old relation before updateOnSameLine recomputes it for the new pair.
        previousOnSameLine = onSameLine;
        ++currentIndex;
        if(currentIndex < childIndexes.size())
        {
            SectionPosition nextSecPos = new SectionPosition(currentIndex);
            loadSection(nextSecPos);
            nextSection = nextSecPos.section;
            nextY = nextSecPos.top;
        }
        else
        {
            nextSection = null;
            nextY = -1;
            onSameLine = false;
        }

        updateOnSameLine();
    }

    /**
     * Reset
     */
    public void reset()
    {
        // Also drops contents and childIndexes, so both setters must be called again before first.
        currentSection = null;
        nextSection = null;
        currentY = -1;
        nextY = -1;
        contents = null;
        childIndexes = null;
        currentIndex = 0;
        onSameLine = false;
        previousOnSameLine = false;
    }

    /**
     * UpdateOnSameLine
     */
    private void updateOnSameLine()
    {
        if(null == nextSection)
        {
            onSameLine = false;
            return;
        }

        // Equal tops always count as the same line; near matching only applies when the tops
        // differ.
        onSameLine = (currentY == nextY);
        if(!onSameLine && nearMatchAllowed)
        {
            // Tops closer than the tolerance in either direction pass: one 99 above or below
            // passes while one 100 above or below does not.
            onSameLine = Math.abs(nextY - currentY) < PAGE_LINE_TOLERANCE;
        }
    }

    /**
     * LoadSection - completes the section information for the indicated position
     * @param positionToFill - reference
     */
    private void loadSection(SectionPosition positionToFill)
    {
        // childIndexes holds Integer positions into the contents' child list; each child at such a
        // position must be an IFCMSection.
        int childIndex = (Integer)childIndexes.get(positionToFill.index);
        positionToFill.section = (IFCMSection)contents.getChildObjects().get(childIndex);
        positionToFill.top = positionToFill.section.getLocation().y;
        positionToFill.height = positionToFill.section.getSize().getHeight();
    }

    /**
     * I summarize the important information about a section
     */
    private final class SectionPosition
    {
        public SectionPosition(int initPos)
        {
            reset(initPos);
        }

        /**
         * Reset - re-create from scratch
         * @param position 
         */
        public void reset(int position)
        {
            this.index = position;
            section = null;
            top = -1;
            height = -1;
        }

        /**
         * Where am I in the list of child FCMs
         */
        public int index;

        /**
         * Location of the section
         */
        public int top;

        /**
         * Height of the section
         */
        public int height;

        /**
         * The section itself
         */
        public IFCMSection section;
    }

    /**
     * information on FCM sections
     */
    private IFCMObjectContents contents;

    /**
     * indexes into the child objects of the contents
     */
    private List childIndexes;

    /**
     * where i am in the stream of children
     */
    private int currentIndex;

    /**
     * section information for the current position
     */
    private IFCMSection currentSection;

    /**
     * y position of current section
     */
    private int currentY;

    /**
     * the next section in the list
     */
    private IFCMSection nextSection;

    /**
     * Y position of the next section
     */
    private int nextY;

    /**
     * Whether sections whose Y positions differ by less than PAGE_LINE_TOLERANCE count as on the same line
     */
    private boolean nearMatchAllowed;

    /**
     * Is the next section on the same line as the current object
     */
    private boolean onSameLine;

    /**
     * Was the previous section on the same line as the current section
     */
    private boolean previousOnSameLine;

    /**
     * Pagetolerance
     */
    private static final int PAGE_LINE_TOLERANCE = 100;

}
