/*
 * Computes and emits the shapes of pie charts: a single pie, a grid with one pie per data column,
 * ring pies with a hole, and multiple pies whose radii scale with their totals, each optionally
 * drawn with a depth rim and labels. calc prepares the label formatter, the largest pie total and
 * the per-cell flag arrays, then calcSinglePie or calcMultiplePies sizes each pie and hands it to
 * layoutSlices. layoutSlices turns one pie's values into PieSlice arcs and builds their label
 * text. It then cuts slices at quarter-turn boundaries, sorts them by how far they reach in y, and
 * adds crust, side, ring and top faces, then labels, to displayList in that order. Slice angles
 * are fractions of a full turn, with fraction 0 at angle −π/2 from the centre and the angle
 * growing with the fraction. The slices array, sliceCount, radius, centre and pieBounds are
 * rebuilt for each pie, so methods that read them afterwards, such as the legend builders, see the
 * last pie laid out.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Pie renderer built on JChart_2D; it uses the inherited chart, dataSource, chartType, displayList
 * and the row, column and series counts, and hands every shape it creates to displayList.
 */
public class JChart_2D_Pie extends JChart_2D
{

    public static final boolean DEBUG_2D_PIE = false;

    /**
     * Inner radius of a ring as a fraction of the outer radius; copyParams sets it from the
     * ring-hole percent for ring types and to 0 otherwise, and 0 means slices get no inner arc and
     * drawRingFace adds nothing.
     */
    double ringHoleRatio;
    /**
     * Fraction by which buildSlice flattens the vertical scale against the plot's aspect ratio;
     * setLeaderPoints also uses it to push label knees further out for slices whose middle lies
     * between fractions 0.25 and 0.75.
     */
    double shadeRatio;
    /**
     * Depth percent divided by 100; layoutSlices turns it into depthPixels for each pie.
     */
    double depthRatio;
    /**
     * Pies per row requested for multiple pies; 0 (PPR_AUTOMATIC) lets calcMultiplePies choose a
     * count from the pie count and the plot's shape.
     */
    int piesPerRow;
    int pieIndex;
    /**
     * Format id and option string passed to ValueFormatter whenever the chart has no formatter of
     * its own.
     */
    int valueFormatId;
    String valueFormatString;
    int sliceStyle;
    /**
     * Type flags derived from the chart type's name in copyParams; isMultiple is also true
     * whenever isMultiProp is.
     */
    boolean isRing;
    boolean isMultiProp;
    boolean isMultiple;
    /**
     * When set on a ring pie, layoutSlices writes the pie total inside the hole.
     */
    boolean showLabelsInRing;
    /**
     * When set, the column whose total label is drawn comes from the group cursor instead of the
     * series cursor.
     */
    boolean altSeries;
    /**
     * copyParams sets this to 1, which makes setLeaderPoints put each slice's edge point on the
     * outer rim.
     */
    int projectionMode;
    /**
     * Height of the rim in model units for the current pie; 0 makes layoutSlices add top faces
     * only.
     */
    int depthPixels;
    /**
     * radius is the outer radius of the pie being built; baseRadius is the size computed by the
     * layout, from which multi-proportional pies derive radius by their share of
     * highestGroupTotal.
     */
    int radius;
    int baseRadius;
    int highlightIndex;
    /**
     * groupTotal is the sum of positive values in the current pie and the divisor for every slice
     * fraction; highestGroupTotal is the largest such sum, used to scale multi-proportional radii.
     */
    double groupTotal;
    double highestGroupTotal;
    /**
     * Bounds of the pie being laid out; in the multiple-pie path it is the same Rectangle that
     * calcMultiplePies moves for each pie.
     */
    Rectangle pieBounds;
    /**
     * Slices of the current pie, sized groupCount + 5: buildSlices fills the first entries in data
     * order, splitLargeSlices appends quarter-turn pieces after them, and sortSlices reorders the
     * whole range.
     */
    PieSlice slices[];
    int sliceCount;
    /**
     * Vertical space reserved for each pie's title; it also sets the label box height in
     * drawTotalLabel.
     */
    int gapHeight;
    /**
     * Centre of the current pie, set by layoutSlices before any slice is built; sortSlices
     * compares edge points against centerY.
     */
    int centerX, centerY;
    /**
     * Arrow style for leader lines, decoded from the chart's leader mode.
     */
    int leaderStyle;
    /**
     * Group whose top-face end points are recorded in selectedStart and selectedEnd; copyParams
     * keeps it below groupCount.
     */
    int selectedGroup;
    /**
     * Area shared by all pies, read from the chart in copyParams.
     */
    Rectangle plotArea;
    /**
     * Outer-arc end points of the selected group's top face, overwritten each time such a face is
     * built.
     */
    Point selectedStart;
    Point selectedEnd;
    /**
     * Font and layout settings for slice labels; initLabelFormatter must create it before
     * measureLabel or addLabelShape use it.
     */
    LabelFormatter labelFormatter;
    /**
     * Per-cell flags indexed [group][series], allocated afresh by calc while the chart is
     * exploding; setExploded and setHidden skip the write while an array is null.
     */
    boolean explodedFlags[][];
    boolean hiddenFlags[][]; 
    /**
     * Set by setExploded when a slice was merged into the combined slice; calc clears it before
     * every layout.
     */
    boolean hasExploded; 
    /**
     * The number of slice groups (the data's rows, one slice each per pie), and of pies (the
     * columns): a multiple pie draws one pie per column. Whether the slices show their values;
     * copyParams turns it on for plain pies.
     */
    int groupCount;
    int pieCount;
    boolean showValues;
    /**
     * 1 makes labels show the raw slice value; any other value shows the slice's fraction of the
     * pie total.
     */
    int labelMode;
    /**
     * labelSource and labelType are copied from the chart; 0 leaves the value or the name out, and
     * a value above 0 makes layoutSlices build label text.
     */
    int labelSource;
    int labelType;

    /**
     * Shade factors; the face drawers use the same numbers as literals: 0.8 for start walls, 0.6
     * for rim and ring walls, 0.4 for end walls.
     */
    public static final double SLIGHTLY_SHADED = 0.8D;
    public static final double MORE_SHADED = 0.6D;
    public static final double MOST_SHADED = 0.4D;
    /**
     * Value of buildSlice's startOffset meaning the explode direction is taken from the middle of
     * the slice's own span; buildSlices passes −7 literally.
     */
    public static final double UNKNOWN_ANGLE = -7D;
    /**
     * Item offsets the wall drawers add to the slice index, so each wall of each slice gets its
     * own id; the top face uses 1000 with no index.
     */
    public static final int TYPE_TOP = 1000;
    public static final int TYPE_LEFT = 2000;
    public static final int TYPE_RIGHT = 3000;
    public static final int TYPE_CRUST = 4000;
    public static final int TYPE_RING = 5000;
    /**
     * Items set on the first (edge to knee) and second (knee to label) leader ids in the
     * side-label layouts.
     */
    public static final int RADIAL_FEELER = 100;
    public static final int PIVOT_FEELER = 200;
    /**
     * piesPerRow value that requests an automatic count.
     */
    public static final int PPR_AUTOMATIC = 0;
    public static final int MAX_PIELABELHEIGHT = 2500;
    public static final int LABEL_COMPENSATION = 2;
    public static final int AVG_PIELABEL_SIZE = 4;

    /**
     * The label formatter must exist before slices are measured, highestGroupTotal before
     * multi-proportional radii are scaled, and the flag arrays before buildSlices writes to them.
     */
    public void calc()
    {
        super.calc();
        initLabelFormatter();
        calcHighestGroupTotal();
        // Fresh arrays on each pass, so flags from an earlier layout never carry over while
        // exploding.
        if (chart.isExploding()) {
            allocExploded(groupCount, seriesCount);
            allocHidden(groupCount, seriesCount);
        }
        hasExploded = false;
        if (isMultiple)
            calcMultiplePies();
        else
            calcSinglePie();
    }

    /**
     * Pies have no data scrollers, so this hook does nothing.
     */
    public void calcDataScrollers()
    {
    }

    /**
     * Finds the largest positive column total among the visible series, only for
     * multi-proportional charts; for other types it stays 0 unless a sum-based layoutSlices
     * overwrites it.
     */
    public void calcHighestGroupTotal()
    {
        ColumnCursor seriesCursor = new ColumnCursor(chart, dataSource, true);
        highestGroupTotal = 0.0D;
        if (isMultiProp)
        {
            while (seriesCursor.hasNext())
            {
                int seriesIndex = seriesCursor.next();
                Preconditions.check(seriesIndex >= 0 && seriesIndex < pieCount);
                double groupTotal = getGroupTotal(seriesIndex);
                if (groupTotal > highestGroupTotal)
                    highestGroupTotal = groupTotal;
            }
        }

    }

