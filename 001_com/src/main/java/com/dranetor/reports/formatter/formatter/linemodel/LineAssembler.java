package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;

import java.util.List;

/**
 * Walks the sections of one area, in order, for the line modeller, and tells for each whether it
 * is merged with its neighbours: in a multi-column layout, sections that stand on the same line
 * are modelled together.
 */
class LineAssembler
{
    private final LineSectionCursor cursor = new LineSectionCursor();

    private boolean multiColumn;

    LineAssembler()
    {
        reset();
    }

    /**
     * Forgets the contents, the section indexes and the position; the setters must be called again
     * before build.
     */
    void reset()
    {
        cursor.reset();
        multiColumn = false;
    }

    void setMultiColumn(boolean multiColumn)
    {
        this.multiColumn = multiColumn;
        cursor.setNearMatchAllowed(multiColumn);
    }

    void setContents(IFCMObjectContents contents)
    {
        cursor.setContents(contents);
    }

    void setSectionIndexes(List sectionIndexes)
    {
        cursor.setChildIndexes(sectionIndexes);
    }

    /**
     * Places the walk on the first section.
     */
    void build()
    {
        cursor.first();
    }

    /**
     * @return the current section, or null once every section has been walked
     */
    IFCMSection nextSection()
    {
        return cursor.getCurrentSection();
    }

    void advance()
    {
        cursor.next();
    }

    /**
     * A section is merged with the sections before it when it shares its line with the previous
     * section (006 LinePageModeller: setAccumulate(isWasSameTop())).
     */
    boolean isMergeEnabled()
    {
        return cursor.isPreviousOnSameLine();
    }

    /**
     * A section continues on the next section's line when that one shares its line (006
     * LinePageModeller: setHidden(isSameTop())); it is then finished with the next one.
     */
    boolean isOnSameLine()
    {
        return cursor.isOnSameLine();
    }
}
