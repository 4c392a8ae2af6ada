package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Definition of a ruler and its guidelines.
 */
public abstract class RulerDefinition
{
    /**
     * collection of Guideline objects
     */
    List guidelines = new ArrayList();

    /**
     * clear up the guidelines
     */
    void clearGuidelines()
    {
        // Each guideline is disposed before the list is emptied.
        for (Iterator it = guidelines.iterator(); it.hasNext();)
        {
            Guideline curGuideline = (Guideline) it.next();
            curGuideline.dispose();
        }
        guidelines.clear();
    }

    /**
     * Gets the owner IReportDefinition.
     * 
     * Override in subclass to complete abstraction
     */
    abstract IReportDefinition getOwnerReportDefinition();

    /**
     * Gets the owner section.
     * 
     * Override in subclass to complete abstraction
     */
    Section getSection()
    {
        return (null);
    }

    /**
     * Check whether this class is for horizontal ruler
     * 
     * Override in subclass to complete abstraction
     */
    boolean isHorizontal()
    {
        return (false);
    }

    /**
     * Check whether this class is for vertical ruler
     * 
     * Override in subclass to complete abstraction
     */
    boolean isVertical()
    {
        return (false);
    }

    /**
     * Returns the guidelines.
     */
    public List<Guideline> getGuidelines()
    {
        // The view is backed by the list. Later additions and removals show through it, and any
        // attempt to change it throws UnsupportedOperationException.
        List<Guideline> ret = Collections.unmodifiableList(guidelines);
        return (ret);
    }

    /**
     * Gets number of guidelines
     * 
     * @return guidelineSize
     */
    int getGuidelineCount()
    {
        return (guidelines.size());
    }

    /**
     * @param index_
     * @return guideline at index_ position
     */
    Guideline getGuideline(int index_)
    {
        // An index outside 0 to count - 1 throws IndexOutOfBoundsException.
        return ((Guideline) guidelines.get(index_));
    }

    /**
     * @param guideline
     * @return index of input Guideline, otherwise -1
     */
    int indexOfGuideline(Guideline guideline)
    {
        return (guidelines.indexOf(guideline));
    }

    /**
     * Adds a guideline to the collection
     * 
     * @param guideline The guideline to add.
     */
    void addGuideline(Guideline guideline)
    {
        // The back-reference is set before the guideline joins the list.
        guideline.setRulerDefinition(this);
        guidelines.add(guideline);
    }

    /**
     * Removes a guideline from the collection
     * 
     * @param guideline
     */
    void removeGuideline(Guideline guideline)
    {
        // The back-reference is cleared even if the guideline was not in the list.
        guidelines.remove(guideline);
        guideline.setRulerDefinition((RulerDefinition) null);
    }

    /**
     * Inserts the specified guideline at the specified position in this collection.
     * 
     * @param guideline the guideline to add
     * @param index the index to add the guideline
     */
    void insertGuideline(Guideline guideline, int index)
    {
        guideline.setRulerDefinition(this);
        // index may range from 0 to the count. Anything else throws IndexOutOfBoundsException,
        // after the back-reference has already been set.
        guidelines.add(index, guideline);
    }

    /**
     * Returns the guideline closest to the beginning, ie, closest to zero
     * 
     * @return The guideline closest to the beginning, ie, closest to zero
     */
    Guideline getFirstGuideline()
    {
        // The comparison is strict, so among equal lowest positions the first in list order wins.
        // An empty list gives null.
        int minPos = Integer.MAX_VALUE;
        Guideline minGuideline = null;
        for (Iterator it = guidelines.iterator(); it.hasNext();)
        {
            Guideline curGuideline = (Guideline) it.next();
            if (curGuideline.getPosition() < minPos)
            {
                minGuideline = curGuideline;
                minPos = curGuideline.getPosition();
            }
        }
        return (minGuideline);
    }