    public void calcMultiplePies()
    {
        double nonemptyTotal = 0.0D;
        // properPPR is the count actually used; the configured piesPerRow is left as it is.
        int properPPR = piesPerRow;
        if (properPPR == 0)
        {
            // The automatic count starts at the square root of the pie count, drops by one for
            // each of two tall-plot thresholds (width under 20% and under 40% of height) and rises
            // by one for each of two wide-plot thresholds (over 1.3 and 2.3 times the height).
            // Example: 5 pies in a 1000×400 plot give 2, then 3, then 4.
            properPPR = (int)Math.sqrt(pieCount);
            if (plotArea.width < (int)((double)plotArea.height * 0.20000000000000001D) && properPPR > 1)
                properPPR--;
            if (plotArea.width < (int)((double)plotArea.height * 0.40000000000000002D) && properPPR > 1)
                properPPR--;
            if (plotArea.width > (int)((double)plotArea.height * 1.3D))
                properPPR++;
            if (plotArea.width > (int)((double)plotArea.height * 2.2999999999999998D))
                properPPR++;
            if (properPPR < 1)
                properPPR = 1;
        }
        int rowCount = 0;
        int count = 0;
        // Asking for more pies per row than there are pies is reported through the message
        // dispatcher and falls back to one row holding every pie, with count 0 meaning no partial
        // row.
        if (properPPR > pieCount)
        {
            chart.getMessageDispatcher().fireEvent(this, 3973, "WARNING: Attempted using PiesPerRow greater than number of groups.", null);
            rowCount = 1;
            properPPR = pieCount;
            count = 0;
        } else
        {
            // rowCount is the ceiling of pieCount / properPPR and count the number of pies in a
            // partial last row (0 when the rows are full); 5 pies at 4 per row give 2 rows and 1
            // leftover.
            rowCount = (pieCount - 1) / properPPR + 1;
            count = pieCount % properPPR;
        }
        // Each pie gets an equal cell; a 1000×400 plot split 4 by 2 gives 250×200 cells.
        Rectangle pieArea = new Rectangle(plotArea.x, plotArea.y, plotArea.width / properPPR, plotArea.height / rowCount);
        // A quarter of the cell height is kept for the title and a further tenth as margin: a
        // 200-high cell gives gap 50 and radius (200 − 50 − 20) / 2 = 65, and the next check caps
        // the diameter at 80% of the cell width.
        gapHeight = (int)((double)pieArea.height * 0.25D);
        radius = (int)(((double)(pieArea.height - gapHeight) - (double)pieArea.height * 0.10000000000000001D) / 2D);
        if ((double)(2 * radius) > (double)pieArea.width * 0.80000000000000004D)
            radius = (int)(((double)pieArea.width - (double)pieArea.width * 0.20000000000000001D) / 2D);
        // radius is later recomputed from baseRadius for each multi-proportional pie, so scaling
        // never compounds from pie to pie.
        baseRadius = radius;
        int startX = plotArea.x;
        // Row 0 starts one cell plus half a gap before the plot's largest y; each further row
        // moves one cell height toward plotArea.y.
        int startY = (plotArea.y + plotArea.height) - pieArea.height - gapHeight / 2;
        int count2 = 0;
        for (int row = 0; row < rowCount; row++)
        {
            int indent = 0;
            // Center the last, partially filled row
            if (pieCount < count2 + properPPR)
                indent = plotArea.width / 2 - count * pieArea.width / 2;
            for (int column = 0; column < properPPR; column++)
                if (count2 < pieCount)
                {
                    pieArea.x = startX + column * pieArea.width + indent;
                    pieArea.y = startY - row * pieArea.height;
                    // Shifts the cell by a full gap; drawTotalLabel later places the title half a
                    // gap before this shifted y.
                    pieArea.y += gapHeight;
                    // pieBounds aliases pieArea, which is moved again for the next pie, so it
                    // reflects only the pie whose layoutSlices is running.
                    pieBounds = pieArea;
                    nonemptyTotal += layoutSlices(pieArea, count2++);
                }

        }

        // A zero sum means no pie had any positive value; the chart is notified once for the whole
        // grid.
        if (nonemptyTotal == 0.0D)
            chart.getMessageDispatcher().fireEvent(chart, 3979, null, null);
    }

    /**
     * One pie fills the plot: the title gap is a quarter of the height but at most 2000 units, and
     * the radius is the shorter side divided by 2.8, so an 8000×5600 plot gives radius 2000 and
     * gap 1400.
     */
    public void calcSinglePie()
    {
        pieBounds = plotArea;
        gapHeight = Math.min(2000, plotArea.height / 4);
        if (plotArea.height < plotArea.width)
            radius = (int)((double)plotArea.height / 2.7999999999999998D);
        else
            radius = (int)((double)plotArea.width / 2.7999999999999998D);
        baseRadius = radius;
        // layoutSlices reads the field pieBounds, assigned above, to find the centre.
        if (layoutSlices(plotArea, 0) == 0.0D)
            chart.getMessageDispatcher().fireEvent(chart, 3979, null, null);
    }

    public void createFrame()
    {
        frame = new Anchor(chart);
    }

    /**
     * Runs before splitLargeSlices, so only slices taken from the data get text; the split pieces
     * carry none and drawLabels skips them.
     */
    protected void createSliceLabels()
    {
        String valueString = "";
        String labelString = "";
        double value = 1.0D;
        for (int i = 0; i < sliceCount; i++)
        {
            int groupIndex = slices[i].groupIndex;
            int seriesIndex = slices[i].seriesIndex;
            if (labelSource > 0)
            {
                switch (labelMode)
                {
                case 1:
                    // labelMode 1 formats the slice value; otherwise the fraction is used, for
                    // example 0.25 for a slice holding a quarter of the pie.
                    value = slices[i].value;
                    break;

                default:
                    value = slices[i].fraction;
                    break;
                }
                if (chart.hasFormat())
                {
                    // The chart formatter is stateful: setState points it at this slice's group
                    // and series before formatting.
                    chart.getFormatter().setState(1, groupIndex, seriesIndex, -1, -3);
                    valueString = chart.getFormatter().toString(value);
                } else
                {
                    valueString = ValueFormatter.format(chart, valueFormatId, value, valueFormatString);
                }
            }
            if (labelType > 0)
            {
                // groupIndex −1 marks the combined slice of merged small values, which has no row
                // label of its own.
                if (groupIndex == -1)
                    labelString = chart.resources.getString("OTHER");
                else
                    labelString = chart.getRowLabel(groupIndex);
            }
            StringBuffer textBuffer = new StringBuffer();
            StringBuffer subTextBuffer = new StringBuffer();
            // labelSource 1 puts the value in the inner label and 2 puts it in the outer sublabel.
            // labelType chooses where the slice's name goes in the same way.
            switch (labelType)
            {
            case 0:
                if (labelSource == 1)
                    textBuffer.append(valueString);
                else
                if (labelSource == 2)
                    subTextBuffer.append(valueString);
                break;

            case 1:
                textBuffer.append(labelString);
                if (labelSource == 1)
                    textBuffer.append(" (").append(valueString).append(")");
                else
                if (labelSource == 2)
                    subTextBuffer.append(valueString);
                break;

            case 2:
                subTextBuffer.append(labelString);
                if (labelSource == 1)
                    textBuffer.append(valueString);
                else
                if (labelSource == 2)
                    subTextBuffer.append(" (").append(valueString).append(")");
                break;
            }
            slices[i].labelText = textBuffer.toString();
            slices[i].subLabelText = subTextBuffer.toString();
            // Both texts are measured here, including empty ones, and the sizes are kept on the
            // slice.
            slices[i].labelSize = measureLabel(slices[i].labelText);
            slices[i].subLabelSize = measureLabel(slices[i].subLabelText);
        }

    }

    /**
     * Measures text in device units against a 16000×16000 model-unit limit and converts the result
     * back to model units for the layout code.
     */
    protected Dimension measureLabel(String labelText)
    {
        getLabelSpace();
        Dimension maxSize = new Dimension(16000, 16000);
        maxSize = chart.getCoordinateMapper().toDeviceDimension(maxSize);
        int maxWidth = labelFormatter.getFontSize(chart.getCoordinateMapper());
        Graphics g = chart.getRenderGraphics();
        Dimension size = labelFormatter.measureText(g, labelText, maxWidth, maxSize, null);
        size = chart.getCoordinateMapper().toModelDimension(size);
        return size;
    }

    /**
     * Built from the font, rotation, justification and wrap settings of the chart's slice
     * property.
     */
    protected void initLabelFormatter()
    {
        PropertyId id = chart.getSliceProperty();
        labelFormatter = new LabelFormatter(chart.getFontCache(), chart.getFontName(id), chart.getFontStyle(id), chart.isFontSizeAbsolute(id), chart.getFontSize(id), chart.getFontSizeVC(id), chart.getTextRotation(id), chart.getTextJustHoriz(id), chart.getTextJustVert(id), false, false, chart.getTextWrap(id));
    }

    /**
     * Label font height in model units: an absolute font size is converted through the coordinate
     * mapper, a relative one is returned as the chart's virtual size.
     */
    protected int getLabelSpace()
    {
        PropertyId id = chart.getSliceProperty();
        return chart.isFontSizeAbsolute(id) ? chart.getCoordinateMapper().toModelHeight(chart.getFontSize(id)) : chart.getFontSizeVC(id);
    }

    /**
     * The type flags are matched on the chart type's name, so the ring multi-proportional type
     * sets isRing, isMultiProp and isMultiple together.
     */
    protected void copyParams()
    {
        super.copyParams();
        // Data rows become slice groups and data columns become pies.
        groupCount = rowCount;
        pieCount = columnCount;
        isRing = chartType.toString().equals("PIE_RING") || chartType.toString().equals("PIE_RINGMULT") || chartType.toString().equals("PIE_RINGMULTPROP") || chartType.toString().equals("PIE_BAR_RING");
        isMultiProp = chartType.toString().equals("PIE_MULTPROP") || chartType.toString().equals("PIE_RINGMULTPROP");
        isMultiple = isMultiProp || chartType.toString().equals("PIE_MULT") || chartType.toString().equals("PIE_RINGMULT");
        // Only a plain pie with showValues off takes it from the type id threshold; multiple pies
        // keep the previous value.
        if (!showValues && !isMultiple)
            showValues = chartType.getId() < 899;
        labelMode = chart.getLabelMode();
        labelSource = chart.getLabelSource();
        labelType = chart.getLabelType();
        projectionMode = 1;
        // Percent settings become ratios, so a depth of 50 gives 0.5.
        depthRatio = (double)chart.getDepthPercent() / 100D;
        showLabelsInRing = chart.showLabelsInRing();
        piesPerRow = chart.getPiesPerRow();
        shadeRatio = (double)chart.getShadeRatioPercent() / 100D;
        sliceStyle = chart.getSliceStyle();
        altSeries = chart.isAltSeries();
        valueFormatId = chart.getValueFormat();
        valueFormatString = chart.getValueFormatOptions();
        // Non-ring types force a zero hole whatever the chart setting, which also keeps every
        // slice's innerArc null.
        if (isRing)
            ringHoleRatio = (double)chart.getRingHolePercent() / 100D;
        else
            ringHoleRatio = 0.0D;
        leaderStyle = chart.decodeLeaderStyle(chart.getLeaderMode());
        plotArea = chart.getBounds(new PropertyId(302));
        selectedGroup = chart.getSelectedGroup();
        Preconditions.check(selectedGroup >= 0);
        // A selection past the last group is replaced by the first visible group and written back
        // to the chart so both agree.
        if (selectedGroup >= groupCount)
        {
            selectedGroup = getAxisLayout().first();
            chart.setSelectedGroup(selectedGroup);
        }
    }

