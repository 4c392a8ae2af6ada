/*
 * Keeps the laid-out parts of a grid section (group levels, detail levels, format elements, label
 * boxes and borders) and uses them to paint the grid, split it across page cuts, find the child
 * under a point, and write it to an output archive. paint draws the parts from back to front and
 * then adds edge lines; each edge line comes from a get*Edge method that returns null when its
 * border has no spacing or either level list is empty. cutVertically and cutHorizontally shrink
 * this object in place: they drop trailing levels, trim label boxes and borders to the new edge,
 * and return a TextPosition that records where the rest continues. prepare registers the children
 * and any shared border settings with the context. encapsulate then writes a header record with
 * the region, each level, the children and borders, and a closing record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.io.ReadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BorderSettings;
import com.dranetor.reports.reportdefinition.CrossTabBorders;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.PositionInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract base for grid documents. Package-private hooks (usesEdgeBorders, hasEdgeLabels,
 * isRowLayout, getOrigin, encodeExtras, encodeEnd, adjustRegion) return false, (0,0) or do nothing
 * here, so painting, cutting and encoding follow the plain layout unless a subclass overrides
 * them.
 */
public abstract class FormatDocument extends FormatObject
{

    /**
     * Every FormatElement of the grid. Each element is also held by a group level and by a detail
     * level, and removeGroupLevelAt and removeDetailLevelAt remove it from all three places
     * together.
     */
    private List elements = new ArrayList();
    /**
     * Ordered group levels. Index 0 anchors the column label edges, the last index anchors the
     * cells bottom edge, and vertical cuts remove levels from the end of this list.
     */
    private List groupLevels = new ArrayList();
    /**
     * Ordered detail levels. Index 0 anchors the row label edges, the last index anchors the cells
     * right edge, and horizontal cuts remove levels from the end but never remove index 0.
     */
    private List detailLevels = new ArrayList();
    /**
     * Label boxes. They are painted after the separators and searched first in hit tests, and both
     * kinds of cut trim them.
     */
    private List labelBoxes = new ArrayList();
    /**
     * Set through setParent and returned by getParent; this class does not read it otherwise.
     */
    private FormatDocument parent = null;
    /**
     * When set, sizeFor encodes this document's own size instead of the context's default output
     * size.
     */
    private FormatDocument masterDocument = null;
    /**
     * When false, paint skips the row top, bottom and left edges and the row separators, and
     * findHorizontalCut does not subtract the section's extra space from the new group level
     * width.
     */
    private boolean edgesEnabled = true;
    /**
     * Read only by getRowSeparators, which asserts that it is set and holds exactly
     * getTotalCount() entries, and indexes it with gridsection.countBefore(k).
     */
    private long cellHeights[];
    /**
     * Kept for callers through setBaseSize and getBaseSize; this class does not compute with it.
     */
    private TwipSize baseSize = TwipSize.ZERO_SIZE;
    private boolean fixedSize = true;
    private List borders = new ArrayList();
    /**
     * Used when a horizontal cut falls at or past the right end of the last detail level: the
     * closed position gets -(width + DEFAULT_OFFSET - cut), so a cut exactly at a width of 5000
     * gives -60.
     */
    static int DEFAULT_OFFSET = 60;
    /**
     * createHorizontalCut replaces a cut offset of zero with -DEFAULT_SPACING, that is -20.
     */
    private static int DEFAULT_SPACING = 20;

    FormatDocument(FormatState2 formatstate, FormatState2 formatstate1, GridSection gridsection, FieldKey fieldkey)
        throws FormatterException
    {
        super(formatstate, formatstate1, gridsection, fieldkey);
        // The casts to GridSection in getGridSection, isFlowing and the cut methods depend on this
        // report object being a grid section.
        CrystalAssert.assertTrue(gridsection != null);
    }

    void setCellHeights(long along[])
    {
        // Keeps the caller's array itself rather than a copy, so later changes to that array show
        // up in the row separator positions.
        cellHeights = along;
    }

    public AdornmentProperties getFormat()
    {
        // Passes true, which makes getAdornment return null; the inherited format is only reached
        // through getAdornment(false).
        return getAdornment(true);
    }

    public AdornmentProperties getAdornment(boolean flag)
    {
        // true gives null, false gives the format inherited from FormatObject; applyBorderFormat
        // and encodeAdornment both use false.
        if(flag)
            return null;
        else
            return super.getFormat();
    }

    /**
     * Always true here; a subclass can override it to keep the grid from being split.
     */
    boolean isSplittable()
    {
        return true;
    }

    /**
     * When true, paintLevels draws one chosen group level and one chosen detail level a second
     * time; always false here.
     */
    boolean usesEdgeBorders()
    {
        return false;
    }

    boolean hasEdgeLabels()
    {
        return false;
    }

    public GroupLevelFormatter getGroupLevel(int i)
    {
        // The assertion only checks the upper bound; a negative index is caught by List.get, which
        // throws IndexOutOfBoundsException.
        CrystalAssert.assertTrue(i < groupLevels.size());
        return (GroupLevelFormatter)groupLevels.get(i);
    }

    public DetailLevelFormatter getDetailLevel(int i)
    {
        // Same bound check as getGroupLevel: only the upper limit is asserted.
        CrystalAssert.assertTrue(i < detailLevels.size());
        return (DetailLevelFormatter)detailLevels.get(i);
    }

    public int getGroupLevelCount()
    {
        return groupLevels.size();
    }

    public int getDetailLevelCount()
    {
        return detailLevels.size();
    }

    int indexOfGroupLevel(GroupLevelFormatter grouplevelformatter)
    {
        // Returns -1 when the level is not in the list; the match uses equals, as List.indexOf
        // does.
        return groupLevels.indexOf(grouplevelformatter);
    }

    int indexOfDetailLevel(DetailLevelFormatter detaillevelformatter)
    {
        return detailLevels.indexOf(detaillevelformatter);
    }

    boolean isFlowing()
    {
        // Delegates to the grid section, so the answer follows the report definition and not the
        // cut state of this object.
        return ((GridSection)reportObject).isFlowing();
    }

    void setParent(FormatDocument formatdocument)
    {
        parent = formatdocument;
    }

    FormatDocument getParent()
    {
        return parent;
    }

    void setBaseSize(TwipSize size)
    {
        baseSize = size;
    }

    TwipSize getBaseSize()
    {
        return baseSize;
    }

    ScreenPoint getOrigin()
    {
        // Returns a new (0,0) on each call. Every edge and cut computation adds this origin, so a
        // subclass that moves it shifts all edges and cut thresholds together.
        return new ScreenPoint(0, 0);
    }

    void setFixedSize(boolean flag)
    {
        fixedSize = flag;
    }

