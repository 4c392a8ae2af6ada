package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import java.awt.Color;

/**
 * This class maintains information for all the borders used in a CrossTab object.
 *
 */
public class CrossTabBorders
{
    /**
     * This array defines, for each border in the crosstab, how many other
     * borders are affected, then lists the affected borders by index.
     */
    private static int[][] neighborTable =
    {
        /*ROW_LABELS_VERTICAL_LINES*/                       {0, -1, -1, -1},
        /*ROW_LABELS_HORIZONTAL_LINES*/                     {3, 13, 19, 18},
        /*ROW_LABELS_TOP_BORDER*/                           {1, 9, -1, -1},
        /*ROW_LABELS_BOTTOM_BORDER*/                        {1, 14, -1, -1},
        /*ROW_LABELS_LEFT_BORDER*/                          {0, -1, -1, -1},
        /*ROW_LABELS_RIGHT_BORDER*/                         {1, 10, -1, -1},
        /*COLUMN_LABELS_VERTICAL_LINES*/                    {3, 12, 17, 16},
        /*COLUMN_LABELS_HORIZONTAL_LINES*/                  {0, -1, -1, -1},
        /*COLUMN_LABELS_TOP_BORDER*/                        {0, -1, -1, -1},
        /*COLUMN_LABELS_BOTTOM_BORDER*/                     {1, 2, -1, -1},
        /*COLUMN_LABELS_LEFT_BORDER*/                       {1, 5, -1, -1},
        /*COLUMN_LABELS_RIGHT_BORDER*/                      {1, 15, -1, -1},
        /*CELLS_VERTICAL_LINES*/                            {3, 6, 17, 16},
        /*CELLS_HORIZONTAL_LINES*/                          {3, 1, 18, 19},
        /*CELLS_BOTTOM_BORDER*/                             {1, 3, -1, -1},
        /*CELLS_RIGHT_BORDER*/                              {1, 11, -1, -1},
        /*ROW_GRAND_TOTAL_CELL*/                            {3, 17, 12, 6},
        /*ROW_GRAND_TOTAL_LABEL*/                           {3, 16, 12, 6},
        /*COLUMN_GRAND_TOTAL_CELL*/                         {3, 19, 13, 1},
        /*COLUMN_GRAND_TOTAL_LABEL*/                        {3, 18, 13, 1}
    };



    /**
     * The borders in the crosstab, indexed by border position.
     */
    private BorderSettings[] borders;

    /**
     * The dirty flag.
     */
    private boolean dirty = false;



    /**
     * Default constructor.
     */
    CrossTabBorders() {
        // Create the borders.
        borders = new BorderSettings[BorderPosition.COUNT_INDEX];
        // One BorderSettings per position; the array is indexed by BorderPosition.getIndex(), so
        // its length must stay COUNT_INDEX (20).
        for (int i=0; i<BorderPosition.COUNT_INDEX; ++i) {
            borders[i] = new BorderSettings();
        }

        // Default: grand totals are not visible.
        for (int i=BorderPosition.ROW_GRAND_TOTAL_CELL_INDEX; i<=BorderPosition.COLUMN_GRAND_TOTAL_LABEL_INDEX; ++i) {
            // Covers positions 16 to 19. None of these is a label line, so setBorderVisible hides
            // only the border itself here.
            setBorderVisible(BorderPosition.fromIndex(i), false);
        }
    }



    /**
     * Copy constructor.
     * @param other The object to copy.
     */
    CrossTabBorders(CrossTabBorders other) {
        // Copy the borders.
        dirty = other.dirty;
        borders = new BorderSettings[BorderPosition.COUNT_INDEX];
        // Each slot gets its own new BorderSettings, so editing the copy never changes the
        // source's border objects.
        for (int i=0; i<BorderPosition.COUNT_INDEX; ++i) {
            borders[i] = new BorderSettings(other.borders[i]);
        }
    }