    /**
     * The visible series, in drawing order: the slices of a pie (or the pies of a multiple pie).
     */
    protected AxisLayout getAxisLayout()
    {
        return new AxisLayout(chart, dataSource, true);
    }

    /**
     * Top face: from innerStart along the outer arc to innerEnd, then back along the inner arc.
     * For a plain pie both inner points are the centre, giving a wedge; for a ring the inner arc
     * is walked from its second-to-last point down to 0 because innerEnd is its last point, e.g.
     * with 4 arc points the inner indices added are 2, 1, 0.
     */
    protected Polygon getSliceTopPolygon(PieSlice slice)
    {
        Polygon tPolygon = new Polygon();
        int sliceSides = slice.outerArc.npoints;
        int i = 0;
        tPolygon.addPoint(slice.innerStart.x, slice.innerStart.y);
        for (i = 0; i < sliceSides; i++)
            tPolygon.addPoint(slice.outerArc.xpoints[i], slice.outerArc.ypoints[i]);

        // Side effect: the selected group's outer end points are stored each time its top polygon
        // is built.
        if (slice.groupIndex == selectedGroup)
        {
            selectedStart = new Point(slice.outerArc.xpoints[0], slice.outerArc.ypoints[0]);
            selectedEnd = new Point(slice.outerArc.xpoints[sliceSides - 1], slice.outerArc.ypoints[sliceSides - 1]);
        }
        tPolygon.addPoint(slice.innerEnd.x, slice.innerEnd.y);
        if (slice.innerArc != null)
        {
            for (i = sliceSides - 2; i >= 0; i--)
                tPolygon.addPoint(slice.innerArc.xpoints[i], slice.innerArc.ypoints[i]);

            return tPolygon;
        } else
        {
            return tPolygon;
        }
    }

    /**
     * Rim band: the outer arc at base level, then the same arc reversed and shifted by depthPixels
     * toward smaller y, closed back to the first point. Split pieces move their base points 100
     * units in y: +100 when the edge point has a smaller y than the centre, −100 otherwise.
     */
    protected Polygon getSliceCrustPolygon(PieSlice slice)
    {
        Polygon tPolygon = new Polygon();
        int sliceSides = slice.outerArc.npoints;
        int i = 0;
        for (i = 0; i < sliceSides; i++)
            if (slice.isSplit)
            {
                if (slice.edgePoint.y < slice.centerPoint.y)
                    tPolygon.addPoint(slice.outerArc.xpoints[i], slice.outerArc.ypoints[i] + 100);
                else
                    tPolygon.addPoint(slice.outerArc.xpoints[i], slice.outerArc.ypoints[i] - 100);
            } else
            {
                tPolygon.addPoint(slice.outerArc.xpoints[i], slice.outerArc.ypoints[i]);
            }

        for (i = sliceSides - 1; i >= 0; i--)
            tPolygon.addPoint(slice.outerArc.xpoints[i], slice.outerArc.ypoints[i] - depthPixels);

        tPolygon.addPoint(slice.outerArc.xpoints[0], slice.outerArc.ypoints[0]);
        return tPolygon;
    }

    /**
     * Wall along the start radius: outerStart, innerStart, both shifted by depthPixels, then back
     * to outerStart.
     */
    protected Polygon getSliceLeftPolygon(PieSlice slice)
    {
        Polygon tPolygon = new Polygon();
        tPolygon.addPoint(slice.outerStart.x, slice.outerStart.y);
        tPolygon.addPoint(slice.innerStart.x, slice.innerStart.y);
        tPolygon.addPoint(slice.innerStart.x, slice.innerStart.y - depthPixels);
        tPolygon.addPoint(slice.outerStart.x, slice.outerStart.y - depthPixels);
        tPolygon.addPoint(slice.outerStart.x, slice.outerStart.y);
        return tPolygon;
    }

    /**
     * Wall along the end radius; four points, with the java.awt.Polygon closing the shape
     * implicitly.
     */
    protected Polygon getSliceRightPolygon(PieSlice slice)
    {
        Polygon tPolygon = new Polygon();
        tPolygon.addPoint(slice.innerEnd.x, slice.innerEnd.y);
        tPolygon.addPoint(slice.outerEnd.x, slice.outerEnd.y);
        tPolygon.addPoint(slice.outerEnd.x, slice.outerEnd.y - depthPixels);
        tPolygon.addPoint(slice.innerEnd.x, slice.innerEnd.y - depthPixels);
        return tPolygon;
    }

    /**
     * Inner wall of a ring, built like the rim from innerArc, which must exist; drawRingFace
     * ensures this by returning when ringHoleRatio is 0 or less. The 100-unit shift for split
     * pieces has the opposite sign to the rim's.
     */
    protected Polygon getSliceRingPolygon(PieSlice slice)
    {
        Polygon tPolygon = new Polygon();
        int sliceSides = slice.innerArc.npoints;
        int i = 0;
        for (i = 0; i < sliceSides; i++)
            if (slice.isSplit)
            {
                if (slice.edgePoint.y < slice.centerPoint.y)
                    tPolygon.addPoint(slice.innerArc.xpoints[i], slice.innerArc.ypoints[i] - 100);
                else
                    tPolygon.addPoint(slice.innerArc.xpoints[i], slice.innerArc.ypoints[i] + 100);
            } else
            {
                tPolygon.addPoint(slice.innerArc.xpoints[i], slice.innerArc.ypoints[i]);
            }

        for (i = sliceSides - 1; i >= 0; i--)
            tPolygon.addPoint(slice.innerArc.xpoints[i], slice.innerArc.ypoints[i] - depthPixels);

        tPolygon.addPoint(slice.innerArc.xpoints[0], slice.innerArc.ypoints[0]);
        return tPolygon;
    }

    /**
     * Builds one slice spanning fractions start to end around (centerX, centerY), moved outward by
     * explodeOffset and scaled for the plot's aspect; start and end may exceed 1 for pieces that
     * cross fraction 0.
     */
    protected PieSlice buildSlice(int centerX, int centerY, int baseRadius, double start, double end, int explodeOffset, double startOffset, double shadeRatio, double ringRatio)
    {
        PieSlice result = new PieSlice();
        double xScale = 1.0D;
        double yScale = 1.0D;
        DataRange heightRange = new DataRange();
        Rectangle plotArea = chart.getPlotBounds(false);
        double projectionRatio = Math.abs((double)plotArea.width) / (double)plotArea.height;
        // yScale = ratio × (1 − shade); when that exceeds 1 the excess goes to xScale instead,
        // e.g. a plot 1.5 times as wide as high with shade 0.2 gives 1.2, so xScale becomes 1/1.2
        // ≈ 0.83 and yScale 1.
        yScale = projectionRatio - projectionRatio * shadeRatio;
        if (yScale > 1.0D)
        {
            xScale = 1.0D / yScale;
            yScale = 1.0D;
        }
        // Keep the start just off the octant boundaries
        if (start == 0.125D)
            start += 1E-012D;
        if (start == 0.375D)
            start -= 1E-012D;
        if (start == 0.625D)
            start -= 1E-012D;
        if (start == 0.875D)
            start -= 1E-012D;
        int explodeCenterX = centerX;
        int explodeCenterY = centerY;
        double fraction = end - start;
        double startAngle = -1.5707963267948966D;
        result.isSplit = false;
        // Fractions are reduced to 0..1 for classification: a piece from 1.1 to 1.25 gets 0.1 and
        // 0.25, and a slice crossing 0 ends up with endFraction below startFraction.
        result.startFraction = start - Math.floor(start);
        result.endFraction = end - Math.floor(end);
        result.midFraction = start + fraction / 2D;
        result.midFraction -= Math.floor(result.midFraction);
        setLabelQuadrant(result);
        result.offset = explodeOffset;
        if (explodeOffset > 0)
        {
            double midAngle;
            // Split pieces pass their parent's midAngle so all pieces move in one direction; −7
            // means use the middle of this span.
            if (startOffset == -7D)
                midAngle = startAngle + (start + fraction / 2D) * 6.2831853071795862D;
            else
                midAngle = startOffset;
            result.midAngle = midAngle;
            // The offset uses the same aspect scales as the arc and is subtracted in y like every
            // arc point, so the slice moves outward along its middle.
            explodeCenterX += (int)(Math.cos(midAngle) * xScale * (double)explodeOffset);
            explodeCenterY -= (int)(Math.sin(midAngle) * yScale * (double)explodeOffset);
        }
        result.outerArc = new Polygon();
        if (ringRatio > 0.0D)
            result.innerArc = new Polygon();
        else
            result.innerArc = null;
        // heightRange collects every y of the centre, knee and arc points; its extremes become
        // maxY and minY for sortSlices.
        result.centerPoint = new Point(explodeCenterX, explodeCenterY);
        heightRange.include(explodeCenterY);
        // The edge point and knee are placed at the middle fraction's angle, passed in the
        // startAngle parameter.
        setLeaderPoints(result, heightRange, explodeCenterX, explodeCenterY, baseRadius, startAngle + result.midFraction * 6.2831853071795862D, ringRatio, xScale, yScale);
        buildArc(result, heightRange, explodeCenterX, explodeCenterY, startAngle, start, end, baseRadius, ringRatio, xScale, yScale);
        result.maxY = heightRange.getRawMax();
        result.minY = heightRange.getRawMin();
        return result;
    }