    void setMasterDocument(FormatDocument formatdocument)
    {
        masterDocument = formatdocument;
    }

    FormatDocument getMasterDocument()
    {
        return masterDocument;
    }

    public int getBorderCount()
    {
        return borders.size();
    }

    public ObjectBorder getBorder(int i)
    {
        // No assertion here, unlike getGroupLevel; an index that is out of range goes straight to
        // List.get.
        return (ObjectBorder)borders.get(i);
    }

    public int getLabelBoxCount()
    {
        return labelBoxes.size();
    }

    public int getElementCount()
    {
        return elements.size();
    }

    public FormatElement getElement(int i)
    {
        return (FormatElement)elements.get(i);
    }

    public LabelBoxFormatter getLabelBox(int i)
    {
        return (LabelBoxFormatter)labelBoxes.get(i);
    }

    boolean isRowLayout()
    {
        return false;
    }

    boolean isAdjacentTo(PositionInfo positioninfo, PositionInfo positioninfo1)
    {
        // No two positions count as adjacent in the base class.
        return false;
    }

    void addLabelBox(LabelBoxFormatter labelboxformatter)
    {
        labelBoxes.add(labelboxformatter);
    }

    void addGroupLevel(GroupLevelFormatter grouplevelformatter)
    {
        groupLevels.add(grouplevelformatter);
    }

    void removeGroupLevel(GroupLevelFormatter grouplevelformatter)
    {
        // Removes the level by equality only; unlike removeGroupLevelAt, it leaves that level's
        // elements in the elements list.
        groupLevels.remove(grouplevelformatter);
    }

    void addDetailLevel(DetailLevelFormatter detaillevelformatter)
    {
        detailLevels.add(detaillevelformatter);
    }

    void addElement(FormatElement formatelement)
    {
        elements.add(formatelement);
    }

    void addBorder(ObjectBorder objectborder)
    {
        // A null border is dropped silently, so getBorder never returns null.
        if(objectborder != null)
            borders.add(objectborder);
    }

    void setEdgesEnabled(boolean flag)
    {
        edgesEnabled = flag;
    }

    boolean isEdgesEnabled()
    {
        return edgesEnabled;
    }