    /**
     * Sets the visibility of the given border in the crosstab, also setting
     * the visibility of the paired line border.
     * @param border The given border.
     * @param set The border visibility.
     */
    void setBorderVisible(BorderPosition border, boolean set) {
        // Set the border's visibility.
        getBorder(border).setVisible(set);

        // Vertical and horizontal lines of the same labels share visibility.
        switch (border.getIndex()) {
            // Row-label lines (0 and 1) and column-label lines (6 and 7) are kept in lockstep:
            // hiding either one hides its partner. Cell lines (12 and 13) are not paired here.
            case BorderPosition.ROW_LABELS_VERTICAL_LINES_INDEX:
                getBorder(BorderPosition.ROW_LABELS_HORIZONTAL_LINES).setVisible(set);
                break;
            case BorderPosition.ROW_LABELS_HORIZONTAL_LINES_INDEX:
                getBorder(BorderPosition.ROW_LABELS_VERTICAL_LINES).setVisible(set);
                break;
            case BorderPosition.COLUMN_LABELS_VERTICAL_LINES_INDEX:
                getBorder(BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES).setVisible(set);
                break;
            case BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES_INDEX:
                getBorder(BorderPosition.COLUMN_LABELS_VERTICAL_LINES).setVisible(set);
                break;
            default:
                break;
        }
    }



    /**
     * Gets the given crosstab border.
     * @param border The given border.
     * @return The border.
     */
    public BorderSettings getBorder(BorderPosition border) {
        // Get the border.
        com.jalrolor.reports.common.asserts.CrystalAssert.check(border.getIndex() != BorderPosition.UNDEFINED_INDEX);
        // The assert rejects UNDEFINED. Its index of -1 would otherwise throw
        // ArrayIndexOutOfBoundsException here.
        return borders[border.getIndex()];
    }



    /**
     * Sets the given border and automatically updates its neighbors.
     * @param border The given border.
     * @param settings The new border settings.
     */
    void setBorder(BorderPosition border, BorderSettings settings) {
        // Set the border.
        com.jalrolor.reports.common.asserts.CrystalAssert.check(border.getIndex() != BorderPosition.UNDEFINED_INDEX);
        // The caller's object is stored itself, not a copy. Its angle value is then used as the
        // width pushed to the neighbors.
        borders[border.getIndex()] = settings;
        propagateWidth(border, settings.getAngle());
    }



    /**
     * Updates the width of the neighbors of the given
     * border to match the new width.
     * @param sourceBorder The given border.
     * @param width The new width.
     */
    private void propagateWidth(BorderPosition sourceBorder, int width) {
        // Propagate to the neighbors.
        int neighborCount = getNeighborCount(sourceBorder);
        // This is a single pass that does not recurse into neighbors of neighbors. That is enough
        // because every row of neighborTable lists all the other members of its group. For
        // example, 1, 13, 18 and 19 each list the other three, so all four end up with the same
        // width.
        for (int j=0; j<neighborCount; ++j) {
            getBorder(getNeighbor(sourceBorder, j)).setAngle(width);
        }
    }



    /**
     * Gets the number of neighbors that need to have their widths updated in turn
     * when the border width is updated.
     * @param border The border.
     * @return The neighbor count.
     */
    private static int getNeighborCount(BorderPosition border) {
        com.jalrolor.reports.common.asserts.CrystalAssert.check(border.getIndex() != BorderPosition.UNDEFINED_INDEX);
        // Column 0 of each row holds the neighbor count, from 0 to 3. A row with 0 has no
        // neighbors and propagation does nothing.
        return neighborTable[border.getIndex()][0];
    }