    /**
     * Samples the arc with about one point per 1/zoom of device length: the fraction step is
     * (1/zoom) / arc length × span. Example: a quarter turn whose arc is 157 long at zoom 1 steps
     * by 0.25/157 ≈ 0.0016, about 157 points. The inner arc is sampled at the same angles, so both
     * arcs have the same point count.
     */
    protected void buildArc(PieSlice slice, DataRange heightRange, int centerX, int centerY, double startAngle, double st, double end, double radius, 
            double ringRatio, double xScale, double yScale)
    {
        double fraction = end - st;
            double arcLngth = getNumPixelsInArc(centerX, centerY, xScale, yScale, startAngle, st, end, radius);
            double delta = (1.0D / chart.getZoomFactor()) / arcLngth * fraction;
    
            double r;
            for (r = st; r < end; r += delta)
            {
                double theta = startAngle + r * 6.2831853071795862D;
                int x = centerX + (int)Math.rint(Math.cos(theta) * xScale * radius);
                int y = centerY - (int)(Math.sin(theta) * yScale * radius);
                slice.outerArc.addPoint(x, y);
                heightRange.include(y);
                if (ringRatio > 0.0D)
                {
                    x = centerX + (int)Math.rint(Math.cos(theta) * xScale * (radius * ringRatio));
                    y = centerY - (int)(Math.sin(theta) * yScale * (radius * ringRatio));
                    slice.innerArc.addPoint(x, y);
                    heightRange.include(y);
                }
            }
    
            // The loop stops before end, so the exact end angle is added here; a zero arc length
            // makes the step infinite and leaves just the start and end points.
            double theta = startAngle + end * 6.2831853071795862D;
            int x = centerX + (int)(Math.cos(theta) * xScale * radius);
            int y = centerY - (int)(Math.sin(theta) * yScale * radius);
            slice.outerArc.addPoint(x, y);
            heightRange.include(y);
            if (ringRatio > 0.0D)
            {
                x = centerX + (int)(Math.cos(theta) * xScale * (radius * ringRatio));
                y = centerY - (int)(Math.sin(theta) * yScale * (radius * ringRatio));
                slice.innerArc.addPoint(x, y);
                heightRange.include(y);
            }
        
            // pointCount indexes the last point of both arcs, valid because they were filled in
            // step.
            int pointCount = slice.outerArc.npoints - 1;
            slice.outerStart = new Point(slice.outerArc.xpoints[0], slice.outerArc.ypoints[0]);
            slice.outerEnd = new Point(slice.outerArc.xpoints[pointCount], slice.outerArc.ypoints[pointCount]);
            if (ringRatio > 0.0D)
            {
                slice.innerStart = new Point(slice.innerArc.xpoints[0], slice.innerArc.ypoints[0]);
                slice.innerEnd = new Point(slice.innerArc.xpoints[pointCount], slice.innerArc.ypoints[pointCount]);
            } else
            {
                // Without a hole both inner points are the moved centre, so the side walls run to
                // the centre.
                slice.innerStart = new Point(centerX, centerY);
                slice.innerEnd = new Point(centerX, centerY);
            }
    }

    /**
     * Approximates the arc length as the span in radians times the distance from the centre to the
     * start point, both points first passed through the coordinate mapper's roundModelX and
     * roundModelY. Example: a quarter turn (π/2) at a distance of 100 gives about 157.
     */
    public double getNumPixelsInArc(int centerX, int centerY, double xScale, double yScale, double startAngle, double st, double end, double radius)
    {
        int i;
        int j;
        int k;
        int l;

        double theta = startAngle + st * 6.2831853071795862D;
        i = centerX + (int)Math.rint(Math.cos(theta) * xScale * radius);
        j = centerY - (int)(Math.sin(theta) * yScale * radius);


        // startAngle cancels out, leaving (end − st) × 2π.
        double delta = (startAngle + end * 6.2831853071795862D) - (startAngle + st * 6.2831853071795862D);

        k = chart.getCoordinateMapper().roundModelX(centerX);
        l = chart.getCoordinateMapper().roundModelY(centerY);
        int x2 = chart.getCoordinateMapper().roundModelX(i);
        int y2 = chart.getCoordinateMapper().roundModelY(j);
        
        double distance = Math.sqrt(Math.pow(x2 - k, 2D) + Math.pow(y2 - l, 2D));
    
        return delta * distance;
    }

    /**
     * Sets edgePoint, where the first leader starts and toward which inner labels are placed, and
     * labelKnee, where the leader bends; both lie along the angle passed in.
     */
    protected void setLeaderPoints(PieSlice slice, DataRange heightRange, int centerX, int centerY, double baseRadius, double startAngle, double ringRatio, 
            double xScale, double yScale)
    {
        if (projectionMode == 1)
        {
            // copyParams sets projectionMode to 1, so edgePoint lies on the outer rim.
            int x = centerX + (int)Math.rint(Math.cos(startAngle) * xScale * baseRadius);
            int y = centerY - (int)(Math.sin(startAngle) * yScale * baseRadius);
            slice.edgePoint = new Point(x, y);
        } else
        {
            double endRadius = baseRadius * (ringRatio + (1.0D - ringRatio) / 1.5D);
            int x = centerX + (int)(Math.cos(startAngle) * xScale * endRadius);
            int y = centerY - (int)(Math.sin(startAngle) * yScale * endRadius);
            slice.edgePoint = new Point(x, y);
            heightRange.include(y);
        }
        // distance is 0 for middles within 0.25 of fraction 0 and peaks at 0.25 for a middle of
        // 0.5. Example: middle 0.5, depthRatio 0.5, shadeRatio 0.2 give 1.2 + 0.25 × 4 × (0.15 +
        // 0.1) = 1.45 radii; a middle of 0.1 gives 1.2.
        double distance = 0.25D - Math.abs(0.5D - slice.midFraction);
        if (distance < 0.0D)
            distance = 0.0D;
        double labelRadius = baseRadius * (1.2D + distance * 4D * (0.29999999999999999D * depthRatio + 0.5D * shadeRatio));
        int x = centerX + (int)(Math.cos(startAngle) * xScale * labelRadius);
        int y = centerY - (int)(Math.sin(startAngle) * yScale * labelRadius);
        slice.labelKnee = new Point(x, y);
        heightRange.include(y);
    }

    /**
     * Classifies a slice by its ends relative to fractions 0.25 and 0.75: 10 when both ends are
     * ≥0.75 or ≤0.25, 20 when both lie in 0.25..0.75 (21 if it starts at exactly 0.25 or ends at
     * exactly 0.75), otherwise 1 or 2 by the start's half. 3 marks a slice that wraps past 0 from
     * before 0.75 or spans over half a turn; 1, 2 and 3 are what splitLargeSlices cuts. Example:
     * 0.1 to 0.4 gives 1; 0.7 to 0.1 gives 3.
     */
    protected void setLabelQuadrant(PieSlice slice)
    {
        if ((slice.startFraction >= 0.75D || slice.startFraction <= 0.25D) && (slice.endFraction >= 0.75D || slice.endFraction <= 0.25D))
            slice.quadrant = 10;
        else
        if (slice.startFraction >= 0.25D && slice.startFraction <= 0.75D && slice.endFraction >= 0.25D && slice.endFraction <= 0.75D)
        {
            slice.quadrant = 20;
            if (slice.startFraction == 0.25D || slice.endFraction == 0.75D)
                slice.quadrant = 21;
        } else
        if (slice.startFraction < 0.5D)
            slice.quadrant = 1;
        else
            slice.quadrant = 2;
        if (slice.endFraction < slice.startFraction && slice.startFraction < 0.75D)
            slice.quadrant = 3;
        if (slice.endFraction > slice.startFraction && slice.endFraction - slice.startFraction > 0.5D)
            slice.quadrant = 3;
        // Remaining slices that straddle 0.5 become 22; 0.3 to 0.6 first gets 20 and ends as 22.
        if (slice.quadrant != 1 && slice.quadrant != 2 && slice.quadrant != 3 && slice.startFraction < 0.5D && slice.endFraction >= 0.5D)
            slice.quadrant = 22;
        // side is 1 for middles in (0, 0.5]; addLabel places side 0 labels with
        // layoutLeftSideLabel and side 1 with layoutRightSideLabel.
        if (slice.midFraction > 0.0D && slice.midFraction <= 0.5D)
            slice.side = 1;
        else
            slice.side = 0;
    }

    /**
     * Lays out and emits one pie. groupIndex is the pie's ordinal, mapped through the series
     * cursor to a data column; the centre comes from the field pieBounds, which both callers point
     * at this pie's rectangle first. Returns the pie's total so callers can detect an empty chart;
     * a total of 0 or less emits nothing.
     */
    protected double layoutSlices(Rectangle pieBounds, int groupIndex)
    {
        ColumnCursor seriesCursor = new ColumnCursor(chart, dataSource, true);
        ColumnCursor groupCursor = new ColumnCursor(chart, dataSource, false);
        int seriesSlot = seriesCursor.positionOf(groupIndex);
        centerX = this.pieBounds.x + this.pieBounds.width / 2;
        centerY = this.pieBounds.y + this.pieBounds.height / 2;
        // With isSingleRing true on a sum-based chart the centre moves to 45% of the width, e.g. x
        // + 450 in a 1000-wide area.
        if (chartType.isSumBased() && isSingleRing())
            centerX = this.pieBounds.x + (this.pieBounds.width * 9) / 20;
        // The height is divided by 10 in integers before scaling: 4000 high with depth 0.5 gives
        // 200.
        depthPixels = (int)(depthRatio * (double)(this.pieBounds.height / 10));
        // A new array for every pie; buildSlices and splitLargeSlices both append into it.
        slices = new PieSlice[groupCount + 5];
        // A sum-based chart draws one pie of all positive values, so its total is also the
        // highest.
        if (chartType.isSumBased())
            highestGroupTotal = groupTotal = getSumTotal();
        else
            groupTotal = getGroupTotal(seriesSlot);
        if (groupTotal > 0.0D)
        {
            if (isMultiProp && highestGroupTotal > 0.0D)
            {
                // The radius is proportional to the pie's total: baseRadius 1000, total 60 and
                // highest 80 give 750.
                double groupRatio = groupTotal / highestGroupTotal;
                radius = (int)((double)baseRadius * groupRatio);
            }
            buildSlices(seriesSlot);
            if (labelType > 0 || labelSource > 0)
                createSliceLabels();
            // Labels are built before splitting so pieces carry no text, and sorting follows
            // splitting so pieces are ordered together with the rest.
            splitLargeSlices();
            sortSlices();
            // Walls are added in passes by quadrant (10, then 21, 20, 22), and the top faces after
            // all of them; with no depth only the top faces are added.
            if (depthPixels == 0)
                drawTopFaces();
            else
            {
                drawCrustFaces();
                drawRightFaces();
                drawLeftFaces();
                drawRingFaces();
                drawTopFaces();
            }
            drawLabels();
            
            int seriesTotalSlot;
            // With altSeries the title's column comes from the group cursor.
            if(altSeries)
                seriesTotalSlot = groupCursor.positionOf(groupIndex);
            else
                seriesTotalSlot = seriesSlot;
            
            if (showLabelsInRing && isRing)
                drawGroupTotalLabel(seriesTotalSlot);
            if (chart.isVisible(new PropertyId(ChartElementIds.PieLabelId)))
                drawTotalLabel(seriesTotalSlot);
        }
        return groupTotal;
    }

    
    /**
     * Walks every visible group and keeps the formatted value of the matching one; the result is
     * empty unless that value is positive and the chart has a formatter.
     */
    public String getFormattedValueString(int groupIndex, int seriesIndex)
    {
        AxisLayout groupLayout = getAxisLayout();
        String totalString = "";
        while (groupLayout.hasNext()) 
        {
            int masterGroupIndex = groupLayout.next();
            double value = getDataValueAt(masterGroupIndex, seriesIndex).value;
            if (masterGroupIndex == groupIndex && value > 0.0D && chart.hasFormat())
            {
                chart.getFormatter().setState(1, masterGroupIndex, seriesIndex, -1, -3);
                totalString = chart.getFormatter().toString(value);
            }
        }
        return totalString;
    }
    