    public void paint(Graphics2D graphics2d, VisibilityState visibilitystate)
        throws FormatterException
    {
        // Order gives the stacking: level backgrounds first, elements over them, group and detail
        // separators over the elements, label boxes over those, and edge lines last so they stay
        // visible.
        paintLevels(graphics2d, visibilitystate);
        paintChildren(graphics2d, visibilitystate, elements);
        paintGroupSeparators(graphics2d, visibilitystate);
        paintDetailSeparators(graphics2d, visibilitystate);
        paintChildren(graphics2d, visibilitystate, labelBoxes);
        // Only the row top, bottom and left edges depend on edgesEnabled; the row right edge and
        // the column and cells edges are always attempted and are skipped only when their getter
        // returns null.
        if(edgesEnabled)
        {
            paintRowTopEdge(graphics2d, visibilitystate);
            paintRowBottomEdge(graphics2d, visibilitystate);
            paintRowLeftEdge(graphics2d, visibilitystate);
        }
        paintRowRightEdge(graphics2d, visibilitystate);
        paintColumnTopEdge(graphics2d, visibilitystate);
        paintColumnLeftEdge(graphics2d, visibilitystate);
        paintColumnRightEdge(graphics2d, visibilitystate);
        paintColumnBottomEdge(graphics2d, visibilitystate);
        paintCellsBottomEdge(graphics2d, visibilitystate);
        paintCellsRightEdge(graphics2d, visibilitystate);
        GridSection gridsection = getGridSection();
        int i = gridsection.getTotalCount();
        // Row separators need vertical row label lines with spacing, keep-together, edges enabled
        // and a total count above one; with a count of 1 or less, getRowSeparators would produce
        // no lines at all.
        if(gridsection.hasSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_VERTICAL_LINES) && gridsection.isKeepTogether() && edgesEnabled && i > 1)
            paintRowSeparators(graphics2d, visibilitystate);
    }

    private void paintLevels(Graphics2D graphics2d, VisibilityState visibilitystate)
        throws FormatterException
    {
        // The last group level gets true as the third argument of draw, and every other level gets
        // false.
        int groupLevelCt = groupLevels.size();
        for(int i = 0; i < groupLevelCt; i++)
        {
            GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(i);
            CrystalAssert.assertTrue(grouplevelformatter != null);
            if(grouplevelformatter.isInView(graphics2d))
                grouplevelformatter.draw(graphics2d, visibilitystate, i == groupLevelCt - 1);
        }

        // Detail levels are drawn after all group levels, again with true only for the last one.
        int detailLevelCt = detailLevels.size();
        for(int j = 0; j < detailLevelCt; j++)
        {
            DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(j);
            CrystalAssert.assertTrue(detaillevelformatter != null);
            if(detaillevelformatter.isInView(graphics2d))
                detaillevelformatter.draw(graphics2d, visibilitystate, j == detailLevelCt - 1);
        }

        GridSection gridsection = getGridSection();
        // With edge borders on, one group level is drawn again: the last one, or the first when
        // the section is linked. It is drawn only if its field has index 0 in the cross-tab, and
        // the flag passed is !isLinked(); for example, a linked section with three levels redraws
        // index 0 with false.
        if(groupLevels.size() >= 1 && usesEdgeBorders())
        {
            GroupLevelFormatter grouplevelformatter1 = (GroupLevelFormatter)groupLevels.get(groupLevels.size() - 1);
            if(gridsection.isLinked())
                grouplevelformatter1 = (GroupLevelFormatter)groupLevels.get(0);
            // The report object must also be a CrossTabObject here; otherwise this cast throws
            // ClassCastException.
            if(((CrossTabObject)getReportObject()).getFieldIndex(grouplevelformatter1.getFieldKey()) == 0 && grouplevelformatter1.isInView(graphics2d))
                grouplevelformatter1.draw(graphics2d, visibilitystate, !gridsection.isLinked());
        }
        // Same as for group levels, but isRightAligned chooses between the last and the first
        // detail level and also sets the flag that is passed.
        if(detailLevels.size() >= 1 && usesEdgeBorders())
        {
            DetailLevelFormatter detaillevelformatter1 = (DetailLevelFormatter)detailLevels.get(detailLevels.size() - 1);
            if(gridsection.isRightAligned())
                detaillevelformatter1 = (DetailLevelFormatter)detailLevels.get(0);
            if(((CrossTabObject)getReportObject()).getFieldIndex(detaillevelformatter1.getFieldKey()) == 0 && detaillevelformatter1.isInView(graphics2d))
                detaillevelformatter1.draw(graphics2d, visibilitystate, !gridsection.isRightAligned());
        }
    }

    protected void paintChildren(Graphics2D graphics2d, VisibilityState visibilitystate, List list)
        throws FormatterException
    {
        // Each visible child draws in its own coordinates: the graphics are moved by the child's
        // offset, converted from twips to points, and children out of view are skipped before any
        // transform change.
        for(GridChild gridchild : (List<GridChild>)list)
        {
            CrystalAssert.assertTrue(gridchild != null);
            if(!gridchild.isInView(graphics2d))
                continue;
            ScreenPoint screenpoint = gridchild.getOffset();
            AffineTransform affinetransform = graphics2d.getTransform();
            try
            {
                graphics2d.translate(DimensionUtil.twipsToPoints(screenpoint.x), DimensionUtil.twipsToPoints(screenpoint.y));
                gridchild.draw(graphics2d, visibilitystate);
            }
            finally
            {
                // Restored in finally so that, even when draw throws, the next child and the
                // caller start from the transform that was there before.
                graphics2d.setTransform(affinetransform);
            }
        }
    }

    public GridSection getGridSection()
    {
        // The assertion states that the report object is always a GridSection; the cast that
        // follows relies on it.
        ReportObject reportobject = (ReportObject)getReportObject();
        CrystalAssert.assertTrue(reportobject instanceof GridSection);
        return (GridSection)reportobject;
    }

    private void paintGroupSeparators(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders crosstabborders = gridsection.getFormat();
        // Group levels use the cells' horizontal line settings, while paintDetailSeparators uses
        // the vertical ones.
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.CELLS_HORIZONTAL_LINES;
        if(!gridsection.hasSpacing(borderposition))
        {
            return;
        } else
        {
            BorderSettings bordersettings = crosstabborders.getBorder(borderposition);
            Color color = bordersettings.getColor();
            Paint paint = graphics2d.getPaint();
            graphics2d.setPaint(color);
            for(int i = 0; i < groupLevels.size(); i++)
            {
                GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(i);
                CrystalAssert.assertTrue(grouplevelformatter != null);
                // Index 0 is skipped, so separators fall only between levels: three levels give
                // two separators.
                if(i != 0 && grouplevelformatter.isInView(graphics2d))
                    grouplevelformatter.drawSeparator(graphics2d, visibilitystate, bordersettings);
            }

            // Puts back the caller's paint so later drawing in paint is not left in the separator
            // colour.
            graphics2d.setPaint(paint);
            return;
        }
    }

    private void paintDetailSeparators(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders crosstabborders = gridsection.getFormat();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.CELLS_VERTICAL_LINES;
        if(!gridsection.hasSpacing(borderposition))
        {
            return;
        } else
        {
            BorderSettings bordersettings = crosstabborders.getBorder(borderposition);
            Color color = bordersettings.getColor();
            Paint paint = graphics2d.getPaint();
            graphics2d.setPaint(color);
            for(int i = 0; i < detailLevels.size(); i++)
            {
                DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(i);
                CrystalAssert.assertTrue(detaillevelformatter != null);
                // As for group levels, the first detail level gets no separator, so n levels give
                // n-1 separators.
                if(i != 0 && detaillevelformatter.isInView(graphics2d))
                    detaillevelformatter.drawSeparator(graphics2d, visibilitystate, bordersettings);
            }

            graphics2d.setPaint(paint);
            return;
        }
    }

    protected static void paintVertical(Graphics2D graphics2d, LineDrawParams linedrawparams)
    {
        // true sends the line to LevelFormatter.paintLineVertical.
        paintLine(graphics2d, linedrawparams, true);
    }

    protected static void paintHorizontal(Graphics2D graphics2d, LineDrawParams linedrawparams)
    {
        // false sends the line to LevelFormatter.paintLineHorizontal.
        paintLine(graphics2d, linedrawparams, false);
    }

    private static void paintLine(Graphics2D graphics2d, LineDrawParams linedrawparams, boolean flag)
    {
        // Callers reach this only after hasSpacing passed for the border, and the assertion
        // requires the line style to be visible.
        CrystalAssert.assertTrue(linedrawparams.style.isVisible());
        Paint paint = graphics2d.getPaint();
        graphics2d.setPaint(linedrawparams.style.getColor());
        if(flag)
            LevelFormatter.paintLineVertical(graphics2d, linedrawparams);
        else
            LevelFormatter.paintLineHorizontal(graphics2d, linedrawparams);
        // Restores the caller's paint after drawing in the border colour.
        graphics2d.setPaint(paint);
    }

    private void paintRowTopEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getRowTopEdge();
        if(linedrawparams != null)
            paintVertical(graphics2d, linedrawparams);
    }

    LineDrawParams getRowTopEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.ROW_LABELS_TOP_BORDER;
        // Returns null when the row label top border has no spacing or when either level list is
        // empty, and paintRowTopEdge then draws nothing.
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        gridsection.getSpacing(borderposition);
        int k = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_LEFT_BORDER);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_RIGHT_BORDER);
        DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(0);
        CrystalAssert.assertTrue(detaillevelformatter != null);
        ScreenPoint screenpoint = detaillevelformatter.getPosition();
        // Starts at origin.x plus the left spacing, at the top of the first detail level.
        ScreenPoint screenpoint1 = new ScreenPoint(getOrigin().x + k, screenpoint.y);
        // Length covers the gap from the left border to the first detail level, less both
        // spacings: with origin 0, left 20, right 30 and the detail at x=1000, the line starts at
        // x=20 and is 950 long.
        int i1 = screenpoint.x - l - k - getOrigin().x;
        return new LineDrawParams(screenpoint1, i1, k, l, bordersettings);
    }

    private void paintRowBottomEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getRowBottomEdge();
        if(linedrawparams != null)
            paintVertical(graphics2d, linedrawparams);
    }

    LineDrawParams getRowBottomEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.ROW_LABELS_BOTTOM_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int k = gridsection.getSpacing(borderposition);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_LEFT_BORDER);
        int i1 = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_RIGHT_BORDER);
        DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(0);
        CrystalAssert.assertTrue(detaillevelformatter != null);
        ScreenPoint screenpoint = detaillevelformatter.getPosition();
        // Starts below the first detail level by the bottom spacing: with y=500, height 300 and
        // spacing 15, the line sits at y=815.
        ScreenPoint screenpoint1 = new ScreenPoint(getOrigin().x + l, screenpoint.y + detaillevelformatter.getDimensions().height + k);
        // Same length as the top edge: the detail x position minus the right and left spacings and
        // origin.x.
        int j1 = screenpoint.x - i1 - l - getOrigin().x;
        return new LineDrawParams(screenpoint1, j1, l, i1, bordersettings);
    }

    private void paintRowLeftEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getRowLeftEdge();
        if(linedrawparams != null)
            paintHorizontal(graphics2d, linedrawparams);
    }

    LineDrawParams getRowLeftEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.ROW_LABELS_LEFT_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_BOTTOM_BORDER);
        int k = gridsection.getSpacing(borderposition);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_TOP_BORDER);
        DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(0);
        CrystalAssert.assertTrue(detaillevelformatter != null);
        ScreenPoint screenpoint = detaillevelformatter.getPosition();
        // x is the left spacing added to origin.x; the line runs from the top of the first detail
        // level for that level's full height, with the top and bottom spacings passed as the last
        // two values.
        ScreenPoint screenpoint1 = new ScreenPoint(k + getOrigin().x, screenpoint.y);
        int i1 = detaillevelformatter.getDimensions().height;
        return new LineDrawParams(screenpoint1, i1, l, j, bordersettings);
    }

    private void paintRowRightEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getRowRightEdge();
        if(linedrawparams != null)
            paintHorizontal(graphics2d, linedrawparams);
    }

    LineDrawParams getRowRightEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.ROW_LABELS_RIGHT_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_BOTTOM_BORDER);
        gridsection.getSpacing(borderposition);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_TOP_BORDER);
        DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(0);
        CrystalAssert.assertTrue(detaillevelformatter != null);
        ScreenPoint screenpoint = detaillevelformatter.getPosition();
        // The line runs down from the first detail level's own position for its height; the
        // six-argument LineDrawParams form is used here, with false.
        int i1 = detaillevelformatter.getDimensions().height;
        return new LineDrawParams(screenpoint, i1, l, j, false, bordersettings);
    }

    private void paintColumnTopEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getColumnTopEdge();
        if(linedrawparams != null)
            paintVertical(graphics2d, linedrawparams);
    }

    LineDrawParams getColumnTopEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.COLUMN_LABELS_TOP_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int j = gridsection.getSpacing(borderposition);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_LEFT_BORDER);
        int i1 = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_RIGHT_BORDER);
        GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(0);
        CrystalAssert.assertTrue(grouplevelformatter != null);
        ScreenPoint screenpoint = grouplevelformatter.getPosition();
        // Starts at the first group level's x and at origin.y plus the column label top spacing,
        // and runs for that group level's width.
        ScreenPoint screenpoint1 = new ScreenPoint(screenpoint.x, j + getOrigin().y);
        int j1 = grouplevelformatter.getDimensions().width;
        return new LineDrawParams(screenpoint1, j1, l, i1, bordersettings);
    }

    private void paintColumnLeftEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getColumnLeftEdge();
        if(linedrawparams != null)
            paintHorizontal(graphics2d, linedrawparams);
    }

    LineDrawParams getColumnLeftEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.COLUMN_LABELS_LEFT_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_BOTTOM_BORDER);
        gridsection.getSpacing(borderposition);
        int i1 = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_TOP_BORDER);
        GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(0);
        CrystalAssert.assertTrue(grouplevelformatter != null);
        ScreenPoint screenpoint = grouplevelformatter.getPosition();
        ScreenPoint screenpoint1 = new ScreenPoint(screenpoint.x, i1 + getOrigin().y);
        // Runs from the top spacing down to the first group level, less the bottom spacing: with
        // the group at y=600, bottom 10, top 20 and origin 0, the line starts at y=20, is 570
        // long, and ends at y=590.
        int j1 = screenpoint.y - j - i1 - getOrigin().y;
        return new LineDrawParams(screenpoint1, j1, i1, j, bordersettings);
    }

    private void paintColumnRightEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getColumnRightEdge();
        if(linedrawparams != null)
            paintHorizontal(graphics2d, linedrawparams);
    }

    LineDrawParams getColumnRightEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.COLUMN_LABELS_RIGHT_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_BOTTOM_BORDER);
        int l = gridsection.getSpacing(borderposition);
        int i1 = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_TOP_BORDER);
        GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(0);
        CrystalAssert.assertTrue(grouplevelformatter != null);
        ScreenPoint screenpoint = grouplevelformatter.getPosition();
        // Same vertical span as the column left edge, but x is past the first group level's right
        // side by the right spacing: x=400, width 300 and spacing 10 give x=710.
        ScreenPoint screenpoint1 = new ScreenPoint(screenpoint.x + grouplevelformatter.getDimensions().width + l, i1 + getOrigin().y);
        int j1 = screenpoint.y - j - i1 - getOrigin().y;
        return new LineDrawParams(screenpoint1, j1, i1, j, bordersettings);
    }

    private void paintColumnBottomEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getColumnBottomEdge();
        if(linedrawparams != null)
            paintVertical(graphics2d, linedrawparams);
    }

    LineDrawParams getColumnBottomEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.COLUMN_LABELS_BOTTOM_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        gridsection.getSpacing(borderposition);
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_LEFT_BORDER);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_RIGHT_BORDER);
        GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(0);
        CrystalAssert.assertTrue(grouplevelformatter != null);
        ScreenPoint screenpoint = grouplevelformatter.getPosition();
        int i1 = grouplevelformatter.getDimensions().width;
        // The line lies at the first group level's own position and spans its width, with the
        // column label left and right spacings passed.
        return new LineDrawParams(screenpoint, i1, j, l, bordersettings);
    }

    private void paintCellsBottomEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getCellsBottomEdge();
        if(linedrawparams != null)
            paintVertical(graphics2d, linedrawparams);
    }

    LineDrawParams getCellsBottomEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.CELLS_BOTTOM_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int j = gridsection.getSpacing(borderposition);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_LEFT_BORDER);
        int i1 = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_RIGHT_BORDER);
        // Uses the last group level, so after a vertical cut this edge follows the new bottom
        // level.
        GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(groupLevels.size() - 1);
        CrystalAssert.assertTrue(grouplevelformatter != null);
        // y is the bottom of the last group level plus the cells bottom spacing; the six-argument
        // form is used with true.
        ScreenPoint screenpoint = new ScreenPoint(grouplevelformatter.getPosition().x, grouplevelformatter.getPosition().y + grouplevelformatter.getDimensions().height + j);
        int j1 = grouplevelformatter.getDimensions().width;
        return new LineDrawParams(screenpoint, j1, l, i1, true, bordersettings);
    }

    private void paintCellsRightEdge(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        LineDrawParams linedrawparams = getCellsRightEdge();
        if(linedrawparams != null)
            paintHorizontal(graphics2d, linedrawparams);
    }

    LineDrawParams getCellsRightEdge()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.CELLS_RIGHT_BORDER;
        if(!gridsection.hasSpacing(borderposition))
            return null;
        if(detailLevels.size() == 0 || groupLevels.size() == 0)
            return null;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = gridsection.getFormat().getBorder(borderposition);
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.CELLS_BOTTOM_BORDER);
        int l = gridsection.getSpacing(CrossTabBorders.BorderPosition.COLUMN_LABELS_BOTTOM_BORDER);
        int k = gridsection.getSpacing(borderposition);
        // Uses the last detail level, so after a horizontal cut this edge moves to the new
        // right-most level.
        DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(detailLevels.size() - 1);
        CrystalAssert.assertTrue(detaillevelformatter != null);
        // x is the right side of that level plus the cells right spacing: x=1000, width 400 and
        // spacing 10 give x=1410.
        ScreenPoint screenpoint = new ScreenPoint(detaillevelformatter.getPosition().x + detaillevelformatter.getDimensions().width + k, detaillevelformatter.getPosition().y);
        int i1 = detaillevelformatter.getDimensions().height;
        return new LineDrawParams(screenpoint, i1, l, j, bordersettings);
    }

    private void paintRowSeparators(Graphics2D graphics2d, VisibilityState visibilitystate)
    {
        // Each separator goes through paintHorizontal; an entry that is null is skipped.
        for(LineDrawParams linedrawparams : (List<LineDrawParams>)getRowSeparators())
        {
            if(linedrawparams != null)
                paintHorizontal(graphics2d, linedrawparams);
        }

    }

    List getRowSeparators()
    {
        GridSection gridsection = getGridSection();
        CrossTabBorders crosstabborders = gridsection.getFormat();
        CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.ROW_LABELS_VERTICAL_LINES;
        com.dranetor.reports.reportdefinition.BorderSettings bordersettings = crosstabborders.getBorder(borderposition);
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_BOTTOM_BORDER);
        gridsection.getSpacing(borderposition);
        // The assertion requires at least one group level, because the first and last levels set
        // the separator length.
        CrystalAssert.assertTrue(groupLevels.size() != 0);
        LevelFormatter levelformatter = (LevelFormatter)groupLevels.get(0);
        LevelFormatter levelformatter1 = (LevelFormatter)groupLevels.get(groupLevels.size() - 1);
        CrystalAssert.assertTrue(levelformatter != null);
        CrystalAssert.assertTrue(levelformatter1 != null);
        // Length runs from the top of the first group level to the bottom of the last one.
        int l = (levelformatter1.getPosition().y + levelformatter1.getDimensions().height) - levelformatter.getPosition().y;
        ScreenPoint screenpoint = getOrigin();
        int i1 = gridsection.getTotalCount();
        int j1 = gridsection.getExtraSpace();
        // All separators share this y: origin.y plus the section's content height.
        int k1 = screenpoint.y + gridsection.getContentHeight();
        CrystalAssert.assertTrue(cellHeights != null);
        CrystalAssert.assertTrue(cellHeights.length == i1);
        // The capacity is totalCount-1. paint calls this method only when that count is above one;
        // a count of zero would make the capacity negative, and the ArrayList constructor throws
        // on that.
        ArrayList arraylist = new ArrayList(i1 - 1);
        for(int k = 1; k < i1; k++)
        {
            // Separator k uses the cell height at countBefore(k); with extra space 2000 and a
            // height of 600 there, its x is origin.x + 1400.
            int l1 = gridsection.countBefore(k);
            // The long height is narrowed to int before it is subtracted.
            int i2 = (int)cellHeights[l1];
            ScreenPoint screenpoint1 = new ScreenPoint((screenpoint.x + j1) - i2, k1);
            arraylist.add(new LineDrawParams(screenpoint1, l, 0, j, bordersettings));
        }

        return arraylist;
    }

    public FormatState2 cutVertically(int i, boolean flag)
        throws FormatterException
    {
        // A cut at or below the current height cannot shrink the grid, so it is reported as an
        // error rather than as a no-op.
        if(i >= getSize().getHeight())
            throw new ObjectFormatterException(FormatterResources.getFactory());
        GridSection gridsection = (GridSection)reportObject;
        // A cut that falls inside the header content (origin.y plus content height) returns null,
        // meaning no split is made here.
        if(i <= gridsection.getContentHeight() + getOrigin().y)
            return null;
        int j = (i - getOrigin().y) - gridsection.getContentHeight();
        GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(0);
        int k = gridsection.getSpacing(CrossTabBorders.BorderPosition.CELLS_HORIZONTAL_LINES);
        // At least the first group level plus one horizontal line spacing must fit below the
        // content: with content 800, level 300 and spacing 20, a cut at 1000 leaves 200 and
        // returns null, while a cut at 1200 leaves 400 and goes on.
        if(j < grouplevelformatter.getDimensions().getHeight() + k)
            return null;
        // trimToHeight removes whole group levels, so the new height can be smaller than i.
        int l = trimToHeight(i);
        CrystalAssert.assertTrue(l < getSize().getHeight(), "New height after cutting should be less than original height");
        size = new TwipSize(size.getWidth(), l);
        // The bottom is now open, so later painting and encoding treat this piece as continued.
        closedAtBottom = false;
        TextPosition previousposition = (TextPosition)bottomBorder;
        // The new position records the new height, the previous bottom position, the number of
        // group levels still present, and the previous position's start row, or 0 when there was
        // no earlier vertical cut.
        TextPosition textposition = new TextPosition(getSize().getHeight(), bottomBorder, groupLevels.size(), previousposition != null ? previousposition.getStartRow() : 0, true);
        Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
        // The message string is built only when debug logging is on.
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer()).append("Cut formatted grid object vertically : ").append(textposition).toString());
        return textposition;
    }

    private int trimToHeight(int i)
    {
        GridSection gridsection = (GridSection)reportObject;
        int j = gridsection.getSpacing(CrossTabBorders.BorderPosition.CELLS_HORIZONTAL_LINES);
        int k = getSize().getHeight();
        int l = groupLevels.size() - 1;
        // Removes group levels from the end, taking off each level's height plus the line spacing,
        // until the height is at most i; the loop header re-reads the last index after each
        // removal. Example: height 2000, levels of 300, spacing 20, cut 1500: 2000, then 1680,
        // then 1360, so two levels go and 1360 is returned.
        for(; k > i; l = groupLevels.size() - 1)
        {
            GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(l);
            k -= grouplevelformatter.getDimensions().getHeight() + j;
            removeGroupLevelAt(l);
        }

        int i1 = gridsection.getSpacing(CrossTabBorders.BorderPosition.CELLS_BOTTOM_BORDER);
        // Detail levels are resized to fill what is left below the content and above the cells
        // bottom border spacing.
        int j1 = k - gridsection.getContentHeight() - i1;
        resizeDetailLevels(j1);
        int k1 = gridsection.countAllRows();
        // The limit passed with label boxes is the section's row count plus the remaining group
        // levels minus one.
        k1 += groupLevels.size() - 1;
        trimLabelBoxesVertically(k, k1);
        trimBordersVertically(k);
        return k;
    }

    /**
     * Protected so subclasses can trim more lists, or other lists, using the same rule.
     */
    protected void trimLabelBoxesVertically(int i, int j)
    {
        trimVertically(labelBoxes, i, j);
    }

    protected void trimVertically(List list, int i, int j)
    {
        LabelBoxFormatter labelboxformatter;
        // Walks backwards so that removing an entry does not shift the entries still to be
        // visited.
        for(int k = list.size(); k > 0; k--)
        {
            labelboxformatter = (LabelBoxFormatter)list.get(k - 1);
            int l = labelboxformatter.getOffset().y;
            // Boxes that start at or below the cut are removed; a box that crosses the cut keeps
            // its top, and its height becomes i minus its top: a box at 900 with height 200 and a
            // cut at 1000 ends up 100 high.
            if(l >= i)
                list.remove(k - 1);
            else
            if(l + labelboxformatter.getSize().getHeight() > i)
            {
                labelboxformatter.setSize(new TwipSize(labelboxformatter.getSize().getWidth(), i - l));
                labelboxformatter.resize();
                // After resize, the box width is capped at j.
                if(labelboxformatter.getWidth() > j)
                    labelboxformatter.setWidth(j);
            }
        }

    }

    private void trimBordersVertically(int i)
    {
        ObjectBorder objectborder;
        for(int j = borders.size(); j > 0; j--)
        {
            objectborder = (ObjectBorder)borders.get(j - 1);
            int k = objectborder.getPosition().y;
            // A border that starts below the cut, or that starts exactly on it and extends further
            // down, is removed; a border that starts above the cut and ends below it is clipped to
            // end at i.
            if(k > i || k == i && objectborder.getEnd().y > i)
                borders.remove(j - 1);
            else
            if(objectborder.getEnd().y > i)
                objectborder.setEnd(new ScreenPoint(objectborder.getEnd().x, i));
        }

        // Called only after the borders are trimmed, so the refresh sees the final list.
        GridObjectFormatter.refreshAfterVerticalCut(this);
    }

    private void removeGroupLevelAt(int i)
    {
        GroupLevelFormatter grouplevelformatter = (GroupLevelFormatter)groupLevels.get(i);
        // Takes index 0 each time until the level is empty, and removes every element from its
        // detail owner and from elements as well, so no list keeps an element whose group level is
        // gone.
        while(grouplevelformatter.getElementCount() > 0)
        {
            FormatElement formatelement = grouplevelformatter.getElement(0);
            grouplevelformatter.removeElement(formatelement);
            formatelement.getDetailOwner().removeElement(formatelement);
            elements.remove(formatelement);
        }

        groupLevels.remove(i);
    }

    void resizeDetailLevels(int i)
    {
        int j = getDetailLevelCount();
        for(int k = 0; k < j; k++)
        {
            DetailLevelFormatter detaillevelformatter = getDetailLevel(k);
            // Every detail level keeps its width and gets height i.
            detaillevelformatter.setSize(new TwipSize(detaillevelformatter.getDimensions().width, i));
        }

    }

    void moveGroupLevels(int i)
    {
        int j = getGroupLevelCount();
        for(int k = 0; k < j; k++)
        {
            GroupLevelFormatter grouplevelformatter = getGroupLevel(k);
            // Every group level keeps its height and gets width i.
            grouplevelformatter.setSize(new TwipSize(i, grouplevelformatter.getDimensions().height));
        }

    }

    TextPosition createTextPosition(int i, int j, int k, boolean flag)
        throws FormatterException
    {
        // Runs the inherited vertical cut for its effect on this object's state; its return value
        // is not used, and the new TextPosition links to bottomBorder.
        super.cutVertically(i, flag);
        return new TextPosition(i, bottomBorder, j, k, true);
    }

    TextPosition createClosedPosition(int i, int j, int k, boolean flag)
        throws FormatterException
    {
        // Marks the right side as open; the position returned has no previous border, and flag is
        // passed through unchanged.
        closedAtRight = false;
        return new TextPosition(i, null, j, k, flag);
    }

    public FormatState2 cutHorizontally(int i)
        throws FormatterException
    {
        Object obj = null;
        int j = 0;
        int k = 0;
        // The start column and row come from the right position if there is one, otherwise from
        // the bottom position, otherwise 0 and 0.
        if(rightBorder != null)
        {
            j = ((TextPosition)rightBorder).getStartColumn();
            k = ((TextPosition)rightBorder).getStartRow();
        } else
        if(bottomBorder != null)
        {
            j = ((TextPosition)bottomBorder).getStartColumn();
            k = ((TextPosition)bottomBorder).getStartRow();
        }
        DetailLevelFormatter detaillevelformatter = getDetailLevel(detailLevels.size() - 1);
        // The cut is at or past the right end of the last detail level, so no level is split; the
        // next column starts at that level's index plus one.
        if(i >= detaillevelformatter.getPosition().x + detaillevelformatter.getDimensions().width)
        {
            obj = createClosedPosition(-(size.getWidth() + DEFAULT_OFFSET - i), j, detaillevelformatter.getIndex() + 1, true);
            // The width changes only when the cut differs from it; a cut past the width widens the
            // stored size to i.
            if(i != size.getWidth())
                size = new TwipSize(i, size.getHeight());
        } else
        {
            // Otherwise the cut falls inside the detail levels; findHorizontalCut trims them and
            // the width always becomes i.
            obj = findHorizontalCut(i, j, k);
            size = new TwipSize(i, size.getHeight());
        }
        Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer()).append("Cut formatted grid object horizontally: ").append(obj).toString());
        return ((FormatState2) (obj));
    }

    private FormatState2 createHorizontalCut(int i, int j, int k)
        throws FormatterException
    {
        GridSection gridsection = (GridSection)reportObject;
        boolean flag = true;
        // A non-negative offset is widened by the section's extra space when the section repeats,
        // and the flag stays true.
        if(i >= 0)
        {
            if(gridsection.isRepeating())
                i += gridsection.getExtraSpace();
        } else
        {
            // A negative offset, which findHorizontalCut produces when no detail level is split,
            // is made positive and the flag becomes false.
            i = -i;
            flag = false;
        }
        // Zero becomes -20 with the flag left as it was: a non-repeating cut exactly on a level
        // boundary gives -20 and true.
        if(i == 0)
            i = -DEFAULT_SPACING;
        return createClosedPosition(i, j, k, flag);
    }

    private FormatState2 findHorizontalCut(int i, int j, int k)
        throws FormatterException
    {
        int l = 1;
        GridSection gridsection = (GridSection)reportObject;
        int i1 = gridsection.getSpacing(CrossTabBorders.BorderPosition.CELLS_VERTICAL_LINES);
        DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(detailLevels.size() - 1);
        // Starts at the right side of the last detail level plus one vertical line spacing, then
        // steps left one level at a time.
        int j1 = detaillevelformatter.getPosition().x + detaillevelformatter.getDimensions().width + i1;
        int k1;
        for(k1 = getDetailLevelCount() - 1; k1 >= 0; k1--)
        {
            DetailLevelFormatter detaillevelformatter1 = getDetailLevel(k1);
            j1 -= detaillevelformatter1.getDimensions().getWidth() + i1;
            // A level whose left side is at or right of the cut is entirely beyond it and is
            // removed, except for level 0, which is always kept.
            if(j1 >= i)
            {
                if(k1 > 0)
                    removeDetailLevelAt(k1);
                continue;
            }
            // The cut lands inside this level: l is how far into the level it falls, and j1
            // returns to the level's right edge including the spacing. Example: a level at 1000,
            // 400 wide, spacing 10, cut at 1200: l=200 and j1=1410.
            l = i - j1;
            j1 += detaillevelformatter1.getDimensions().getWidth() + i1;
            k = detaillevelformatter1.getIndex();
            // When the cut lands exactly on the level's right edge, nothing is split: the offset
            // becomes 0 and the next column starts at the following level.
            if(j1 == i)
            {
                l = 0;
                k++;
            }
            break;
        }

        // The loop ended without a split, so every level lies at or right of the cut: the offset
        // becomes -i, which later makes the flag false, and j1 is moved past level 0, which was
        // kept.
        if(k1 < 0)
        {
            l = -i;
            j1 += getDetailLevel(0).getDimensions().getWidth() + i1;
        }
        // Group level width is j1 minus the spacing, and minus the extra space too when edges are
        // enabled.
        k1 = j1 - (isEdgesEnabled() ? gridsection.getExtraSpace() : 0) - i1;
        moveGroupLevels(k1);
        // The limit passed with label boxes is the section's column count plus the remaining
        // detail levels minus one.
        k1 = gridsection.countAllColumns() + getDetailLevelCount() - 1;
        trimLabelBoxesHorizontally(j1, k1);
        trimBordersHorizontally(j1);
        return createHorizontalCut(l, j, k);
    }

    /**
     * Protected so subclasses can trim more lists, or other lists, the same way.
     */
    protected void trimLabelBoxesHorizontally(int i, int j)
    {
        trimHorizontally(labelBoxes, i, j);
    }

    protected void trimHorizontally(List list, int i, int j)
    {
        LabelBoxFormatter labelboxformatter;
        for(int k = list.size(); k > 0; k--)
        {
            labelboxformatter = (LabelBoxFormatter)list.get(k - 1);
            int l = labelboxformatter.getOffset().x;
            // The same rule as trimVertically, applied along x: boxes at or right of the cut are
            // removed, boxes crossing it are cut to width i minus their left side, and their
            // height is capped at j.
            if(l >= i)
                list.remove(k - 1);
            else
            if(l + labelboxformatter.getSize().getWidth() > i)
            {
                labelboxformatter.setSize(new TwipSize(i - l, labelboxformatter.getSize().getHeight()));
                labelboxformatter.resize();
                if(labelboxformatter.getHeight() > j)
                    labelboxformatter.setHeight(j);
            }
        }

    }

    private void trimBordersHorizontally(int i)
    {
        ObjectBorder objectborder;
        for(int j = borders.size(); j > 0; j--)
        {
            objectborder = (ObjectBorder)borders.get(j - 1);
            int k = objectborder.getPosition().x;
            // A border that starts right of the cut, or that starts exactly on it and extends
            // further right, is removed; a border that crosses the cut has its end x clipped to i.
            if(k > i || k == i && objectborder.getEnd().x > i)
                borders.remove(j - 1);
            else
            if(objectborder.getEnd().x > i)
                objectborder.setEnd(new ScreenPoint(i, objectborder.getEnd().y));
        }

        // Called only after trimming, so the refresh sees the final border list.
        GridObjectFormatter.refreshAfterHorizontalCut(this);
    }

    private void removeDetailLevelAt(int i)
    {
        DetailLevelFormatter detaillevelformatter = (DetailLevelFormatter)detailLevels.get(i);
        // The same draining as removeGroupLevelAt, but each element is also removed from its group
        // owner.
        while(detaillevelformatter.getElementCount() > 0)
        {
            FormatElement formatelement = detaillevelformatter.getElement(0);
            detaillevelformatter.removeElement(formatelement);
            formatelement.getGroupOwner().removeElement(formatelement);
            elements.remove(formatelement);
        }

        detailLevels.remove(i);
    }

    protected boolean hasCutEdge()
    {
        if(super.hasCutEdge())
            return true;
        // A right position of type TextPosition also counts as a cut edge, in addition to whatever
        // the inherited check finds.
        return rightBorder instanceof TextPosition;
    }

    public void prepareFormat(FieldKey fieldkey, boolean flag, List list)
        throws FormatterException
    {
        // The arguments are ignored; the size is reset to the size in the report definition, which
        // undoes any cuts made earlier.
        size = reportObject.getSize();
    }

    protected HitResult findChildAt(ScreenPoint screenpoint, List list)
    {
        Object obj = null;
        // Label boxes are searched first because they are painted over the elements, so the
        // top-most hit wins; the inherited search runs only when neither list has a hit.
        obj = findChildIn(labelBoxes, screenpoint, list);
        if(obj != null)
            return ((HitResult) (obj));
        obj = findChildIn(elements, screenpoint, list);
        if(obj != null)
            return ((HitResult) (obj));
        else
            return super.findChildAt(screenpoint, list);
    }

    protected HitResult findChildIn(List list, ScreenPoint screenpoint, List list1)
    {
        HitResult hitresult = null;
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            GridChild gridchild = (GridChild)list.get(j);
            CrystalAssert.assertTrue(gridchild != null);
            ScreenPoint screenpoint1 = gridchild.getOffset();
            // The point is moved into the child's coordinates by subtracting its offset; the first
            // hit in list order is returned, and an empty list or no hit gives null.
            hitresult = gridchild.findChildAt(screenpoint.translate(screenpoint1.x * -1, screenpoint1.y * -1), list1);
            if(hitresult != null)
                break;
        }

        return hitresult;
    }

    public void prepare(FormatterContext formattercontext)
        throws EncapsulationException
    {
        super.prepare(formattercontext);
        // Elements are prepared before label boxes, after the inherited preparation.
        prepareChildren(elements, formattercontext);
        prepareChildren(labelBoxes, formattercontext);
        GridSection gridsection = (GridSection)getReportObject();
        // The assertion requires the suppressed and framed flags to agree.
        CrystalAssert.assertTrue(gridsection.isSuppressed() == gridsection.isFramed());
        if(gridsection.isSuppressed())
        {
            CrossTabBorders crosstabborders = gridsection.getFormat();
            // For a suppressed section, positions 0 to 19 are looked up through fromIndex, and
            // each visible border setting is registered as a shared element.
            for(int i = 0; i < 20; i++)
            {
                CrossTabBorders.BorderPosition borderposition = CrossTabBorders.BorderPosition.fromIndex(i);
                BorderSettings bordersettings = crosstabborders.getBorder(borderposition);
                if(bordersettings.isVisible())
                    formattercontext.addSharedElement(bordersettings);
            }

        }
    }

    protected void prepareChildren(List list, FormatterContext formattercontext)
        throws EncapsulationException
    {
        // Each child prepares itself in list order against the same context.
        for(GridChild gridchild : (List<GridChild>)list)
            gridchild.prepare(formattercontext);
    }

    protected void applyBorderFormat(FormatterContext formattercontext)
        throws EncapsulationException
    {
        // Registers the inherited adornment so encodeAdornment can later find its index; nothing
        // is registered when it is null.
        AdornmentProperties adornmentproperties = getAdornment(false);
        if(adornmentproperties != null)
            formattercontext.registerAdornment(adornmentproperties);
    }

    public void encapsulate(FormatterContext formattercontext, ITslvOutputRecordArchive reporteventlistener)
        throws EncapsulationException, ReadException
    {
        // The header record opens before the inherited fields, so everything up to endRecord
        // belongs to this document.
        reporteventlistener.startRecord(52, 1360, 4);
        super.encapsulate(formattercontext, reporteventlistener);
        writeFormat(reporteventlistener);
        reporteventlistener.storeString(getFormatText());
        // The origin is converted through the context's output format, which encodeChildren shifts
        // by each child's offset, so a nested document gets a position relative to its parent.
        ScreenPoint screenpoint = ScreenPoint.ORIGIN.convert(formattercontext.getOutputFormat());
        TwipSize size1 = sizeFor(formattercontext);
        int x = screenpoint.x;
        int y = screenpoint.y;
        int i = 0;
        // a negative top offset is clipped to zero and taken off the height
        if(y <= 0)
        {
            i = y;
            y = 0;
        }
        ScreenPoint screenpoint1 = new ScreenPoint(x, y);
        int j = size1.getWidth();
        // Example: a top of -200 with a height of 1000 is written as y=0 with height 800; a height
        // that would go below zero is written as 0.
        int k = size1.getHeight() + i;
        if(k < 0)
            k = 0;
        TwipSize size2 = new TwipSize(j, k);
        // Lets a subclass change the region before it is written; the base version does nothing.
        adjustRegion(screenpoint1, size2);
        try
        {
            screenpoint1.writeTo(reporteventlistener);
            size2.store(reporteventlistener);
        }
        catch(ReportException reportexception)
        {
            // A ReportException from writing the region is logged, then rethrown wrapped in
            // EncapsulationException.
            ExceptionLogger.logError(reportexception);
            throw new EncapsulationException(reportexception);
        }
        // Content is written inside the header record, before it closes.
        encodeContent(formattercontext, reporteventlistener);
        reporteventlistener.endRecord();
        // After the header come group levels, then detail levels, then label boxes, subclass
        // extras, elements and borders, in that order; readers of the archive depend on this
        // order.
        for(int l = 0; l < groupLevels.size(); l++)
            getGroupLevel(l).encapsulate(formattercontext, reporteventlistener);

        for(int i1 = 0; i1 < detailLevels.size(); i1++)
            getDetailLevel(i1).encapsulate(formattercontext, reporteventlistener);

        encodeChildren(labelBoxes, formattercontext, reporteventlistener);
        encodeExtras(formattercontext, reporteventlistener);
        encodeChildren(elements, formattercontext, reporteventlistener);
        for(int j1 = 0; j1 < borders.size(); j1++)
            getBorder(j1).encapsulate(formattercontext, reporteventlistener);

        // An empty record marks the end of the document's parts, and subclass trailing output
        // follows it.
        reporteventlistener.startRecord(53, 1360, 4);
        reporteventlistener.endRecord();
        encodeEnd(formattercontext, reporteventlistener);
    }

    protected TwipSize sizeFor(FormatterContext formattercontext)
    {
        // A document with a master writes its own, possibly cut, size; a document without one
        // writes the context's default output size.
        if(getMasterDocument() != null)
            return getSize();
        else
            return formattercontext.getDefaultOutput();
    }

    /**
     * Hook between the label boxes and the elements in encapsulate; does nothing here.
     */
    void encodeExtras(FormatterContext formattercontext, ITslvOutputRecordArchive reporteventlistener)
        throws ReadException, EncapsulationException
    {
    }

    /**
     * Hook after the closing record; does nothing here.
     */
    void encodeEnd(FormatterContext formattercontext, ITslvOutputRecordArchive reporteventlistener)
    {
    }

    protected void encodeAdornment(FormatterContext formattercontext, ITslvOutputRecordArchive reporteventlistener)
        throws ReadException
    {
        int i = formattercontext.indexOfAdornment(getAdornment(false));
        // The adornment must have been registered first, as applyBorderFormat does; the stored
        // value is its index in the context.
        CrystalAssert.assertTrue(i != -1, "AdornmentProperties not found in encapInfo");
        reporteventlistener.storeInt32(i);
    }

    protected void encodeChildren(List list, FormatterContext formattercontext, ITslvOutputRecordArchive reporteventlistener)
        throws ReadException, EncapsulationException
    {
        for(GridChild gridchild : (List<GridChild>)list)
        {
            TwipSize size1 = formattercontext.getOutputFormat();
            // The output format is moved by the child's offset only while that child is written:
            // output (100,200) with offset (50,0) becomes (150,200), and a zero offset leaves it
            // as it is.
            if(gridchild.getOffset().x != 0 || gridchild.getOffset().y != 0)
                formattercontext.setOutputFormat(new TwipSize(size1.cx + gridchild.getOffset().x, size1.cy + gridchild.getOffset().y));
            try
            {
                gridchild.encapsulate(formattercontext, reporteventlistener);
            }
            finally
            {
                // Restored in finally, so the next child and the caller see the original output
                // format even if this child fails.
                formattercontext.setOutputFormat(size1);
            }
        }
    }

    /**
     * No-op in the base class; encapsulate calls it just before writing the region.
     */
    void adjustRegion(ScreenPoint screenpoint, TwipSize size1)
    {
    }

}