    /**
     * Gets the nth neighbor of the given source border.
     * @param border The source border.
     * @param neighborIndex The neighbor index.
     * @return The nth neighbor, where n is within the count returned by
     *         the getNeighborCount method.
     */
    private static BorderPosition getNeighbor(BorderPosition border, int neighborIndex) {
        com.jalrolor.reports.common.asserts.CrystalAssert.check(neighborIndex < getNeighborCount(border));
        // The +1 skips the count column. Example: neighbor 1 of CELLS_VERTICAL_LINES reads
        // neighborTable[12][2] = 17, which is ROW_GRAND_TOTAL_LABEL.
        return BorderPosition.fromIndex(neighborTable[border.getIndex()][neighborIndex+1]);
    }



    /**
     * Gets the color of the given border.
     * @param border The given border.
     * @return The color.
     */
    public Color getBorderColor(BorderPosition border) {
        return getBorder(border).getColor();
    }



    /**
     * Sets the color of the given border.
     * @param border The given border.
     * @param set The new color.
     */
    private void setBorderColor(BorderPosition border, Color set) {
        // Set the color.
        getBorder(border).setColor(set);
    }

    /**
     * Sets the dirty flag.
     * @param set True for dirty.
     */
    void setDirty(boolean set) {
        dirty = set;
    }



    /**
     * Determines whether or not the borders are dirty.
     * @return True for dirty.
     */
    boolean isDirty() {
        return dirty;
    }




    /**
     * Applies defaults for the border directions in the interval [startIndex, BorderPosition.COUNT).
     * @param startIndex The first index.
     */
    private void applyDefaults(int startIndex) {
        // Borders whose widths serve as defaults.
        int[][] defaults =
        {
            /*ROW_GRAND_TOTAL_CELL_INDEX*/{BorderPosition.CELLS_VERTICAL_LINES_INDEX},
            /*ROW_GRAND_TOTAL_LABEL_INDEX*/{BorderPosition.COLUMN_LABELS_VERTICAL_LINES_INDEX},
            /*COLUMN_GRAND_TOTAL_CELL_INDEX*/{BorderPosition.CELLS_HORIZONTAL_LINES_INDEX},
            /*COLUMN_GRAND_TOTAL_LABEL_INDEX*/{BorderPosition.ROW_LABELS_HORIZONTAL_LINES_INDEX}
        };

        // Apply defaults from the above array.
        for (int i=0; i<BorderPosition.COUNT_INDEX-startIndex; ++i) {
            // Row i of defaults belongs to position startIndex + i, so startIndex must be 16
            // (ROW_GRAND_TOTAL_CELL_INDEX). Any smaller start runs past the four rows. Example
            // with 16: position 18 takes the width of CELLS_HORIZONTAL_LINES (13).
            BorderSettings sourceSettings = getBorder(BorderPosition.fromIndex(defaults[i][0]));
            // setWidth also pushes the width to the target's neighbors. For these positions that
            // includes the source border, which already holds the same value.
            setWidth(BorderPosition.fromIndex(startIndex + i), sourceSettings.getAngle());
        }
    }



    /**
     * Determines whether or not the given border in the crosstab is
     * horizontal.
     * @param border The border to test.
     * @return True if horizontal.
     */
    private boolean isHorizontalEdge(BorderPosition border) {
        // Every defined position is listed, so only UNDEFINED or an unknown index reaches the
        // assert; that case answers false.
        switch (border.getIndex()) {
            // Horizontal.
            case BorderPosition.ROW_LABELS_HORIZONTAL_LINES_INDEX:
            case BorderPosition.ROW_LABELS_BOTTOM_BORDER_INDEX:
            case BorderPosition.ROW_LABELS_TOP_BORDER_INDEX:
            case BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES_INDEX:
            case BorderPosition.COLUMN_LABELS_BOTTOM_BORDER_INDEX:
            case BorderPosition.COLUMN_LABELS_TOP_BORDER_INDEX:
            case BorderPosition.CELLS_HORIZONTAL_LINES_INDEX:
            case BorderPosition.CELLS_BOTTOM_BORDER_INDEX:
            case BorderPosition.COLUMN_GRAND_TOTAL_CELL_INDEX:
            case BorderPosition.COLUMN_GRAND_TOTAL_LABEL_INDEX:
                return true;
            // Vertical.
            case BorderPosition.ROW_LABELS_VERTICAL_LINES_INDEX:
            case BorderPosition.ROW_LABELS_RIGHT_BORDER_INDEX:
            case BorderPosition.ROW_LABELS_LEFT_BORDER_INDEX:
            case BorderPosition.CELLS_VERTICAL_LINES_INDEX:
            case BorderPosition.ROW_GRAND_TOTAL_CELL_INDEX:
            case BorderPosition.ROW_GRAND_TOTAL_LABEL_INDEX:
            case BorderPosition.CELLS_RIGHT_BORDER_INDEX:
            case BorderPosition.COLUMN_LABELS_VERTICAL_LINES_INDEX:
            case BorderPosition.COLUMN_LABELS_RIGHT_BORDER_INDEX:
            case BorderPosition.COLUMN_LABELS_LEFT_BORDER_INDEX:
                return false;
            // Error.
            default:
                com.jalrolor.reports.common.asserts.CrystalAssert.check(false);
                return false;
        }
    }