    /**
     * Returns the guideline closest to the end.
     * 
     * @return The guideline closest to the end, or null if there are none
     */
    Guideline getLastGuideline()
    {
        // Ties keep the first in list order.
        int maxPos = 0;
        Guideline maxGuideline = null;
        for (Iterator it = guidelines.iterator(); it.hasNext();)
        {
            Guideline curGuideline = (Guideline) it.next();
            if (maxGuideline == null || curGuideline.getPosition() > maxPos)
            {
                maxGuideline = curGuideline;
                maxPos = curGuideline.getPosition();
            }
        }
        return (maxGuideline);
    }

    /**
     * Return the guideline at nth position
     * 
     * @param n
     * @return the guideline at its nth position (0-based)
     */
    Guideline getNthGuideline(int n)
    {
        // Index 0 is the lowest position; any other n steps back from the highest. Example:
        // positions 10, 20, 30, 40 with n = 1 give count 2, so the walk goes 40, 30, 20. An n at
        // or beyond the last index returns the highest.
        if (n == 0)
            return (getFirstGuideline());
        Guideline guideline = getLastGuideline();
        if (guideline == null)
            return (null);
        // traverse the guidelines backwards
        int nGuidelines = getGuidelineCount();
        int total = (nGuidelines - 1);
        int count = total - n;
        while (count > 0)
        {
            guideline = getPreviousGuideline(guideline);
            count--;
        }
        return (guideline);
    }

    /**
     * 
     * @param guideline
     * @return the guideline immediately preceding the current one in position, or null if none
     */
    Guideline getPreviousGuideline(Guideline guideline)
    {
        int pos = guideline.getPosition();
        return findGuidelineBefore(pos);
    }

    Guideline findGuidelineBefore(int pos_)
    {
        // Starting at pos_ + 1 limits matches to positions from 0 up to pos_ - 1. For pos_ 10, a
        // guideline at -3 is 13 away, which is not below 11, so it is ignored. With pos_ at
        // Integer.MAX_VALUE the start overflows and nothing is found.
        int leastDistance = pos_ + 1;
        Guideline closestGuideline = null;
        for (Iterator it = guidelines.iterator(); it.hasNext();)
        {
            Guideline curGuideline = (Guideline) it.next();
            // A guideline at exactly pos_ is never returned. Among equally near ones, the first in
            // list order wins.
            if (curGuideline.getPosition() < pos_)
            {
                int currentDistance = pos_ - curGuideline.getPosition();
                if (currentDistance < leastDistance)
                {
                    leastDistance = currentDistance;
                    closestGuideline = curGuideline;
                }
            }
        }
        return (closestGuideline);
    }

    /**
     * @see #getPreviousGuideline
     */
    Guideline getFollowingGuideline(Guideline guideline)
    {
        int pos = guideline.getPosition();
        return findGuidelineAfter(pos);
    }

    Guideline findGuidelineAfter(int pos_)
    {
        int leastDistance = Integer.MAX_VALUE;
        Guideline closestGuideline = null;
        for (Iterator it = guidelines.iterator(); it.hasNext();)
        {
            Guideline curGuideline = (Guideline) it.next();
            // Only positions strictly above pos_ count. Among equally near ones, the first in list
            // order wins.
            if (curGuideline.getPosition() > pos_)
            {
                int currentDistance = curGuideline.getPosition() - pos_;
                if (currentDistance < leastDistance)
                {
                    leastDistance = currentDistance;
                    closestGuideline = curGuideline;
                }
            }
        }
        return (closestGuideline);
    }

    abstract Guideline createGuideline();

