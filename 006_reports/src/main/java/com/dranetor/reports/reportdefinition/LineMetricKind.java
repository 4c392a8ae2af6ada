/*
 * Keeps line settings for the twenty border locations of a cross-tab, one RotationProperties entry
 * each, plus an enabled flag. Locations are addressed through CrossTabBorderLocation, whose index
 * picks the array slot. LAYOUT_NEIGHBORS links locations that must share one width, and the
 * width-changing methods push a new width out to the linked locations. Visibility is tied in a
 * separate way, between the vertical and horizontal lines of each label area. The whole set is
 * written and read either as a plain stream in index order or as records bracketed by a header and
 * a trailer, and older records with fewer entries have their missing widths filled from linked
 * locations.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.common.stream.RosInputStream;
import com.dranetor.reports.common.stream.RosOutputStream;
import com.dranetor.reports.common.stream.RosRecordReader;
import com.dranetor.reports.common.stream.RosRecordWriter;
import com.dranetor.reports.common.stream.RosStreamException;

import java.awt.Color;

public class LineMetricKind
{
    // Per location: number of linked locations, followed by their indices
    private static int[][] LAYOUT_NEIGHBORS = {
            {0, -1, -1, -1},
            {3, 13, 19, 18},
            {1, 9, -1, -1},
            {1, 14, -1, -1},
            {0, -1, -1, -1},
            {1, 10, -1, -1},
            {3, 12, 17, 16},
            {0, -1, -1, -1},
            {0, -1, -1, -1},
            {1, 2, -1, -1},
            {1, 5, -1, -1},
            {1, 15, -1, -1},
            {3, 6, 17, 16},
            {3, 1, 18, 19},
            {1, 3, -1, -1},
            {1, 11, -1, -1},
            {3, 17, 12, 6},
            {3, 16, 12, 6},
            {3, 19, 13, 1},
            {3, 18, 13, 1}
    };

    private boolean enabled = false;
    /**
     * One entry per location, indexed by CrossTabBorderLocation.getIndex; every slot is filled by
     * each constructor.
     */
    private RotationProperties[] borders = new RotationProperties[20];

    LineMetricKind()
    {
        for (int v = 0; v < 20; v++)
        {
            this.borders[v] = new RotationProperties();
        }

        // The grand total locations 16 to 19 start hidden; setBorderLine ties no other location to
        // these indices, so only these four change.
        for (int i = 16; i <= 19; i++)
        {
            setBorderLine(CrossTabBorderLocation.fromIndex(i), false);
        }
    }

    LineMetricKind(LineMetricKind l)
    {
        this.enabled = l.enabled;
        for (int i = 0; i < 20; i++)
        {
            // Each entry is copied through the RotationProperties copy constructor, so the copy
            // does not share entries with the source.
            this.borders[i] = new RotationProperties(l.borders[i]);
        }
    }

    void setBorderLine(CrossTabBorderLocation v, boolean flag)
    {
        RotationProperties ll = getBorder(v);
        ll.setVisible(flag);
        // Visibility of label lines is tied in pairs: 0 with 1 for row labels and 6 with 7 for
        // column labels, so setting either one sets both. Other locations change alone, and linked
        // widths are not touched.
        switch (v.getIndex())
        {
            case 0:
                ll = getBorder(CrossTabBorderLocation.ROW_LABELS_HORIZONTAL_LINES);
                ll.setVisible(flag);
                break;

            case 1:
                ll = getBorder(CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES);
                ll.setVisible(flag);
                break;

            case 6:
                ll = getBorder(CrossTabBorderLocation.COLUMN_LABELS_HORIZONTAL_LINES);
                ll.setVisible(flag);
                break;

            case 7:
                ll = getBorder(CrossTabBorderLocation.COLUMN_LABELS_VERTICAL_LINES);
                ll.setVisible(flag);
                break;

            default:
                break;
        }

    }

    public RotationProperties getBorder(CrossTabBorderLocation v)
    {
        // An UNDEFINED location has index -1, which is not a valid array index, so the array
        // access below fails if the assertion lets it through.
        CrystalAssert.check(v.getIndex() != -1);
        return this.borders[v.getIndex()];
    }

    void setBorder(CrossTabBorderLocation v, RotationProperties ll)
    {
        CrystalAssert.check(v.getIndex() != -1);
        // The given object itself is stored; then its width is copied to every linked location so
        // the group stays at one width.
        this.borders[v.getIndex()] = ll;
        propagateWidth(v, ll.getWidth());
    }

    private void propagateWidth(CrossTabBorderLocation v, int l)
    {
        // Only the linked locations are updated; the caller has already set the width of location
        // v.
        int n = getNeighborCount(v);
        for (int i = 0; i < n; i++)
        {
            CrossTabBorderLocation j = getNeighbor(v, i);
            RotationProperties ll = getBorder(j);
            ll.setWidth(l);
        }

    }

    private static int getNeighborCount(CrossTabBorderLocation v)
    {
        CrystalAssert.check(v.getIndex() != -1);
        // Example: location 13 reads row 13, whose first value is 3.
        int n = LAYOUT_NEIGHBORS[v.getIndex()][0];
        return n;
    }

    private static CrossTabBorderLocation getNeighbor(CrossTabBorderLocation v, int n)
    {
        CrystalAssert.check(n < getNeighborCount(v));
        // Neighbours are numbered from zero, so neighbour n is read from column n + 1; for
        // location 13, n = 0 gives location 1.
        CrossTabBorderLocation i = CrossTabBorderLocation.fromIndex(LAYOUT_NEIGHBORS[v.getIndex()][n + 1]);
        return i;
    }

    public Color getColor(CrossTabBorderLocation v)
    {
        RotationProperties ll = getBorder(v);
        return ll.getColor();
    }

    private void setColor(CrossTabBorderLocation v, Color color)
    {
        RotationProperties ll = getBorder(v);
        ll.setColor(color);
    }

    void setEnabled(boolean flag)
    {
        this.enabled = flag;
    }

    boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Fills widths for locations v to 19 when a record held only v entries: the k-th missing
     * location takes its width from the k-th entry of the table. For v = 16 that is 16 from 12, 17
     * from 6, 18 from 13 and 19 from 1, the same groups LAYOUT_NEIGHBORS links, and each new width
     * is also pushed to the target's neighbours.
     */
    private void mirrorFrom(int v)
    {
        int[][] i = {
                {12},
                {6},
                {13},
                {1}};
        for (int n = 0; n < 20 - v; n++)
        {
            int j = i[n][0];
            RotationProperties ll = getBorder(CrossTabBorderLocation.fromIndex(j));
            setWidthAndPropagate(CrossTabBorderLocation.fromIndex(v + n), ll.getWidth());
        }
    }

    private boolean isHorizontalLine(CrossTabBorderLocation v)
    {
        // Sorts every defined location into horizontal or vertical; any other index trips the
        // assertion and returns false.
        switch (v.getIndex())
        {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 13: // '\r'
            case 14: // '\016'
            case 18: // '\022'
            case 19: // '\023'
                return true;

            case 0: // '\0'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
                return false;

            default:
                CrystalAssert.check(false);
                return false;
        }
    }

    public int getBorderWidth(CrossTabBorderLocation v)
    {
        RotationProperties ll = getBorder(v);
        return ll.getWidth();
    }

    int resolveBorderWidth(CrossTabBorderLocation v)
    {
        RotationProperties ll = getBorder(v);
        // The width used is the location's own; the loop checks that every linked location agrees
        // with it.
        int l = ll.getWidth();
        boolean flag = ll.isVisible();
        int v2 = getNeighborCount(v);
        for (int n = 0; n < v2; n++)
        {
            CrossTabBorderLocation i = getNeighbor(v, n);
            ll = getBorder(i);
            flag |= ll.isVisible();
            CrystalAssert.check(ll.getWidth() == l);
        }

        // A line is drawn when any location in its group is visible. Example: location 2 hidden
        // and its partner 9 visible with width 20 gives 20; both hidden gives 0.
        return flag ? l : 0;
    }

    private void setWidthAndPropagate(CrossTabBorderLocation v, int l)
    {
        RotationProperties ll = getBorder(v);
        ll.setWidth(l);
        propagateWidth(v, l);
    }

    public LineStyle getBorderStyle(CrossTabBorderLocation v)
    {
        RotationProperties ll = getBorder(v);
        return ll.getStyle();
    }

    private void applyBorderStyle(CrossTabBorderLocation v, LineStyle textorientation)
    {
        RotationProperties ll = getBorder(v);
        // When setStyle returns true, the entry's current width is pushed to its linked locations
        // so the group keeps one width.
        boolean flag = ll.setStyle(textorientation);
        if (flag)
        {
            propagateWidth(v, ll.getWidth());
        }
    }

    public boolean isBorderSet(CrossTabBorderLocation v)
    {
        RotationProperties ll = getBorder(v);
        return ll.isVisible();
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        LineMetricKind linemetrickind = (LineMetricKind) obj;
        if (this.enabled != linemetrickind.enabled)
        {
            return false;
        }

        // Entries are compared slot by slot, so two objects are equal only when the enabled flag
        // and all twenty entries match in the same order.
        for (int l = 0; l < 20; l++)
        {
            if (!this.borders[l].equals(linemetrickind.borders[l]))
            {
                return false;
            }
        }

        return true;
    }

    public int hashCode()
    {
        // The hash starts from 37 * 19, adds 0 when enabled and 1 when not, then folds in every
        // entry, matching the fields equals compares.
        int l = 37 * 19 + (this.enabled ? 0 : 1);
        for (int l1 = 0; l1 < 20; l1++)
        {
            l = 37 * l + this.borders[l1].hashCode();
        }

        return l;
    }

    void linkBorderPairs()
    {
        // Each of the twenty indices appears in exactly one of these ten pairs, so row-label
        // settings trade places with their column-label counterparts, the cell line pairs 12/13
        // and 14/15 trade, and each row grand total entry trades with the matching column one.
        RotationProperties.swap(this.borders[2], this.borders[10]);
        RotationProperties.swap(this.borders[3], this.borders[11]);
        RotationProperties.swap(this.borders[4], this.borders[8]);
        RotationProperties.swap(this.borders[5], this.borders[9]);
        RotationProperties.swap(this.borders[0], this.borders[7]);
        RotationProperties.swap(this.borders[1], this.borders[6]);
        RotationProperties.swap(this.borders[12], this.borders[13]);
        RotationProperties.swap(this.borders[14], this.borders[15]);
        RotationProperties.swap(this.borders[16], this.borders[18]);
        RotationProperties.swap(this.borders[17], this.borders[19]);
    }

    public void writeTo(RosOutputStream rosstream) throws ReportException, RosStreamException
    {
        for (int i = 0; i < 20; i++)
        {
            // Entries are written in index order 0 to 19 with no count in front, so readFrom must
            // read back exactly twenty in the same order.
            getBorder(CrossTabBorderLocation.fromIndex(i)).writeTo(rosstream);
        }

    }

    void readFrom(RosInputStream rosstream) throws RosStreamException, ReportException
    {
        for (int i = 0; i < 20; i++)
        {
            // Reads into the existing entries rather than replacing them, so references held
            // elsewhere stay valid.
            getBorder(CrossTabBorderLocation.fromIndex(i)).readFrom(rosstream);
        }

    }

    void writeRecord(RosRecordWriter rosstreamrecordwriter) throws ReportException, RosStreamException
    {
        // A header record 323 stores the entry count, always 20 here; it is followed by one record
        // per entry and then an empty trailer record 324.
        rosstreamrecordwriter.beginRecord(323, 1792, 1);
        rosstreamrecordwriter.writeInt(20);
        rosstreamrecordwriter.endRecord();
        for (int k = 0; k < 20; k++)
        {
            getBorder(CrossTabBorderLocation.fromIndex(k)).writeRecord(rosstreamrecordwriter);
        }

        rosstreamrecordwriter.beginRecord(324, 1792, 0);
        rosstreamrecordwriter.endRecord();
    }

    void readRecord(RosRecordReader rosstreamrecordreader, int i)
            throws ReportException, RosStreamException
    {
        rosstreamrecordreader.beginRecord(323, 1792, i);
        // A header with no bytes left carries no count and is read as holding 16 entries.
        int j = 16;
        if (rosstreamrecordreader.remainingBytes() > 0)
        {
            j = rosstreamrecordreader.readInt();
        }
        rosstreamrecordreader.endRecord();
        // Each entry is read into a new object that replaces the slot; entries past index 19 are
        // still read, to keep the reader in step, and then dropped.
        for (int l = 0; l < j; l++)
        {
            RotationProperties ll = new RotationProperties();
            ll.readRecord(rosstreamrecordreader, i);
            if (l < 20)
            {
                CrossTabBorderLocation v = CrossTabBorderLocation.fromIndex(l);
                this.borders[v.getIndex()] = ll;
            }
        }

        // When fewer than twenty entries were present, the missing locations get their widths from
        // linked locations read earlier.
        if (j < 20)
        {
            mirrorFrom(j);
        }
        rosstreamrecordreader.beginRecord(324, 1792, i);
        rosstreamrecordreader.endRecord();
    }


    /**
     * Fixed set of border locations, one shared instance per index from -1 to 19; fromIndex
     * returns these instances, so locations from it can be compared with ==.
     */
    public static class CrossTabBorderLocation
    {

        public static final int INDEX_UNDEFINED = -1;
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
         * Number of defined locations, and the size of the entry array in LineMetricKind.
         */
        public static final int COUNT = 20;
        public static final CrossTabBorderLocation UNDEFINED = new CrossTabBorderLocation(-1);
        public static final CrossTabBorderLocation ROW_LABELS_VERTICAL_LINES = new CrossTabBorderLocation(0);
        public static final CrossTabBorderLocation ROW_LABELS_HORIZONTAL_LINES = new CrossTabBorderLocation(1);
        public static final CrossTabBorderLocation ROW_LABELS_TOP_BORDER = new CrossTabBorderLocation(2);
        public static final CrossTabBorderLocation ROW_LABELS_BOTTOM_BORDER = new CrossTabBorderLocation(3);
        public static final CrossTabBorderLocation ROW_LABELS_LEFT_BORDER = new CrossTabBorderLocation(4);
        public static final CrossTabBorderLocation ROW_LABELS_RIGHT_BORDER = new CrossTabBorderLocation(5);
        public static final CrossTabBorderLocation COLUMN_LABELS_VERTICAL_LINES = new CrossTabBorderLocation(6);
        public static final CrossTabBorderLocation COLUMN_LABELS_HORIZONTAL_LINES = new CrossTabBorderLocation(7);
        public static final CrossTabBorderLocation COLUMN_LABELS_TOP_BORDER = new CrossTabBorderLocation(8);
        public static final CrossTabBorderLocation COLUMN_LABELS_BOTTOM_BORDER = new CrossTabBorderLocation(9);
        public static final CrossTabBorderLocation COLUMN_LABELS_LEFT_BORDER = new CrossTabBorderLocation(10);
        public static final CrossTabBorderLocation COLUMN_LABELS_RIGHT_BORDER = new CrossTabBorderLocation(11);
        public static final CrossTabBorderLocation CELLS_VERTICAL_LINES = new CrossTabBorderLocation(12);
        public static final CrossTabBorderLocation CELLS_HORIZONTAL_LINES = new CrossTabBorderLocation(13);
        public static final CrossTabBorderLocation CELLS_BOTTOM_BORDER = new CrossTabBorderLocation(14);
        public static final CrossTabBorderLocation CELLS_RIGHT_BORDER = new CrossTabBorderLocation(15);
        public static final CrossTabBorderLocation ROW_GRAND_TOTAL_CELL = new CrossTabBorderLocation(16);
        public static final CrossTabBorderLocation ROW_GRAND_TOTAL_LABEL = new CrossTabBorderLocation(17);
        public static final CrossTabBorderLocation COLUMN_GRAND_TOTAL_CELL = new CrossTabBorderLocation(18);
        public static final CrossTabBorderLocation COLUMN_GRAND_TOTAL_LABEL = new CrossTabBorderLocation(19);
        private final int index;

        public static CrossTabBorderLocation fromIndex(int v)
        {
            switch (v)
            {
                case -1:
                    return UNDEFINED;

                case 0:
                    return ROW_LABELS_VERTICAL_LINES;

                case 1:
                    return ROW_LABELS_HORIZONTAL_LINES;

                case 2:
                    return ROW_LABELS_TOP_BORDER;

                case 3:
                    return ROW_LABELS_BOTTOM_BORDER;

                case 4:
                    return ROW_LABELS_LEFT_BORDER;

                case 5:
                    return ROW_LABELS_RIGHT_BORDER;

                case 6:
                    return COLUMN_LABELS_VERTICAL_LINES;

                case 7:
                    return COLUMN_LABELS_HORIZONTAL_LINES;

                case 8:
                    return COLUMN_LABELS_TOP_BORDER;

                case 9:
                    return COLUMN_LABELS_BOTTOM_BORDER;

                case 10:
                    return COLUMN_LABELS_LEFT_BORDER;

                case 11:
                    return COLUMN_LABELS_RIGHT_BORDER;

                case 12:
                    return CELLS_VERTICAL_LINES;

                case 13:
                    return CELLS_HORIZONTAL_LINES;

                case 14:
                    return CELLS_BOTTOM_BORDER;

                case 15:
                    return CELLS_RIGHT_BORDER;

                case 16:
                    return ROW_GRAND_TOTAL_CELL;

                case 17:
                    return ROW_GRAND_TOTAL_LABEL;

                case 18:
                    return COLUMN_GRAND_TOTAL_CELL;

                case 19:
                    return COLUMN_GRAND_TOTAL_LABEL;
            }
            // An index outside -1 to 19 trips the assertion and then gets a new instance that is
            // never == to any shared one.
            CrystalAssert.check(false);
            CrossTabBorderLocation crosstabborderlocation = new CrossTabBorderLocation(v);
            return crosstabborderlocation;
        }

        public static boolean isValid(int v)
        {
            // UNDEFINED's index -1 counts as valid here, although getBorder asserts against it.
            return v >= -1 && v <= 19;
        }

        public int getIndex()
        {
            return this.index;
        }

        public String toString()
        {
            switch (this.index)
            {
                case -1:
                    return "undefined";

                case 0:
                    return "rowLabelsVerticalLines";

                case 1:
                    return "rowLabelsHorizontalLines";

                case 2:
                    return "rowLabelsTopBorder";

                case 3:
                    return "rowLabelsBottomBorder";

                case 4:
                    return "rowLabelsLeftBorder";

                case 5:
                    return "rowLabelsRightBorder";

                case 6:
                    return "columnLabelsVerticalLines";

                case 7:
                    return "columnLabelsHorizontalLines";

                case 8:
                    return "columnLabelsTopBorder";

                case 9:
                    return "columnLabelsBottomBorder";

                case 10:
                    return "columnLabelsLeftBorder";

                case 11:
                    return "columnLabelsRightBorder";

                case 12:
                    return "cellsVerticalLines";

                case 13:
                    return "cellsHorizontalLines";

                case 14:
                    return "cellsBottomBorder";

                case 15:
                    return "cellsRightBorder";

                case 16:
                    return "rowGrandTotalCell";

                case 17:
                    return "rowGrandTotalLabel";

                case 18:
                    return "columnGrandTotalCell";

                case 19:
                    return "columnGrandTotalLabel";
            }
            // An index outside the known range prints as a question mark.
            return "?";
        }

        private CrossTabBorderLocation(int v)
        {
            this.index = v;
        }
    }

}