    /**
     * Gets the width of a border.
     * @param border The border to check.
     * @return The width.
     */
    public int getBorderWidth(BorderPosition border) {
        // Get the width.
        return getBorder(border).getAngle();
    }



    /**
     * Gets the width shared by this border and its neighbors, or 0 if
     * neither this border nor any of its neighbors is visible.
     * @param border The border.
     * @return The width or 0.
     */
    int getSharedWidth(BorderPosition border) {
        // Neighbors all have to have the same width.
        BorderSettings settings = getBorder(border);
        // The result is the width of the whole neighbor group, not just of this border.
        int width = settings.getAngle();
        boolean visible = settings.isVisible();
        int neighborCount = getNeighborCount(border);
        for (int i=0; i<neighborCount; ++i) {
            settings = getBorder(getNeighbor(border, i));
            // The group counts as visible if any member is visible. Example: width 20 with this
            // border hidden and one neighbor shown gives 20, and with all of them hidden gives 0.
            visible |= settings.isVisible();
            // Now they should be always the same.
            com.jalrolor.reports.common.asserts.CrystalAssert.check(settings.getAngle() == width);
        }
        // This relies on every width change going through setBorder, setWidth or propagateWidth,
        // which is what keeps the asserted equality true.
        return visible ? width : 0;
    }



    /**
     * Updates the given border to set its width, and its neighbors too.
     * @param border
     * @param width
     */
    private void setWidth(BorderPosition border, int width) {
        // Set the width.
        getBorder(border).setAngle(width);

        // Update the neighbors' values.
        propagateWidth(border, width);
    }



    /**
     * Gets the line style of the given border.
     * @param border The given border.
     * @return The line style.
     */
    public com.dranetor.reports.common.types.LineStyle getBorderLineStyle(BorderPosition border)
    {
        return getBorder(border).getFillMode();
    }



    /**
     * Sets the line style of the given border.
     * @param border The border.
     * @param newLineStyle The new line style.
     */
    private void setBorderLineStyle(BorderPosition border, com.dranetor.reports.common.types.LineStyle newLineStyle) {
        BorderSettings settings = getBorder(border);
        // Only when setFillMode reports true is the current width pushed again to the neighbors,
        // so the group's widths stay equal.
        if (settings.setFillMode(newLineStyle)) {
            propagateWidth(border, settings.getAngle());
        }
    }



    /**
     * Determines whether or not the given crosstab border is visible.
     * @param border The given border.
     * @return True for visible.
     */
    public boolean isBorderVisible(BorderPosition border) {
        // Check the visible flag.
        return getBorder(border).isVisible();
    }