    /**
     * Formats the positive total of one column with the chart formatter; empty when the total is 0
     * or there is no formatter.
     */
    public String getFormattedTotalString(int seriesIndex)
    {
        getAxisLayout();
        String totalString = "";
        double totalValue = getGroupTotal(seriesIndex);
        if (totalValue > 0.0D && chart.hasFormat())
        {
            chart.getFormatter().setState(1, 0, seriesIndex, -1, -3);
            totalString = chart.getFormatter().toString(totalValue);
        }
        return totalString;
    }

    
    /**
     * Creates one slice per visible group with a positive value, laid end to end from the start
     * angle; the parameter is the pie's data column and is stored as each slice's seriesIndex.
     * Sum-based charts use each row's total over all series instead of one cell.
     */
    protected void buildSlices(int groupIndex)
    {
        double holeValue = 0.0D;
        boolean negativeValueFound = false;
        boolean isExploding = chart.isExploding();
        int blankCount = 0;
        int zeroCount = 0;
        double dMinSlicePercent = (double)chart.getMinSlicePercent() / 100D;
        // getStartAngle returns a fraction of a turn, so 90 degrees becomes 0.25.
        double currentAngle = getStartAngle();
        sliceCount = 0;
        double sliceTotal = 0.0D;
        double sliceFraction = 0.0D;
        AxisLayout groupLayout = getAxisLayout();
        while (groupLayout.hasNext()) 
        {
            int masterGroupIndex = groupLayout.next();
            Preconditions.check(masterGroupIndex >= 0 && masterGroupIndex < groupCount);
           
            if (chartType.isSumBased())
                sliceTotal = getSeriesTotal(masterGroupIndex);
            else
                sliceTotal = getDataValueAt(masterGroupIndex, groupIndex).value;

            if (sliceTotal > 0.0D)
            {
                double percentExpl = 0.0D;
                // Explode distance is a percentage of the radius and is read only when showValues
                // is on.
                if (showValues)
                    percentExpl = chart.getExplodePercent(masterGroupIndex, groupIndex) / 100D;
                int sliceOffset = (int)(percentExpl * (double)radius);
                // Example: values 50, 30, 15, 5, total 100, a 10% minimum and exploding on, start
                // 0.25: the 5 is merged and the slices span 0.25–0.75, 0.75–1.05, 1.05–1.2, then
                // the merged one 1.2–1.25.
                sliceFraction = sliceTotal / groupTotal;
                // Slices below the minimum percentage are merged into one "other" slice
                if(isExploding && sliceFraction < dMinSlicePercent)
                {
                    // A merged value only adds to holeValue and sets its cell's exploded flag; no
                    // slice is built for it.
                    holeValue += sliceFraction;
                    setExploded(masterGroupIndex, groupIndex, true);
                } else
                {
                    
                    double endAngle = currentAngle + sliceFraction;
                    slices[sliceCount] = buildSlice(centerX, centerY, radius, currentAngle, endAngle, sliceOffset, -7D, shadeRatio, ringHoleRatio);
                    slices[sliceCount].groupIndex = masterGroupIndex;
                    slices[sliceCount].index = sliceCount;
                    slices[sliceCount].seriesIndex = groupIndex;
                    slices[sliceCount].fraction = sliceFraction;
                    slices[sliceCount].value = sliceTotal;
                    // A blank group or slice is still built and keeps its angle, so its gap stays,
                    // but the draw passes skip hidden slices.
                    if(showValues)
                        slices[sliceCount].hidden = chart.isGroupBlank(masterGroupIndex) || chart.isSliceBlank(masterGroupIndex, groupIndex);
                    else
                        slices[sliceCount].hidden = false;
                    currentAngle = endAngle;
                    sliceCount++;
                    // setHidden(true) is recorded for each slice that was built; zero and negative
                    // cells record false.
                    if(isExploding)
                        setHidden(masterGroupIndex, groupIndex, true);
                }
            } else
            if(sliceTotal == 0x0)
            {
                zeroCount++;
                if(isExploding)
                    setHidden(masterGroupIndex, groupIndex, false);
            } else
            {
                if(isExploding)
                    setHidden(masterGroupIndex, groupIndex, false);
                // Negative values get no slice and are reported only once per pie.
                if(!negativeValueFound)
                {
                    chart.getMessageDispatcher().fireEvent(chart, 3978, null, null);
                    negativeValueFound = true;
                }
            }
        }
        // The merged slice gets groupIndex −1, its value is rebuilt as holeValue × groupTotal, and
        // its explode distance is a percentage of a fixed 1500 units rather than of the radius.
        if(holeValue > 0.0D)
        {
            int index = -1;
            sliceTotal = holeValue * groupTotal;
            double percentExpl = 0.0D;
            if (showValues)
                percentExpl = chart.getExplodePercent(index, groupIndex) / 100D;
            int sliceOffset = (int)(percentExpl * 1500D);
            sliceFraction = holeValue;
            double endAngle = currentAngle + sliceFraction;
            slices[sliceCount] = buildSlice(centerX, centerY, radius, currentAngle, endAngle, sliceOffset, -7D, shadeRatio, ringHoleRatio);
            slices[sliceCount].groupIndex = index;
            slices[sliceCount].index = sliceCount;
            slices[sliceCount].seriesIndex = groupIndex;
            slices[sliceCount].fraction = sliceFraction;
            slices[sliceCount].value = sliceTotal;
            if(showValues)
                slices[sliceCount].hidden = chart.isGroupBlank(index) || chart.isSliceBlank(index, groupIndex);
            else
                slices[sliceCount].hidden = false;
            currentAngle = endAngle;
            sliceCount++;
        }
    }

    /**
     * Cuts each slice classified 1, 2 or 3 at the boundaries 0.25, 0.75, 1.25 and 1.75 it crosses
     * and appends the pieces. The original is set to quadrant 4, so only its top face is added
     * while the pieces, skipped by drawTopFaces, supply the walls. Example: 0.6 to 0.1 becomes 0.6
     * to 1.1, cut into 0.6–0.75 and 0.75–1.1.
     */
    protected void splitLargeSlices()
    {
        // sliceCount grows as pieces are appended, so the loop also visits them; each lies within
        // one band between boundaries, so it is classified 10, 20, 21 or 22 and is not cut again.
        for (int i = 0; i < sliceCount; i++)
        {
            double start = slices[i].startFraction;
            double end = slices[i].endFraction;
            double split = start;
            double nextSplit = 2.25D;
            // A wrap past 0 is unwrapped by adding a full turn.
            if (end < start)
                end++;
            if (slices[i].quadrant == 1 || slices[i].quadrant == 2 || slices[i].quadrant == 3)
            {
                // Cut the slice at each quarter boundary it crosses
                while (split < end) 
                {
                    // Picks the smallest of 0.25, 0.75, 1.25 and 1.75 above split, then caps it at
                    // end.
                    if(split < 1.75D)
                        nextSplit = 1.75D;
                    if(split < 1.25D)
                        nextSplit = 1.25D;
                    if(split < 0.75D)
                        nextSplit = 0.75D;
                    if(split < 0.25D)
                        nextSplit = 0.25D;
                    if(nextSplit > end)
                        nextSplit = end;
                    // A piece shorter than 1e-5 of a turn is not built and ends the loop.
                    if(!(Math.abs(nextSplit - split) < 1.0000000000000001E-005D)) 
                    {
                        // Pieces share the parent's offset, midAngle, data and hidden state, so
                        // they move with it when exploded.
                        slices[sliceCount] = buildSlice(centerX, centerY, radius, split, nextSplit, slices[i].offset, slices[i].midAngle, shadeRatio, ringHoleRatio);
                        slices[sliceCount].index = sliceCount;
                        slices[sliceCount].groupIndex = slices[i].groupIndex;
                        slices[sliceCount].seriesIndex = slices[i].seriesIndex;
                        slices[sliceCount].fraction = slices[i].fraction;
                        slices[sliceCount].value = slices[i].value;
                        slices[sliceCount].hidden = slices[i].hidden;
                        slices[sliceCount].isSplit = true;
                        sliceCount++;
                        split = nextSplit;
                    } else
                    {
                        split = end;
                    }
                }
                slices[i].quadrant = 4;
            }
        }

    }

    /**
     * Pairwise exchange: slice j moves ahead of slice i when its maxY is greater (if j's edge
     * point has a greater y than the centre) or when its minY is greater (otherwise). Slices
     * reaching larger y thus tend to come first and are added earlier in each face pass.
     */
    protected void sortSlices()
    {
        int first = 0;
        int last = (first + sliceCount) - 1;
        for (int i = first; i < last; i++)
        {
            for (int j = i + 1; j <= last; j++)
            {
                boolean doSwap = false;
                if (slices[j].edgePoint.y > centerY)
                    doSwap = slices[i].maxY < slices[j].maxY;
                else
                    doSwap = slices[i].minY < slices[j].minY;
                if (doSwap)
                {
                    PieSlice temp = slices[i];
                    slices[i] = slices[j];
                    slices[j] = temp;
                }
            }

        }

    }

    /**
     * Split pieces are skipped because the unsplit original already covers their area.
     */
    protected void drawTopFaces()
    {
        for(int i = 0; i < sliceCount; i++)
            if(!slices[i].hidden && !slices[i].isSplit)
                drawTopFace(slices[i]);

    }