    /** Call this to save the count of guidelines. Not responsible for saving the guidelines themselves. */
    void writeGuidelineCount(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {
        // Writes only the count, as a 16-bit unsigned value. The guidelines follow separately
        // through writeGuidelines.
        archive.startRecord(263, 1792, 1);
        archive.writeCount(this.guidelines.size());
        archive.endRecord();
    }

    /** Call this to read the count of guidelines. Not responsible for reading the guidelines themselves. */
    void readGuidelineCount(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {

        archive.startRecord(263, 1792, 101);
        // The list is padded with null placeholders so readGuidelines knows how many to read.
        // Until then getGuideline returns null for each slot.
        int nGuidelines = archive.readCount();
        for (int i = 0; i < nGuidelines; i++)
        {
            this.guidelines.add(null);
        }
        archive.endRecord();
    }

    /** Call this to write the guidelines. The count of guidelines is not written. This method is responsible for writing the guidelines themselves. */
    void writeGuidelines(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {
        for (Iterator iterator = this.guidelines.iterator(); iterator.hasNext();)
        {
            Guideline guideline = (Guideline) iterator.next();
            guideline.write(archive, reportDefinition);
        }
    }

    /** Call this to read the guidelines. The count of guidelines is not read. This method is responsible for reading the guidelines themselves. */
    void readGuidelines(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {
        // Must run after readGuidelineCount: the count is taken from the placeholders, which are
        // then cleared. With no placeholders nothing is read.
        int nGuidelines = this.guidelines.size();
        this.guidelines.clear();
        for (int i = 0; i < nGuidelines; i++)
        {
            createGuideline().read(archive, reportDefinition);
        }
    }

    /**
     * Writes the count of guidelines followed by the guidelines, without any record header.
     * 
     * @throws ArchiveException
     */
    void saveGuidelines(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // This is the layout readGuidelinesLegacy reads: the count first, then each guideline.
        archive.writeCount(getGuidelineCount());
        for (Iterator it = guidelines.iterator(); it.hasNext();)
        {
            Guideline aGuide = (Guideline) it.next();
            aGuide.save(archive);
        }
    }

    /*
     * Classes used to represent the Horizontal and Vertical rulers
     */
    public static class Vertical extends RulerDefinition
    {
        /**
         * The section that guidelines on this ruler apply to.
         */
        private Section section = null;

        Vertical()
        {
        }

        /**
         * @param section_ the section that guidelines on this ruler are to apply to.
         */
        Vertical(Section section_)
        {
            section = section_;
        }

        @Override
        IReportDefinition getOwnerReportDefinition()
        {
            // Requires a section. The no-arg constructor leaves it null, and this call then throws
            // NullPointerException.
            IReportDefinition rd = section.getReportDefinition();
            return (rd);
        }

        @Override
        Section getSection()
        {
            return (section);
        }

        @Override
        boolean isVertical()
        {
            return (true);
        }

        @Override
        Guideline createGuideline()
        {
            return (new VerticalGuideline(this));
        }

        Guideline createGuidelineAt(int position_)
        {
            Guideline previousGuide = null;
            // A negative position_ places the new guideline after the highest one, 0 places it at
            // the start, and n places it after the guideline at index n - 1. Its position is one
            // past that guideline, or 1 when there is none: after a guideline at 240 the new one
            // gets 241.
            if (position_ < 0)
                previousGuide = getLastGuideline();
            else if (position_ > 0)
                previousGuide = getNthGuideline(position_ - 1);
            VerticalGuideline ret = new VerticalGuideline(this, position_);
            int nextPosition = previousGuide == null ? 1 : (previousGuide.getPosition() + 1);
            ret.setPosition(nextPosition);
            int pixel;
            if (previousGuide == null)
            {
                // With no previous guideline the pixel comes from getInitialPixel instead of
                // getPixel.
                pixel = ret.getTopExtent();
            }
            else
            {
                pixel = ret.getEffectiveStartOffset();
            }
            ret.moveTo(pixel);
            return (ret);
        }

        /**
         * The guideline at index n_ when there is one; otherwise a new one at that index when
         * create_ is set, else null.
         */
        Guideline findOrCreateGuideline(int n_, boolean create_)
        {
            if (n_ >= 0 && n_ < getGuidelineCount())
                return (getNthGuideline(n_));
            return (create_ ? createGuidelineAt(n_) : null);
        }

        /**
         * @param position_
         * @param doTwips_
         * @return a new vertical guideline
         */
        Guideline createGuidelineAtPosition(int position_, boolean doTwips_)
        {
            // The second argument is the current count, the index the guideline would take if
            // appended. The guideline is not added to this ruler here.
            VerticalGuideline ret = new VerticalGuideline(this, getGuidelineCount());
            ret.setPosition(position_);
            if (doTwips_)
            {
                ret.canGrow();
            }
            return (ret);
        }

        @Override
        void writeGuidelineCount(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
        {
            // An outer record wraps the count, then the guidelines follow, then an empty closing
            // record. readGuidelineCount must read the same records in the same order.
            archive.startRecord(266, 1792, 1);
            super.writeGuidelineCount(archive, reportDefinition);
            archive.endRecord();

            super.writeGuidelines(archive, reportDefinition);

            archive.startRecord(267, 1792, 0);
            archive.endRecord();
        }

        static Vertical readVertical(ITslvInputRecordArchive archive, ReportDefinition reportDefinition, Section section) throws SaveLoadException, ArchiveException
        {
            Vertical vertical = new Vertical(section);
            // Reading the count through this override also reads the guidelines and the closing
            // record.
            vertical.readGuidelineCount(archive, reportDefinition);
            return vertical;
        }

        @Override
        void readGuidelineCount(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
        {
            archive.startRecord(266, 1792, 101);

            super.readGuidelineCount(archive, reportDefinition);
            archive.endRecord();

            super.readGuidelines(archive, reportDefinition);

            archive.startRecord(267, 1792, 101);
            archive.endRecord();
        }

        void readGuidelinesLegacy(IInputArchive archive) throws ArchiveException, SaveLoadException
        {
            // Reads the layout written by saveGuidelines: a 16-bit count, then each guideline.
            int nGuidelines = archive.readCount();
            for (int i = 0; i < nGuidelines; i++)
            {
                Guideline guideline = createGuideline();
                guideline.load(archive);
            }
        }

        /**
         * factory method to create a new vertical ruler definition
         * 
         * @param section_
         * @return a new vertical ruler definition
         */
        public static Vertical newVertical(Section section_)
        {
            Vertical ret = new Vertical(section_);
            return (ret);
        }
    }

    public static class Horizontal extends RulerDefinition
    {
        /**
         * report definition that guidelines on this ruler apply to.
         */
        private IReportDefinition reportDefinition = null;

        Horizontal()
        {
        }

        /**
         * 
         * @param reportDefinition_ set the reportDefinition that this applies to
         */
        Horizontal(IReportDefinition reportDefinition_)
        {
            reportDefinition = reportDefinition_;
        }

        @Override
        IReportDefinition getOwnerReportDefinition()
        {
            // Null for a ruler made with the no-arg constructor until readGuidelineCount assigns
            // it.
            return (reportDefinition);
        }

        @Override
        boolean isHorizontal()
        {
            return (true);
        }

        @Override
        Guideline createGuideline()
        {
            return (new HorizontalGuideline(this));
        }

        @Override
        void writeGuidelineCount(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
        {
            // Same pattern as the vertical ruler with its own record numbers, and it must mirror
            // readGuidelineCount below.
            archive.startRecord(264, 1792, 1);
            super.writeGuidelineCount(archive, reportDefinition);
            archive.endRecord();

            super.writeGuidelines(archive, reportDefinition);

            archive.startRecord(265, 1792, 0);
            archive.endRecord();
        }

        static Horizontal readHorizontal(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
        {
            Horizontal horizontal = new Horizontal();
            horizontal.readGuidelineCount(archive, reportDefinition);
            return horizontal;
        }

        @Override
        void readGuidelineCount(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
        {
            // The owner is assigned before any guideline is read, so it is already set while
            // guidelines are created and read.
            this.reportDefinition = reportDefinition;
            archive.startRecord(264, 1792, 101);

            super.readGuidelineCount(archive, reportDefinition);
            archive.endRecord();

            super.readGuidelines(archive, reportDefinition);

            archive.startRecord(265, 1792, 101);
            archive.endRecord();
        }

        /**
         * 
         * @param reportDefinition_
         * @return a new horizontal ruler definition
         */
        public static Horizontal newHorizontal(IReportDefinition reportDefinition_)
        {
            Horizontal ret = new Horizontal(reportDefinition_);
            return (ret);
        }
    }
}