    /**
     * Standard equals method.
     * @param other The other object to compare to.
     * @return True for equality.
     */
    public boolean equals(Object other) {
        // Null and instance check.
        if (other == this) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        // Compare the borders.
        CrossTabBorders otherBorders = (CrossTabBorders)other;
        // The dirty flag is part of equality, so two identical border sets differ when only one of
        // them is marked dirty.
        if (dirty != otherBorders.dirty) {
            return false;
        }
        for (int i=0; i<BorderPosition.COUNT_INDEX; ++i) {
            // Borders are compared slot by slot in index order using BorderSettings.equals.
            if (!borders[i].equals(otherBorders.borders[i])) {
                return false;
            }
        }
        return true;
    }



    /**
     * Pairs each row-side border with its column-side counterpart.
     */
    void linkOpposites()
    {
        // The pairs follow a transpose: a row-label top border goes with a column-label left
        // border, bottom with right, and vertical lines with horizontal lines.
        BorderSettings.assignPair(borders[BorderPosition.ROW_LABELS_TOP_BORDER_INDEX], borders[BorderPosition.COLUMN_LABELS_LEFT_BORDER_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.ROW_LABELS_BOTTOM_BORDER_INDEX], borders[BorderPosition.COLUMN_LABELS_RIGHT_BORDER_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.ROW_LABELS_LEFT_BORDER_INDEX], borders[BorderPosition.COLUMN_LABELS_TOP_BORDER_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.ROW_LABELS_RIGHT_BORDER_INDEX], borders[BorderPosition.COLUMN_LABELS_BOTTOM_BORDER_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.ROW_LABELS_VERTICAL_LINES_INDEX], borders[BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.ROW_LABELS_HORIZONTAL_LINES_INDEX], borders[BorderPosition.COLUMN_LABELS_VERTICAL_LINES_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.CELLS_VERTICAL_LINES_INDEX], borders[BorderPosition.CELLS_HORIZONTAL_LINES_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.CELLS_BOTTOM_BORDER_INDEX], borders[BorderPosition.CELLS_RIGHT_BORDER_INDEX]);

        // Now let's take care of the grand totals too.
        BorderSettings.assignPair(borders[BorderPosition.ROW_GRAND_TOTAL_CELL_INDEX], borders[BorderPosition.COLUMN_GRAND_TOTAL_CELL_INDEX]);
        BorderSettings.assignPair(borders[BorderPosition.ROW_GRAND_TOTAL_LABEL_INDEX], borders[BorderPosition.COLUMN_GRAND_TOTAL_LABEL_INDEX]);
    }

    /**
     * Writes the borders to the output stream.
     * @param stream The output stream.
     * @exception ReportException
     * @exception ReadException
     */
    void writeTo(ITslvOutputRecordArchive stream)
        throws ReportException,
            ReadException
    {
        // Write the header.
        stream.startRecord(323, 1792, 1);
        // The count comes first so that a reader knows how many border records follow. All 20 are
        // written in index order.
        stream.storeInt32(BorderPosition.COUNT_INDEX);
        stream.endRecord();

        // Write the borders.
        for (int i=0; i<BorderPosition.COUNT_INDEX; ++i) {
            // Written by index; readFrom places record i at position i, so this order is the file
            // format.
            getBorder(BorderPosition.fromIndex(i)).writeTo(stream);
        }

        // End the group.
        stream.startRecord(324, 1792, 0);
        stream.endRecord();
    }



    /**
     * Reads from the input stream.
     * @param stream The input stream.
     * @exception ReportException
     * @exception ReadException
     */
    void readFrom(ITslvInputRecordArchive stream, int release)
        throws ReportException,
            ReadException
    {
        // Read the header.
        stream.loadRecord(323, 1792, release);
        // When the header carries no count, 16 borders are assumed, which means positions 0 to 15
        // without the grand totals.
        int borderCount = 16;
        if (stream.getNBytesLeftInRecord() > 0) {
          borderCount = stream.loadInt32();
        }
        stream.skipRestOfRecord();

        // Read the borders.
        for (int i=0; i<borderCount; ++i) {
            BorderSettings settings = new BorderSettings();
            settings.readFrom(stream, release);
            // Records beyond COUNT_INDEX are still read to advance the stream, but then discarded.
            if (i < BorderPosition.COUNT_INDEX) {
                BorderPosition border = BorderPosition.fromIndex(i);
                // The settings read from the stream replace the objects built by the constructor.
                borders[border.getIndex()] = settings;
            }
        }

        // Fill in the borders that were not stored.
        if (borderCount < BorderPosition.COUNT_INDEX) {
            // Positions from borderCount up to 19 take their widths from other borders, as
            // applyDefaults lays out.
            applyDefaults(borderCount);
        }

        // Read the end group record.
        stream.loadRecord(324, 1792, release);
        stream.skipRestOfRecord();
    }