    /**
     * Quadrant 10 slices add the rim first, then the two side walls in an order chosen by side,
     * then the inner ring wall.
     */
    protected void drawCrustFaces()
    {
        for(int i = 0; i < sliceCount; i++)
            if(!slices[i].hidden && slices[i].quadrant == 10)
            {
                drawCrustFace(slices[i]);
                // Side walls are added only when showValues is on, in this and the other wall
                // passes.
                if(showValues)
                {
                    if(slices[i].side == 1)
                    {
                        drawLeftFace(slices[i]);
                        drawRightFace(slices[i]);
                    } else
                    {
                        drawRightFace(slices[i]);
                        drawLeftFace(slices[i]);
                    }
                }
                drawRingFace(slices[i]);
            }

    }

    /**
     * Quadrant 21 uses the reverse order: inner ring wall, side walls, rim.
     */
    protected void drawRightFaces()
    {
        for(int i = 0; i < sliceCount; i++)
            if(!slices[i].hidden && slices[i].quadrant == 21)
            {
                drawRingFace(slices[i]);
                if(showValues)
                {
                    if(slices[i].side == 1)
                    {
                        drawLeftFace(slices[i]);
                        drawRightFace(slices[i]);
                    } else
                    {
                        drawRightFace(slices[i]);
                        drawLeftFace(slices[i]);
                    }
                }
                drawCrustFace(slices[i]);
            }

    }

    /**
     * Quadrant 20 uses the same order as quadrant 21.
     */
    protected void drawLeftFaces()
    {
        for(int i = 0; i < sliceCount; i++)
            if(!slices[i].hidden && slices[i].quadrant == 20)
            {
                drawRingFace(slices[i]);
                if(showValues)
                {
                    if(slices[i].side == 1)
                    {
                        drawLeftFace(slices[i]);
                        drawRightFace(slices[i]);
                    } else
                    {
                        drawRightFace(slices[i]);
                        drawLeftFace(slices[i]);
                    }
                }
                drawCrustFace(slices[i]);
            }

    }

    /**
     * Quadrant 22 adds the start wall before the end wall regardless of side.
     */
    protected void drawRingFaces()
    {
        for(int i = 0; i < sliceCount; i++)
            if(!slices[i].hidden && slices[i].quadrant == 22)
            {
                drawRingFace(slices[i]);
                if(showValues)
                {
                    drawLeftFace(slices[i]);
                    drawRightFace(slices[i]);
                }
                drawCrustFace(slices[i]);
            }

    }

    /**
     * Outer labels get a second pass that realigns their leaders once every label shape exists.
     */
    protected void drawLabels()
    {
        for(int i = 0; i < sliceCount; i++)
            if(!slices[i].hidden && !slices[i].isSplit && (labelType > 0 || labelSource > 0))
                addLabel(slices[i]);

        if(labelType == 2 || labelSource == 2)
            positionLabels();
    }

    /**
     * For each visible unsplit slice, reconnects the two leaders to the outer label's computed
     * bounds. The first leader becomes a horizontal run at the label's mid-height ending 300 units
     * outside the label edge facing the pie. The second leader's end moves to 150 units from that
     * edge when it is closer than 300, and never past its own start x.
     */
    protected void positionLabels()
    {
        Rectangle aboveRect = null;
        Rectangle belowRect = null;
        for(int i = 0; i < sliceCount; i++)
            if(!slices[i].hidden && !slices[i].isSplit)
            {
                Rectangle oldBounds = slices[i].getLabelShape().computeBounds();
                Rectangle newBounds = oldBounds;
                slices[i].getLabelShape().setBounds(newBounds);
                ArrowLine firstLeader = slices[i].getFirstLeader();
                ArrowLine secondLeader = slices[i].getSecondLeader();
                Point firstPivot = firstLeader.getEnd();
                // The points read from the leaders are adjusted here and set back on them through
                // setStart and setEnd.
                firstPivot.y = newBounds.y + newBounds.height / 2;
                if(slices[i].side == 0)
                    firstPivot.x = newBounds.x + newBounds.width + 300;
                else
                    firstPivot.x = newBounds.x - 300;
                Point secondPivot = firstLeader.getStart();
                secondPivot.y = firstPivot.y;
                Point secondLabel = secondLeader.getEnd();
                Point firstLabel = secondLeader.getStart();
                secondPivot.x = secondLabel.x;
                firstLeader.setStart(secondPivot);
                firstLeader.setEnd(firstPivot);
                if(slices[i].side == 0)
                {
                    if(secondPivot.x < secondLabel.x)
                        secondLabel.x = secondPivot.x;
                    else
                        secondPivot.x = secondLabel.x;
                    secondLabel.y = secondPivot.y;
                    // The first leader is added to displayList only when its start x is below the
                    // pivot's (side 0) or above it (side 1).
                    if(secondPivot.x < firstPivot.x)
                        displayList.addItem(firstLeader);
                    if(secondLabel.x < newBounds.x + newBounds.width + 300)
                        secondLabel.x = newBounds.x + newBounds.width + 150;
                    if(secondLabel.x > firstLabel.x)
                        secondLabel.x = firstLabel.x;
                } else
                {
                    if(secondPivot.x > secondLabel.x)
                        secondLabel.x = secondPivot.x;
                    else
                        secondPivot.x = secondLabel.x;
                    secondLabel.y = secondPivot.y;
                    if(secondPivot.x > firstPivot.x)
                        displayList.addItem(firstLeader);
                    if(secondLabel.x > newBounds.x - 300)
                        secondLabel.x = newBounds.x - 150;
                    if(secondLabel.x < firstLabel.x)
                        secondLabel.x = firstLabel.x;
                }
                secondLeader.setStart(firstLabel);
                secondLeader.setEnd(secondLabel);
                firstLeader.setStart(secondPivot);
            }

    }

    /**
     * Returns the next visible, unsplit slice after index on the same side, or null when none
     * follows.
     */
    PieSlice findNextSameSide(int index)
    {
        PieSlice ps = null;
        int side = slices[index].side;
        for(int i = index + 1; i < sliceCount; i++)
            if(!slices[i].hidden && !slices[i].isSplit && slices[i].side == side)
            {
                ps = slices[i];
                break;
            }

        return ps;
    }

    /**
     * Builds up to two labels per slice: an outer sublabel with leaders when either selector is 2,
     * and an inner label when either is 1, so mixed selectors produce both.
     */
    protected void addLabel(PieSlice slice)
    {
        Rectangle labelRect = null;
        if(labelType == 0 & labelSource == 0)
            return;
        if(labelType == 2 | labelSource == 2)
        {
            Rectangle oldRect = null;
            Rectangle newRect = null;
            FillStyle fs = new FillStyle(chart, new PropertyId(294));
            if(slice.side == 0)
                oldRect = layoutLeftSideLabel(slice, fs);
            else
                oldRect = layoutRightSideLabel(slice, fs);
            newRect = oldRect;
            addLabelShape(slice, newRect, slice.subLabelText, 2, 295, 388);
        }
        if(labelType == 1 | labelSource == 1)
        {
            int stringWidth = slice.textWidth();
            int stringHeight = slice.textHeight();
            // The inner label is centred two thirds of the way from the slice centre to its edge
            // point; centre x 0, edge x 300 and width 100 give left x = 200 − 50 = 150.
            labelRect = new Rectangle((int)((double)slice.centerPoint.x + (double)(slice.edgePoint.x - slice.centerPoint.x) / 1.5D - (double)(stringWidth / 2)), (int)((double)slice.centerPoint.y + (double)(slice.edgePoint.y - slice.centerPoint.y) / 1.5D - (double)(stringHeight / 2)), stringWidth, stringHeight);
            addLabelShape(slice, labelRect, slice.labelText, 1, 295, 388);
        }
    }

    /**
     * Creates the background box and text element for one label and stores them on the slice as
     * its inner (kind 1) or outer (kind 2) label. Sum-based ids carry the group and put the series
     * in the item; other charts pass both as indices.
     */
    private void addLabelShape(PieSlice slice, Rectangle labelRect, String labelText, int labelKind, int labelAreaKind, int labelFillKind)
    {
        PropertyId labelAreaId;
        if (chartType.isSumBased())
        {
            labelAreaId = new PropertyId(labelAreaKind, slice.groupIndex);
            labelAreaId.setItem(slice.seriesIndex);
        } else
        {
            labelAreaId = new PropertyId(labelAreaKind, slice.groupIndex, slice.seriesIndex);
        }
        FillStyle labelAreaFillStyle = new FillStyle(chart, labelAreaId);
        labelAreaFillStyle.setFilled(true);
        labelAreaFillStyle.setOutlined(true);
        PropertyId labelFillId;
        if (chartType.isSumBased())
        {
            labelFillId = new PropertyId(labelFillKind, slice.groupIndex);
            labelFillId.setItem(slice.seriesIndex);
        } else
        {
            labelFillId = new PropertyId(labelFillKind, slice.groupIndex, slice.seriesIndex);
        }
        // The box uses the fill id with the area style forced filled and outlined; the text uses
        // the area id with a fresh style from the same id.
        BoundedDrawObject labelArea = new BoundedDrawObject(displayList, labelFillId, labelRect.x, labelRect.y, labelRect.width, labelRect.height, labelAreaFillStyle, false, false);
        FillStyle labelFillStyle = new FillStyle(chart, labelAreaId);
        LabelElement labelShape = new LabelElement(displayList, labelAreaId, labelText, labelRect, labelFormatter, labelFillStyle, false);
        if (labelKind == 1)
        {
            slice.labelShape = labelShape;
            slice.labelBox = labelArea;
        } else
        if (labelKind == 2)
        {
            slice.subLabelShape = labelShape;
            slice.subLabelBox = labelArea;
        }
    }

