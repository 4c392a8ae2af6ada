/*
 * Grid definition for a cross tab. It reports the counts of row groups, column groups and
 * summaries, where row and column totals are placed, whether summarized field labels show, and how
 * summarized fields are arranged.
 */
package com.dranetor.reports.recordcontentmodel;

public interface IRCMCrossTabObjectDefinition extends IRCMGridObjectDefinition{

    /**
     * The possible results of getSummarizedFieldArrangement: 0 for horizontal, 1 for vertical and
     * -1 for invalid.
     */
    public static final int ARRANGEMENT_TYPE_HORIZONTAL = 0;
    public static final int ARRANGEMENT_TYPE_VERTICAL = 1;
    public static final int ARRANGEMENT_TYPE_INVALID = -1;

    public int getNRowGroups();

    public int getNColumnGroups();

    public boolean getRowTotalsOnTop();

    public boolean getColTotalsOnLeft();

    public int getGroupLevel(int dim);

    public int getNSummaries();

    public boolean getShowSummarizedFieldLabel();

    /**
     * returns the arrangement type for the Summary fields.
     */
    public int getSummarizedFieldArrangement();
   

}