    /**
     * Type-safe enum for border positions within the crosstab.
     */
    public static class BorderPosition
    {
        /**
         * UNDEFINED is accepted by fromIndex and isValidIndex but is never a valid slot of the
         * borders array.
         */
        public static final int UNDEFINED_INDEX = -1;
        public static final int ROW_LABELS_VERTICAL_LINES_INDEX = 0;
        public static final int ROW_LABELS_HORIZONTAL_LINES_INDEX = 1;
        public static final int ROW_LABELS_TOP_BORDER_INDEX = 2;
        public static final int ROW_LABELS_BOTTOM_BORDER_INDEX = 3;
        public static final int ROW_LABELS_LEFT_BORDER_INDEX = 4;
        public static final int ROW_LABELS_RIGHT_BORDER_INDEX = 5;
        public static final int COLUMN_LABELS_VERTICAL_LINES_INDEX = 6;
        public static final int COLUMN_LABELS_HORIZONTAL_LINES_INDEX = 7;
        public static final int COLUMN_LABELS_TOP_BORDER_INDEX = 8;
        public static final int COLUMN_LABELS_BOTTOM_BORDER_INDEX = 9;
        public static final int COLUMN_LABELS_LEFT_BORDER_INDEX = 10;
        public static final int COLUMN_LABELS_RIGHT_BORDER_INDEX = 11;
        public static final int CELLS_VERTICAL_LINES_INDEX = 12;
        public static final int CELLS_HORIZONTAL_LINES_INDEX = 13;
        public static final int CELLS_BOTTOM_BORDER_INDEX = 14;
        public static final int CELLS_RIGHT_BORDER_INDEX = 15;
        public static final int ROW_GRAND_TOTAL_CELL_INDEX = 16;
        public static final int ROW_GRAND_TOTAL_LABEL_INDEX = 17;
        public static final int COLUMN_GRAND_TOTAL_CELL_INDEX = 18;
        public static final int COLUMN_GRAND_TOTAL_LABEL_INDEX = 19;
        /**
         * Sizes the borders array and bounds every loop. A new position must also be added to
         * neighborTable, fromIndex, toString and isHorizontalEdge.
         */
        public static final int COUNT_INDEX = 20;

        private final int index;