    /**
     * Places a side 0 label at pieBounds.x + 300, centred vertically on the knee, and builds
     * leaders from edge to knee (item 100) and from knee to 100 units past the label's right edge
     * (item 200). Example: pieBounds.x 0 and width 1000 give a label over 300–1300 and a leader
     * ending at 1400.
     */
    protected Rectangle layoutLeftSideLabel(PieSlice slice, FillStyle leaderFill)
    {
        Point points[] = new Point[4];
        PropertyId labelId;
        if (chartType.isSumBased())
        {
            labelId = new PropertyId(294, slice.groupIndex);
            labelId.setItem(slice.seriesIndex);
        } else
        {
            labelId = new PropertyId(294, slice.groupIndex, slice.seriesIndex);
        }
        int stringWidth = slice.subTextWidth();
        int stringHeight = slice.subTextHeight();
        Rectangle bounds = new Rectangle(pieBounds.x + 300, slice.labelKnee.y - stringHeight / 2, stringWidth, stringHeight);
        points[0] = new Point(slice.edgePoint.x, slice.edgePoint.y);
        points[1] = new Point(slice.labelKnee.x, slice.labelKnee.y);
        points[2] = new Point(pieBounds.x + (stringWidth + 400), slice.labelKnee.y);
        PropertyId firstLeaderId = new PropertyId(labelId);
        firstLeaderId.setItem(100);
        slice.setFirstLeader(new ArrowLine(displayList, firstLeaderId, points[0].x, points[0].y, points[1].x, points[1].y, leaderFill, null, leaderStyle));
        PropertyId secondLeaderId = new PropertyId(labelId);
        secondLeaderId.setItem(200);
        slice.setSecondLeader(new ArrowLine(displayList, secondLeaderId, points[1].x, points[1].y, points[2].x, points[2].y, leaderFill, null, leaderStyle));
        return bounds;
    }

    /**
     * Mirror of the left layout: the label's right edge sits 300 units in from the right of
     * pieBounds minus getBarThickness, and the second leader ends 300 units before the label's
     * left edge. Example: right edge 10000, width 1000, thickness 0 give a label over 8700–9700
     * and a leader ending at 8400.
     */
    protected Rectangle layoutRightSideLabel(PieSlice slice, FillStyle leaderFill)
    {
        Point points[] = new Point[4];
        int barThickness = getBarThickness();
        PropertyId labelId;
        if (chartType.isSumBased())
        {
            labelId = new PropertyId(294, slice.groupIndex);
            labelId.setItem(slice.seriesIndex);
        } else
        {
            labelId = new PropertyId(294, slice.groupIndex, slice.seriesIndex);
        }
        int stringWidth = slice.subTextWidth();
        int stringHeight = slice.subTextHeight();
        Rectangle bounds = new Rectangle((pieBounds.x + pieBounds.width) - barThickness - (300 + stringWidth), slice.labelKnee.y - stringHeight / 2, stringWidth, stringHeight);
        points[0] = new Point(slice.edgePoint.x, slice.edgePoint.y);
        points[1] = new Point(slice.labelKnee.x, slice.labelKnee.y);
        points[2] = new Point((pieBounds.x + pieBounds.width) - barThickness - (stringWidth + 600), slice.labelKnee.y);
        PropertyId firstLeaderId = new PropertyId(labelId);
        firstLeaderId.setItem(100);
        slice.setFirstLeader(new ArrowLine(displayList, firstLeaderId, points[0].x, points[0].y, points[1].x, points[1].y, leaderFill, null, leaderStyle));
        PropertyId secondLeaderId = new PropertyId(labelId);
        secondLeaderId.setItem(200);
        slice.setSecondLeader(new ArrowLine(displayList, secondLeaderId, points[1].x, points[1].y, points[2].x, points[2].y, leaderFill, null, leaderStyle));
        return bounds;
    }

    /**
     * Adds the rim wall with shade 0.6. Wall ids start from getLabelOffset(299), and the item is
     * replaced by 4000 plus the slice index, so every piece gets a distinct id.
     */
    protected void drawCrustFace(PieSlice slice)
    {
        int styleBase = getLabelOffset(299);
        int groupIndex = slice.groupIndex;
        PropertyId id;
        if (chartType.isSumBased())
        {
            id = new PropertyId(styleBase, groupIndex);
            id.setItem(slice.seriesIndex);
        } else
        {
            id = new PropertyId(styleBase, groupIndex, slice.seriesIndex);
        }
        ShapeRenderer fillRenderer = getElement(groupIndex, slice.seriesIndex);
        Polygon sidePolygon = getSliceCrustPolygon(slice);
        id.setItem(4000 + slice.index);
        double shadeRatio = 0.59999999999999998D;
        if (sidePolygon != null)
            new PolygonRenderer(displayList, id, sidePolygon, fillRenderer, shadeRatio, false);
    }

    /**
     * Start-radius wall with shade 0.8 and item 2000 plus the slice index.
     */
    protected void drawLeftFace(PieSlice slice)
    {
        double shadeRatio = 0.80000000000000004D;
        int styleBase = getLabelOffset(299);
        int groupIndex = slice.groupIndex;
        PropertyId id;
        if (chartType.isSumBased())
        {
            id = new PropertyId(styleBase, groupIndex);
            id.setItem(slice.seriesIndex);
        } else
        {
            id = new PropertyId(styleBase, groupIndex, slice.seriesIndex);
        }
        ShapeRenderer fillRenderer = getElement(groupIndex, slice.seriesIndex);
        Polygon sidePolygon = getSliceLeftPolygon(slice);
        id.setItem(2000 + slice.index);
        if (sidePolygon != null)
            new PolygonRenderer(displayList, id, sidePolygon, fillRenderer, shadeRatio, false);
    }

    /**
     * End-radius wall with shade 0.4 and item 3000 plus the slice index.
     */
    protected void drawRightFace(PieSlice slice)
    {
        double shadeRatio = 0.40000000000000002D;
        int styleBase = getLabelOffset(299);
        int groupIndex = slice.groupIndex;
        PropertyId id;
        if (chartType.isSumBased())
        {
            id = new PropertyId(styleBase, groupIndex);
            id.setItem(slice.seriesIndex);
        } else
        {
            id = new PropertyId(styleBase, groupIndex, slice.seriesIndex);
        }
        ShapeRenderer fillRenderer = getElement(groupIndex, slice.seriesIndex);
        Polygon sidePolygon = getSliceRightPolygon(slice);
        id.setItem(3000 + slice.index);
        if (sidePolygon != null)
            new PolygonRenderer(displayList, id, sidePolygon, fillRenderer, shadeRatio, false);
    }

    /**
     * Inner ring wall with shade 0.6 and item 5000 plus the slice index; returns at once for pies
     * without a hole, where innerArc is null.
     */
    protected void drawRingFace(PieSlice slice)
    {
        if (ringHoleRatio <= 0.0D)
            return;
        double shadeRatio = 0.59999999999999998D;
        int styleBase = getLabelOffset(299);
        int groupIndex = slice.groupIndex;
        PropertyId id;
        if (chartType.isSumBased())
        {
            id = new PropertyId(styleBase, groupIndex);
            id.setItem(slice.seriesIndex);
        } else
        {
            id = new PropertyId(styleBase, groupIndex, slice.seriesIndex);
        }
        ShapeRenderer fillRenderer = getElement(groupIndex, slice.seriesIndex);
        Polygon sidePolygon = getSliceRingPolygon(slice);
        id.setItem(5000 + slice.index);
        if (sidePolygon != null)
            new PolygonRenderer(displayList, id, sidePolygon, fillRenderer, shadeRatio, false);
    }

    /**
     * Top face with style base 298 and item 1000; unlike the walls, no shade ratio is passed.
     */
    protected void drawTopFace(PieSlice slice)
    {
        int styleBase = getLabelOffset(298);
        int groupIndex = slice.groupIndex;
        PropertyId id;
        if (chartType.isSumBased())
        {
            id = new PropertyId(styleBase, groupIndex);
            id.setItem(slice.seriesIndex);
        } else
        {
            id = new PropertyId(styleBase, groupIndex, slice.seriesIndex);
        }
        ShapeRenderer fillRenderer = getElement(groupIndex, slice.seriesIndex);
        Polygon sidePolygon = getSliceTopPolygon(slice);
        id.setItem(1000);
        if (sidePolygon != null)
            new PolygonRenderer(displayList, id, sidePolygon, fillRenderer, null);
    }

    /**
     * Title of one pie: the column label for ordinary pies, the chart's total title or nothing for
     * sum-based ones, in a box 1/1.2 of the pie width centred on centerX and gapHeight high. In
     * multiple pies it starts half a gap before pieBounds.y, which calcMultiplePies had moved by a
     * full gap.
     */
    protected void drawTotalLabel(int seriesIndex)
    {
        ValueRange range = chart.getValueRange();
        range.clear();
        range.apply();
        int labelY;
        if (isMultiple)
            labelY = pieBounds.y - gapHeight / 2;
        else
            labelY = pieBounds.y;
        int labelWidth = (int)((double)pieBounds.width / 1.2D);
        Rectangle bounds = new Rectangle(centerX - labelWidth / 2, labelY, labelWidth, gapHeight);
        String labelText;
        if (chartType.isSumBased())
            if (chart.hasTotalTitle())
                labelText = chart.getTotalTitle();
            else
                labelText = "";
        else
            labelText = chart.getColumnLabel(seriesIndex);
        PropertyId id;
        if (chartType.isSumBased())
        {
            id = new PropertyId(296);
            id.setItem(seriesIndex);
        } else
        {
            id = new PropertyId(296, -3, seriesIndex);
        }
        FillStyle labelStyle = new FillStyle(chart, id);
        boolean rotated = chart.isRotated(id);
        LabelFormatter lf = new LabelFormatter(chart.getFontCache(), chart.getFontName(id), chart.getFontStyle(id), chart.isFontSizeAbsolute(id), chart.getFontSize(id), chart.getFontSizeVC(id), chart.getTextRotation(id), chart.getTextJustHoriz(id), chart.getTextJustVert(id), false, false, chart.getTextWrap(id));
        new LabelElement(displayList, id, labelText, bounds, lf, labelStyle, false);
    }