        public static final BorderPosition UNDEFINED = new BorderPosition(UNDEFINED_INDEX);
        public static final BorderPosition ROW_LABELS_VERTICAL_LINES = new BorderPosition(ROW_LABELS_VERTICAL_LINES_INDEX);
        public static final BorderPosition ROW_LABELS_HORIZONTAL_LINES = new BorderPosition(ROW_LABELS_HORIZONTAL_LINES_INDEX);
        public static final BorderPosition ROW_LABELS_TOP_BORDER = new BorderPosition(ROW_LABELS_TOP_BORDER_INDEX);
        public static final BorderPosition ROW_LABELS_BOTTOM_BORDER = new BorderPosition(ROW_LABELS_BOTTOM_BORDER_INDEX);
        public static final BorderPosition ROW_LABELS_LEFT_BORDER = new BorderPosition(ROW_LABELS_LEFT_BORDER_INDEX);
        public static final BorderPosition ROW_LABELS_RIGHT_BORDER = new BorderPosition(ROW_LABELS_RIGHT_BORDER_INDEX);
        public static final BorderPosition COLUMN_LABELS_VERTICAL_LINES = new BorderPosition(COLUMN_LABELS_VERTICAL_LINES_INDEX);
        public static final BorderPosition COLUMN_LABELS_HORIZONTAL_LINES = new BorderPosition(COLUMN_LABELS_HORIZONTAL_LINES_INDEX);
        public static final BorderPosition COLUMN_LABELS_TOP_BORDER = new BorderPosition(COLUMN_LABELS_TOP_BORDER_INDEX);
        public static final BorderPosition COLUMN_LABELS_BOTTOM_BORDER = new BorderPosition(COLUMN_LABELS_BOTTOM_BORDER_INDEX);
        public static final BorderPosition COLUMN_LABELS_LEFT_BORDER = new BorderPosition(COLUMN_LABELS_LEFT_BORDER_INDEX);
        public static final BorderPosition COLUMN_LABELS_RIGHT_BORDER = new BorderPosition(COLUMN_LABELS_RIGHT_BORDER_INDEX);
        public static final BorderPosition CELLS_VERTICAL_LINES = new BorderPosition(CELLS_VERTICAL_LINES_INDEX);
        public static final BorderPosition CELLS_HORIZONTAL_LINES = new BorderPosition(CELLS_HORIZONTAL_LINES_INDEX);
        public static final BorderPosition CELLS_BOTTOM_BORDER = new BorderPosition(CELLS_BOTTOM_BORDER_INDEX);
        public static final BorderPosition CELLS_RIGHT_BORDER = new BorderPosition(CELLS_RIGHT_BORDER_INDEX);
        public static final BorderPosition ROW_GRAND_TOTAL_CELL = new BorderPosition(ROW_GRAND_TOTAL_CELL_INDEX);
        public static final BorderPosition ROW_GRAND_TOTAL_LABEL = new BorderPosition(ROW_GRAND_TOTAL_LABEL_INDEX);
        public static final BorderPosition COLUMN_GRAND_TOTAL_CELL = new BorderPosition(COLUMN_GRAND_TOTAL_CELL_INDEX);
        public static final BorderPosition COLUMN_GRAND_TOTAL_LABEL = new BorderPosition(COLUMN_GRAND_TOTAL_LABEL_INDEX);


        /**
         * The constructor is private, so the constants below are the only instances, and fromIndex
         * always hands out one of them.
         */
        private BorderPosition(int index) {
            this.index = index;
        }

        public static BorderPosition fromIndex(int index)
            throws IndexOutOfBoundsException
        {
            switch (index) {
                case UNDEFINED_INDEX:                   return UNDEFINED;
                case ROW_LABELS_VERTICAL_LINES_INDEX:   return ROW_LABELS_VERTICAL_LINES;
                case ROW_LABELS_HORIZONTAL_LINES_INDEX: return ROW_LABELS_HORIZONTAL_LINES;
                case ROW_LABELS_TOP_BORDER_INDEX:       return ROW_LABELS_TOP_BORDER;
                case ROW_LABELS_BOTTOM_BORDER_INDEX:    return ROW_LABELS_BOTTOM_BORDER;
                case ROW_LABELS_LEFT_BORDER_INDEX:      return ROW_LABELS_LEFT_BORDER;
                case ROW_LABELS_RIGHT_BORDER_INDEX:     return ROW_LABELS_RIGHT_BORDER;
                case COLUMN_LABELS_VERTICAL_LINES_INDEX:    return COLUMN_LABELS_VERTICAL_LINES;
                case COLUMN_LABELS_HORIZONTAL_LINES_INDEX:  return COLUMN_LABELS_HORIZONTAL_LINES;
                case COLUMN_LABELS_TOP_BORDER_INDEX:        return COLUMN_LABELS_TOP_BORDER;
                case COLUMN_LABELS_BOTTOM_BORDER_INDEX:     return COLUMN_LABELS_BOTTOM_BORDER;
                case COLUMN_LABELS_LEFT_BORDER_INDEX:       return COLUMN_LABELS_LEFT_BORDER;
                case COLUMN_LABELS_RIGHT_BORDER_INDEX:      return COLUMN_LABELS_RIGHT_BORDER;
                case CELLS_VERTICAL_LINES_INDEX:            return CELLS_VERTICAL_LINES;
                case CELLS_HORIZONTAL_LINES_INDEX:          return CELLS_HORIZONTAL_LINES;
                case CELLS_BOTTOM_BORDER_INDEX:             return CELLS_BOTTOM_BORDER;
                case CELLS_RIGHT_BORDER_INDEX:              return CELLS_RIGHT_BORDER;
                case ROW_GRAND_TOTAL_CELL_INDEX:            return ROW_GRAND_TOTAL_CELL;
                case ROW_GRAND_TOTAL_LABEL_INDEX:           return ROW_GRAND_TOTAL_LABEL;
                case COLUMN_GRAND_TOTAL_CELL_INDEX:         return COLUMN_GRAND_TOTAL_CELL;
                case COLUMN_GRAND_TOTAL_LABEL_INDEX:        return COLUMN_GRAND_TOTAL_LABEL;
                default:
                    // Any index outside -1 to 19 throws.
                    throw new IndexOutOfBoundsException();
            }
        }



        public static boolean isValidIndex(int index) {
            // The range includes -1 (UNDEFINED) but excludes COUNT_INDEX.
            return index >= -1 && index <= COLUMN_GRAND_TOTAL_LABEL_INDEX;
        }

        public int getIndex() {
            return index;
        }

        public String toString() {
            switch (index) {
                case UNDEFINED_INDEX:                   return "undefined";
                case ROW_LABELS_VERTICAL_LINES_INDEX:   return "rowLabelsVerticalLines";
                case ROW_LABELS_HORIZONTAL_LINES_INDEX: return "rowLabelsHorizontalLines";
                case ROW_LABELS_TOP_BORDER_INDEX:       return "rowLabelsTopBorder";
                case ROW_LABELS_BOTTOM_BORDER_INDEX:    return "rowLabelsBottomBorder";
                case ROW_LABELS_LEFT_BORDER_INDEX:      return "rowLabelsLeftBorder";
                case ROW_LABELS_RIGHT_BORDER_INDEX:     return "rowLabelsRightBorder";
                case COLUMN_LABELS_VERTICAL_LINES_INDEX:    return "columnLabelsVerticalLines";
                case COLUMN_LABELS_HORIZONTAL_LINES_INDEX:  return "columnLabelsHorizontalLines";
                case COLUMN_LABELS_TOP_BORDER_INDEX:        return "columnLabelsTopBorder";
                case COLUMN_LABELS_BOTTOM_BORDER_INDEX:     return "columnLabelsBottomBorder";
                case COLUMN_LABELS_LEFT_BORDER_INDEX:       return "columnLabelsLeftBorder";
                case COLUMN_LABELS_RIGHT_BORDER_INDEX:      return "columnLabelsRightBorder";
                case CELLS_VERTICAL_LINES_INDEX:            return "cellsVerticalLines";
                case CELLS_HORIZONTAL_LINES_INDEX:          return "cellsHorizontalLines";
                case CELLS_BOTTOM_BORDER_INDEX:             return "cellsBottomBorder";
                case CELLS_RIGHT_BORDER_INDEX:              return "cellsRightBorder";
                case ROW_GRAND_TOTAL_CELL_INDEX:            return "rowGrandTotalCell";
                case ROW_GRAND_TOTAL_LABEL_INDEX:           return "rowGrandTotalLabel";
                case COLUMN_GRAND_TOTAL_CELL_INDEX:         return "columnGrandTotalCell";
                case COLUMN_GRAND_TOTAL_LABEL_INDEX:        return "columnGrandTotalLabel";
                default:
                    return "?";
            }
        }
    }
}