    /**
     * Writes the pie total in the ring hole, centred on the pie, in a square 1.5 radii wide laid
     * out with the chart's title size limits; a percent format shows 1.0, the whole, instead of
     * the sum.
     */
    protected void drawGroupTotalLabel(int seriesIndex)
    {
        String labelText = "";
        String formatString = chart.getFormatString(chart.getGroupTotalPropertyId());
        int dataFormatId = chart.getFormatType(chart.getGroupTotalPropertyId());
        int labelRadius = (int)((double)radius * 1.5D);
        Dimension totalSize = new Dimension(labelRadius, labelRadius);
        double formatValue;
        if (ValueFormatter.isPercentFormat(dataFormatId))
            formatValue = 1.0D;
        else
            formatValue = groupTotal;
        if (chart.hasFormat())
        {
            chart.getFormatter().setState(2, -3, -3, -1, -3);
            labelText = chart.getFormatter().toString(formatValue);
        } else
        {
            labelText = ValueFormatter.format(chart, dataFormatId, formatValue, formatString);
        }
        PropertyId baseId = chart.getGroupTotalPropertyId();
        FillStyle labelStyle = new FillStyle(chart, baseId);
        boolean rotated = chart.isRotated(baseId);
        LabelFormatter lf = new LabelFormatter(chart.getFontCache(), chart.getFontName(baseId), chart.getFontStyle(baseId), chart.isFontSizeAbsolute(baseId), chart.getFontSize(baseId), chart.getFontSizeVC(baseId), chart.getTextRotation(baseId), chart.getTextJustHoriz(baseId), chart.getTextJustVert(baseId), false, false, chart.getTextWrap(baseId));
        Graphics g = chart.getRenderGraphics();
        Vector lines = new Vector();
        lines.addElement(labelText);
        // Font height in model units, worked out the same way as in getLabelSpace.
        int offs = chart.isFontSizeAbsolute(baseId) ? chart.getCoordinateMapper().toModelHeight(chart.getFontSize(baseId)) : chart.getFontSizeVC(baseId);
        lf.layout(g, chart, chart.isAutoFit(baseId), chart.getTitleMinFontSize(), chart.getTitleMaxFontSize(), offs, lines, totalSize, chart.getCoordinateMapper());
        Rectangle bounds = new Rectangle(centerX - totalSize.width / 2, centerY - totalSize.height / 2, totalSize.width, totalSize.height);
        PropertyId lid = new PropertyId(baseId.getKind(), -3, seriesIndex);
        new LabelElement(displayList, lid, labelText, bounds, lf, labelStyle, false);
    }

    /**
     * hasExploded is set even when the array is absent.
     */
    private void setExploded(int groupIndex, int seriesIndex, boolean exploded)
    {
        if(explodedFlags != null)
            explodedFlags[groupIndex][seriesIndex] = exploded;
        if(exploded)
            hasExploded = true;
    }

    private void setHidden(int groupIndex, int seriesIndex, boolean hidden)
    {
        if(hiddenFlags != null)
            hiddenFlags[groupIndex][seriesIndex] = hidden;
    }

    /**
     * Reads the flag arrays for one group; it answers false unless the chart is exploding, both
     * arrays exist and the chart type is one of the listed ids.
     */
    protected boolean isLabelSuppressed(int groupIndex)
    {
        boolean result = false;
        if(chart.isExploding() && hiddenFlags != null && explodedFlags != null)
        {
            switch(chart.getChartType())
            {
            case 57:
            case 58:
            case 59:
            case 60:
                result = countExploded(groupIndex) == seriesCount;
                break;

            case 55:
            case 56:
            case 93:
            case 94:
                boolean onlySlice = explodedFlags[groupIndex][0];
                break;

            default:
                return result;
            }
            // For the listed types the result comes from countHidden: true only when none of the
            // group's cells was flagged by setHidden(true).
            if(countHidden(groupIndex) > 0)
                result = false;
            else
                result = true;
        }
        return result;
    }

    /**
     * Both counters walk all seriesCount columns of one row; isLabelSuppressed checks that the
     * arrays exist first.
     */
    private int countExploded(int groupIndex)
    {
        int explodeCount = 0;
        for(int i = 0; i < seriesCount; i++)
            if(explodedFlags[groupIndex][i])
                explodeCount++;

        return explodeCount;
    }

    private int countHidden(int groupIndex)
    {
        int hideCount = 0;
        for(int i = 0; i < seriesCount; i++)
            if(hiddenFlags[groupIndex][i])
                hideCount++;

        return hideCount;
    }

    /**
     * Rows are groups and columns series; the loops set every cell to false.
     */
    private void allocExploded(int groupCount, int seriesCount)
    {
        explodedFlags = new boolean[groupCount][seriesCount];
        for(int i = 0; i < groupCount; i++)
        {
            for(int j = 0; j < seriesCount; j++)
                explodedFlags[i][j] = false;

        }

    }

    private void allocHidden(int groupCount, int seriesCount)
    {
        hiddenFlags = new boolean[groupCount][seriesCount];
        for(int i = 0; i < groupCount; i++)
        {
            for(int j = 0; j < seriesCount; j++)
                hiddenFlags[i][j] = false;

        }

    }

    protected boolean hasExplodedSlices()
    {
        return hasExploded;
    }

    /**
     * Space reserved at the right of pieBounds for outer labels; 0 here.
     */
    public int getBarThickness()
    {
        return 0;
    }

    /**
     * Converts degrees to a fraction of a turn, so 90 gives 0.25.
     */
    protected double getStartAngle()
    {
        return (double)chart.getStartAngle() / 360D;
    }

    /**
     * Identity hook for the base id of faces.
     */
    protected int getLabelOffset(int offset)
    {
        return offset;
    }

    /**
     * When true on a sum-based chart, layoutSlices moves the centre left; false here.
     */
    protected boolean isSingleRing()
    {
        return false;
    }

    /**
     * The parameter is used as a data column: sums that column's positive values over the visible
     * groups and notifies the chart when zeros occur together with negatives or with a positive
     * total. Example: 5, 0, 3 total 8 and send the notice.
     */
    public double getGroupTotal(int groupIndex)
    {
        double masterTotal = 0.0D;
        int nonPositiveCount = 0;
        int negativeCount = 0;
        AxisLayout groupLayout = getAxisLayout();
        while (groupLayout.hasNext()) 
        {
            int masterGroupIndex = groupLayout.next();
            Preconditions.check(masterGroupIndex >= 0 && masterGroupIndex < groupCount);
            double value = getDataValueAt(masterGroupIndex, groupIndex).value;
            if (value > 0.0D)
                masterTotal += value;
            else
            if (value == 0.0D)
                nonPositiveCount++;
            else
            if (value < 0.0D)
                negativeCount++;
        }
        if (nonPositiveCount > 0 && negativeCount > 0 || masterTotal != 0.0D && nonPositiveCount > 0)
            chart.getMessageDispatcher().fireEvent(chart, 3990, null, null);
        return masterTotal;
    }

    /**
     * The parameter is used as a data row: sums its positive values over the visible series.
     */
    public double getSeriesTotal(int groupIndex)
    {
        ColumnCursor seriesCursor = new ColumnCursor(chart, dataSource, true);
        double slicesTotal = 0.0D;
        
        while (seriesCursor.hasNext()) 
        {
            int seriesIndex = seriesCursor.next();
            Preconditions.check(seriesIndex >= 0 && seriesIndex < pieCount);
            double value = getDataValueAt(groupIndex, seriesIndex).value;
            if (value > 0.0D)
                slicesTotal += value;
        }
        return slicesTotal;
    }

    /**
     * Sums every positive cell of the visible grid; the series cursor is reset for each group so
     * every row is walked in full.
     */
    public double getSumTotal()
    {
        AxisLayout groupLayout = getAxisLayout();
        ColumnCursor seriesCursor = new ColumnCursor(chart, dataSource, true);
        double masterTotal = 0.0D;
        
        while (groupLayout.hasNext())
        {
            int groupIndex = groupLayout.next();
            Preconditions.check(groupIndex >= 0 && groupIndex < groupCount);
            for (seriesCursor.reset(); seriesCursor.hasNext();)
            {
                int seriesIndex = seriesCursor.next();
                Preconditions.check(seriesIndex >= 0 && seriesIndex < pieCount);
                double value = getDataValueAt(groupIndex, seriesIndex).value;
                if (value > 0.0D)
                    masterTotal += value;
            }

        }
        return masterTotal;
    }

    /**
     * Legend text built from the slices of the last pie laid out: for each i it formats the value
     * of the first slice with groupIndex i and seriesIndex 0 and adds nothing when there is none,
     * so the vector can be shorter than the group count. The formatted total of column 0 is
     * appended last.
     */
    public Vector calcLegendValues()
    {
        int groupCount = getAxisLayout().size();
        Vector values = new Vector(groupCount);
        String value = "";
        for(int i = 0; i < groupCount; i++)
        {
            for(int j = 0; j < sliceCount; j++)
            {
                int pieGroup = slices[j].groupIndex;
                int pieSeries = slices[j].seriesIndex;
                if(pieGroup != i || pieSeries != 0)
                    continue;
                double valuePercent = slices[j].value;
                if (chart.hasFormat())
                {
                    chart.getFormatter().setState(1, pieGroup, pieSeries, -1, -3);
                    value = chart.getFormatter().toString(valuePercent);
                } else
                {
                    value = ValueFormatter.format(chart, valueFormatId, valuePercent, valueFormatString);
                }
                values.add(value);
                break;
            }

        }

        String totalValue = "";
        double total = getGroupTotal(0);

        if (chart.hasFormat())
        {
            chart.getFormatter().setState(1, 0, 0, -1, -3);
            totalValue = chart.getFormatter().toString(total);
        } else
        {
            totalValue = ValueFormatter.format(chart, valueFormatId, total, valueFormatString);
        }
        values.add(totalValue);
        return values;
    }

    /**
     * Same walk using each slice's fraction, formatted with format id 3 and pattern #.#, followed
     * by the fixed entry 100%.
     */
    public Vector calcLegendPercentages()
    {
        int groupCount = getAxisLayout().size();
        Vector values = new Vector(groupCount);
        String value = "";
        String totalValue = "";
        for(int i = 0; i < groupCount; i++)
        {
            for(int j = 0; j < sliceCount; j++)
            {
                int pieGroup = slices[j].groupIndex;
                int pieSeries = slices[j].seriesIndex;
                if(pieGroup != i || pieSeries != 0)
                    continue;
                double valuePercent = slices[j].fraction;
                value = ValueFormatter.format(chart, 3, valuePercent, "#.#");
                values.add(value);
                break;
            }

        }

        values.add("100%");
        return values;
    }
}
