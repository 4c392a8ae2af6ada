package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.geometry.AffineTransform3D;
import com.dranetor.threedg.pfj.geometry.Box3D;
import com.dranetor.threedg.pfj.geometry.ChartShape3D;
import com.dranetor.threedg.pfj.geometry.Matrix4;
import com.dranetor.threedg.pfj.geometry.ModifiedBox3D;
import com.dranetor.threedg.pfj.geometry.RingSurface;
import com.dranetor.threedg.pfj.geometry.Vector3D;
import com.dranetor.threedg.pfj.geometry.Wedge;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The base of the 3D charts: the cube the risers stand in, seen from a viewer point. It keeps the
 * cube's size, its wall thickness, the viewer and the light (ChartProperty's Cube settings), the
 * view transform the shapes of pfj.geometry put their points through, the perspective projection
 * of a transformed point onto the chart's virtual plane, and the grid lines and 3D axes of the
 * cube's walls (X the group axis, Y the value axis, Z the series axis).
 */
public class JChart_3D extends ChartBase
{
    /**
     * The chart's settings: its canvas.
     */
    protected ChartCanvas settings;

    protected Matrix4 viewTransform = new Matrix4();

    protected Vector3D cubeSize = new Vector3D(number(ChartProperty.cubeSizeX), number(ChartProperty.cubeSizeY),
            number(ChartProperty.cubeSizeZ));

    protected Vector3D viewer = new Vector3D(number(ChartProperty.cubeViewerX), number(ChartProperty.cubeViewerY),
            number(ChartProperty.cubeViewerZ));

    protected Vector3D lightSource = new Vector3D(number(ChartProperty.cubeLightSourceX),
            number(ChartProperty.cubeLightSourceY), number(ChartProperty.cubeLightSourceZ));

    protected double wallThickY = number(ChartProperty.cubeWallThickY);

    /**
     * Per axis (X, Y, Z): the 3D axis, the values its major and minor grid lines stand at, and
     * which of its passes (lines, ticks, labels) are shown.
     */
    protected AxisLabelLayout3D[] axes = new AxisLabelLayout3D[3];

    protected Vector[] majorGridPositions = { new Vector(), new Vector(), new Vector() };

    protected Vector[] minorGridPositions = { new Vector(), new Vector(), new Vector() };

    protected boolean[][] hiddenPasses = new boolean[3][8];

    /**
     * The data the risers are built from, by series and group (data indices): each value's
     * height on the cube's value axis, in world units, and whether the value is usable.
     */
    protected double[][] dataValues;

    protected boolean[][] dataOK;

    /**
     * How many series and groups the chart shows (what its series and group cursors visit).
     */
    protected int displaySeriesCount;

    protected int displayGroupCount;

    /**
     * The scales of the cube's axes: series and groups by display index (series along x, groups
     * along z), and the values (along y), whose base level the risers stand on.
     */
    protected CubeScale seriesScale;

    protected CubeScale groupScale;

    protected CubeScale graphState;

    /**
     * The risers define3DMatrixObjects builds, in the order they are drawn once sorted, and the
     * riser of each displayed series and group where a chart keeps them by cell.
     */
    protected Vector riserObjects = new Vector();

    protected ChartShape3D[][] riserGrid;

    /**
     * Whether the risers carry the major grid lines of X, Y and Z (ChartProperty
     * Grid3DRiserDisplayX/Y/Z), and whether their faces are shaded by the light (Autoshading).
     */
    protected boolean wallFlagX;

    protected boolean wallFlagY;

    protected boolean wallFlagZ;

    protected boolean surfaceOptions;

    /**
     * The legend's label type (ChartProperty LegendLabelType, 0..3).
     */
    protected int legendType;

    /**
     * The turn of the cube about its upright axis in the preset views: the front and the right
     * side are seen.
     */
    private static final double PRESET_TURN = Math.toRadians(-30.0);

    private static final AxisType[] AXIS_TYPES = { AxisType.O1_AXIS, AxisType.Y1_AXIS, AxisType.O2_AXIS };

    private static double number(ChartProperty property)
    {
        return ((Number) property.getValue()).doubleValue();
    }

    public void init(ChartCanvas canvas)
    {
        super.init(canvas);
        settings = canvas;
    }

    public void calcDataScrollers()
    {
    }

    /**
     * Builds the risers from the data and draws them into the render list, farthest from the
     * viewer first.
     */
    public void calc()
    {
        super.calc();
        calcView();
        define3DMatrixObjects();
        new QuickSorter().sort(riserObjects, getViewer());
        for (int i = 0; i < riserObjects.size(); i++)
            ((ChartShape3D) riserObjects.elementAt(i)).draw();
    }

    /**
     * Fills riserObjects with the risers of the 3D riser kinds (JChart_3D_Surf builds the
     * surfaces' own), one a usable data value shown. Each series has an equal slot of the cube's
     * width (x) and each group one of its depth (z); a riser takes the canvas's riser width (a
     * percentage) of its slots, centred in them, and reaches from the value axis's base level to
     * its value's height. Its id carries its series and group, so it is drawn in its series'
     * colour. Bars are boxes, pyramids Wedges (mirrored, pointing down, below the base level) and
     * octagons RingSurfaces; cubes and diamonds float at their value's height, as deep as the
     * riser's narrower side: a cube a box, a diamond two Wedges joined at their bases. An area or
     * ribbon riser runs from its value to the next one of its series (by series, along z) or of
     * its group (by group, along x), a ModifiedBox3D whose two ends take the two values; an area
     * reaches down to the base level, a ribbon is only its top face. The last value of a row only
     * ends the riser before it.
     */
    public void define3DMatrixObjects()
    {
        AxisLayout seriesCursor = new AxisLayout(chart, dataSource, true);
        ColumnCursor groupCursor = new ColumnCursor(chart, dataSource, true);
        riserObjects = new Vector(displaySeriesCount * displayGroupCount);
        riserGrid = new ChartShape3D[displaySeriesCount][displayGroupCount];
        boolean[][] wallFlags = { { false, false, false }, { wallFlagX, wallFlagY, wallFlagZ } };
        double baseLevel = graphState.getBaseLevel();
        double slotX = cubeSize.x / displaySeriesCount;
        double slotZ = cubeSize.z / displayGroupCount;
        double width = slotX * chart.getRiserWidth() / 100.0;
        double depth = slotZ * chart.getRiserWidth() / 100.0;
        double edge = Math.min(width, depth);
        boolean ribbon = chartType.hasId(GraphType.THREED_RIBBONSERIES) || chartType.hasId(GraphType.THREED_RIBBONGROUP);
        while (seriesCursor.hasNext())
        {
            int series = seriesCursor.next();
            int nextSeries = seriesCursor.current();
            int seriesIndex = seriesCursor.indexOf(series);
            double x = (seriesIndex + 0.5) * slotX - width / 2.0;
            for (groupCursor.reset(); groupCursor.hasNext();)
            {
                int group = groupCursor.next();
                int nextGroup = groupCursor.current();
                int groupIndex = groupCursor.positionOf(group);
                double z = (groupIndex + 0.5) * slotZ - depth / 2.0;
                if (!dataOK[series][group])
                    continue;
                double value = dataValues[series][group];
                PropertyId id = new PropertyId(ChartElementIds.CubeRiserFaceId, series, group);
                Vector3D corner = new Vector3D(x, Math.min(value, baseLevel), z);
                Vector3D size = new Vector3D(width, Math.abs(value - baseLevel), depth);
                Vector3D floating = new Vector3D(x + (width - edge) / 2.0, value - edge / 2.0, z + (depth - edge) / 2.0);
                ChartShape3D riser = null;
                switch (chartType.getId())
                {
                case GraphType.THREED_BAR:
                    riser = new Box3D(this, id, null, corner, size, wallFlags, surfaceOptions, false);
                    break;
                case GraphType.THREED_PYRAMID:
                    riser = new Wedge(this, id, null, corner, size, wallFlags, surfaceOptions, value < baseLevel);
                    break;
                case GraphType.THREED_OCTAGON:
                    riser = new RingSurface(this, id, null, corner, size, wallFlags, surfaceOptions);
                    break;
                case GraphType.THREED_CUBE:
                    riser = new Box3D(this, id, null, floating, new Vector3D(edge, edge, edge), wallFlags, surfaceOptions, false);
                    break;
                case GraphType.THREED_DIAMOND:
                    // the lower half is mirrored: its base on top, at the value's height
                    addRiser(new Wedge(this, id, null, floating, new Vector3D(edge, edge / 2.0, edge), wallFlags, surfaceOptions, true));
                    floating.y = value;
                    riser = new Wedge(this, id, null, floating, new Vector3D(edge, edge / 2.0, edge), wallFlags, surfaceOptions, false);
                    break;
                case GraphType.THREED_AREASERIES:
                case GraphType.THREED_RIBBONSERIES:
                    // from the centre of the group's slot (the box's z-low end, corners 4 to 7) to
                    // the next group's (its z-high end, corners 0 to 3)
                    if (nextGroup >= 0 && dataOK[series][nextGroup])
                    {
                        ModifiedBox3D slab = new ModifiedBox3D(this, id, null, new Vector3D(x, baseLevel, z + depth / 2.0),
                                new Vector3D(width, 0.0, slotZ), wallFlags, surfaceOptions);
                        slab.setBoundsA(upper(value, ribbon), lower(value, ribbon));
                        slab.setBoundsB(upper(dataValues[series][nextGroup], ribbon), lower(dataValues[series][nextGroup], ribbon));
                        riser = slab;
                    }
                    break;
                case GraphType.THREED_AREAGROUP:
                case GraphType.THREED_RIBBONGROUP:
                    // from the centre of the series' slot (the box's x-low end, corners 0, 3, 4 and
                    // 7) to the next series' (its x-high end, corners 1, 2, 5 and 6)
                    if (nextSeries >= 0 && dataOK[nextSeries][group])
                    {
                        ModifiedBox3D slab = new ModifiedBox3D(this, id, null, new Vector3D(x + width / 2.0, baseLevel, z),
                                new Vector3D(slotX, 0.0, depth), wallFlags, surfaceOptions);
                        slab.setBoundsC(upper(value, ribbon), lower(value, ribbon));
                        slab.setBoundsD(upper(dataValues[nextSeries][group], ribbon), lower(dataValues[nextSeries][group], ribbon));
                        riser = slab;
                    }
                    break;
                }
                if (riser != null)
                {
                    addRiser(riser);
                    riserGrid[seriesIndex][groupIndex] = riser;
                }
            }
        }
    }

    private void addRiser(ChartShape3D riser)
    {
        riser.build();
        riserObjects.addElement(riser);
    }

    /**
     * The top and bottom heights of an area's or ribbon's end at a value (the ModifiedBox3D bounds
     * setters take the top first): an area reaches from the value to the base level, a ribbon
     * stays at the value.
     */
    private double upper(double value, boolean ribbon)
    {
        return ribbon ? value : Math.max(value, graphState.getBaseLevel());
    }

    private double lower(double value, boolean ribbon)
    {
        return ribbon ? value : Math.min(value, graphState.getBaseLevel());
    }

    protected void copyParams()
    {
        super.copyParams();
        PropertyId key = chart.getDefaultPropertyId();
        cubeSize = new Vector3D(setting(key, ChartProperty.cubeSizeX), setting(key, ChartProperty.cubeSizeY),
                setting(key, ChartProperty.cubeSizeZ));
        lightSource = new Vector3D(setting(key, ChartProperty.cubeLightSourceX),
                setting(key, ChartProperty.cubeLightSourceY), setting(key, ChartProperty.cubeLightSourceZ));
        wallFlagX = Boolean.TRUE.equals(chart.getAttribute(key, ChartProperty.grid3DRiserDisplayX));
        wallFlagY = Boolean.TRUE.equals(chart.getAttribute(key, ChartProperty.grid3DRiserDisplayY));
        wallFlagZ = Boolean.TRUE.equals(chart.getAttribute(key, ChartProperty.grid3DRiserDisplayZ));
        surfaceOptions = Boolean.TRUE.equals(chart.getAttribute(key, ChartProperty.autoshading));
        legendType = ((Number) chart.getAttribute(chart.getLegendProperty(), ChartProperty.legendLabelType)).intValue();
        prepareData();
    }

    /**
     * Reads the data values and sets the cube's scales: series and groups spread over the cube's
     * width and depth, and the values, with 0 always in range, over its height.
     */
    protected void prepareData()
    {
        displaySeriesCount = new AxisLayout(chart, dataSource, true).size();
        displayGroupCount = new ColumnCursor(chart, dataSource, true).size();
        double[][] values = new double[rowCount][columnCount];
        dataOK = new boolean[rowCount][columnCount];
        double low = 0.0;
        double high = 0.0;
        for (int series = 0; series < rowCount; series++)
            for (int group = 0; group < columnCount; group++)
            {
                DataValue value = getDataValueAt(series, group);
                dataOK[series][group] = value.ok;
                values[series][group] = value.value;
                if (value.ok)
                {
                    low = Math.min(low, value.value);
                    high = Math.max(high, value.value);
                }
            }
        graphState = new CubeScale(low, high, 0.0, cubeSize.y);
        seriesScale = new CubeScale(0, displaySeriesCount - 1, 0.0, cubeSize.x);
        groupScale = new CubeScale(0, displayGroupCount - 1, 0.0, cubeSize.z);
        dataValues = new double[rowCount][columnCount];
        for (int series = 0; series < rowCount; series++)
            for (int group = 0; group < columnCount; group++)
                dataValues[series][group] = graphState.toWorld(values[series][group]);
    }

    private double setting(PropertyId key, ChartProperty property)
    {
        return ((Number) chart.getAttribute(key, property)).doubleValue();
    }

    /**
     * Sets the view transform and the viewer from the chart's Cube settings, so that the cube
     * fills the chart's frame (its data area). The cube is turned about its upright axis by the
     * angle preset (-1, a custom view, leaves it unturned; the presets take the standard turn) or,
     * with CubeIsometricProjection, turned and tilted to the isometric view, and its centre is
     * set at CubeTranslationX/Y (x right, y up) and CubeTranslationZ behind the picture plane.
     * The viewer stands at CubeViewerX/Y, CubeViewerZ in front of the plane (as far again for
     * each 50 of CubeFocusFactor; an isometric view is seen from a thousand times as far, without
     * perspective). The projected cube is then scaled alike in x, y and z and moved, the viewer
     * with it (which scales and moves its projection alike), to fill the frame at CubeZoomFactor
     * 50, centred in it, shifted by CubePanX/Y percent of the frame's width and height.
     */
    protected void calcView()
    {
        PropertyId key = chart.getDefaultPropertyId();
        double turn = 0.0;
        double tilt = 0.0;
        double distance = setting(key, ChartProperty.cubeViewerZ) * (1.0 + setting(key, ChartProperty.cubeFocusFactor) / 50.0);
        if (Boolean.TRUE.equals(chart.getAttribute(key, ChartProperty.cubeIsometricProjection)))
        {
            turn = Math.PI / 4.0;
            tilt = Math.atan(Math.sqrt(0.5));
            distance *= 1000.0;
        }
        else if (((Number) chart.getAttribute(key, ChartProperty.viewing3DAnglePreset)).intValue() >= 0)
            turn = PRESET_TURN;
        Matrix4 view = new Matrix4();
        view.translate(-cubeSize.x / 2.0, -cubeSize.y / 2.0, -cubeSize.z / 2.0);
        view.multiply(new Matrix4(Matrix4.AXIS_Y, turn));
        view.multiply(new Matrix4(Matrix4.AXIS_X, tilt));
        view.translate(setting(key, ChartProperty.cubeTranslationX), setting(key, ChartProperty.cubeTranslationY),
                -setting(key, ChartProperty.cubeTranslationZ));
        setViewTransform(view);
        viewer = new Vector3D(setting(key, ChartProperty.cubeViewerX), setting(key, ChartProperty.cubeViewerY), distance);

        // the cube's projected bounds
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = Double.MAX_VALUE;
        double top = -Double.MAX_VALUE;
        for (int i = 0; i < 8; i++)
        {
            Vector3D corner = new Vector3D((i & 1) * cubeSize.x, (i >> 1 & 1) * cubeSize.y, (i >> 2) * cubeSize.z);
            transformPoint3d(corner);
            DoublePoint projected = projectPoint3dInDouble(corner);
            left = Math.min(left, projected.xCoord);
            right = Math.max(right, projected.xCoord);
            bottom = Math.min(bottom, projected.yCoord);
            top = Math.max(top, projected.yCoord);
        }
        Rectangle frame = chart.getPlotBounds(false);
        double scale = Math.min(frame.width / (right - left), frame.height / (top - bottom))
                * setting(key, ChartProperty.cubeZoomFactor) / 50.0;
        double moveX = frame.getCenterX() + frame.width * setting(key, ChartProperty.cubePanX) / 100.0 - scale * (left + right) / 2.0;
        double moveY = frame.getCenterY() + frame.height * setting(key, ChartProperty.cubePanY) / 100.0 - scale * (bottom + top) / 2.0;
        AffineTransform3D scaling = new AffineTransform3D();
        scaling.scale(scale);
        view.transform(scaling);
        view.translate(moveX, moveY, 0.0);
        setViewTransform(view);
        viewer = new Vector3D(viewer.x * scale + moveX, viewer.y * scale + moveY, viewer.z * scale);
    }

    /**
     * The list the cube's shapes are drawn into.
     */
    public RenderList getRenderList()
    {
        return chart.getRenderList();
    }

    public ChartCanvas getPerspective()
    {
        return chart;
    }

    public double getCubeWallThickY()
    {
        return wallThickY;
    }

    public Vector3D getCubeSize()
    {
        return new Vector3D(cubeSize);
    }

    /**
     * Where the viewer stands, in the transformed (view) space.
     */
    public Vector3D getViewer()
    {
        return new Vector3D(viewer);
    }

    /**
     * The direction the diffuse light comes from, of unit length.
     */
    public Vector3D getDiffuseLightDirection()
    {
        Vector3D direction = new Vector3D(lightSource);
        direction.normalize();
        return direction;
    }

    public void setViewTransform(Matrix4 transform)
    {
        viewTransform = new Matrix4(transform);
    }

    /**
     * Puts the point through the view transform, in place (row vector, translation in m30..m32).
     */
    public void transformPoint3d(Vector3D point)
    {
        double x = point.x;
        double y = point.y;
        double z = point.z;
        point.x = x * viewTransform.m00 + y * viewTransform.m10 + z * viewTransform.m20 + viewTransform.m30;
        point.y = x * viewTransform.m01 + y * viewTransform.m11 + z * viewTransform.m21 + viewTransform.m31;
        point.z = x * viewTransform.m02 + y * viewTransform.m12 + z * viewTransform.m22 + viewTransform.m32;
    }

    /**
     * The point of the virtual plane (z = 0) a transformed point is seen at from the viewer: the
     * line from the viewer through the point, cut by the plane. A point level with the viewer
     * keeps its x and y. projectPoint3d rounds it to whole units.
     */
    public DoublePoint projectPoint3dInDouble(Vector3D point)
    {
        double distance = viewer.z - point.z;
        if (distance == 0.0)
            return new DoublePoint(point.x, point.y);
        double factor = viewer.z / distance;
        return new DoublePoint(viewer.x + (point.x - viewer.x) * factor, viewer.y + (point.y - viewer.y) * factor);
    }

    public Point projectPoint3d(Vector3D point)
    {
        DoublePoint projected = projectPoint3dInDouble(point);
        return new Point((int) Math.round(projected.xCoord), (int) Math.round(projected.yCoord));
    }

    /**
     * The style a shape of the element is drawn with.
     */
    public ShapeRenderer getModelBlackBox(PropertyId elementId)
    {
        return getElementForIndex(elementId);
    }

    /**
     * The grid lines of an axis (0 X, 1 Y, 2 Z): their element, style and the values (Doubles, in
     * cube units) they stand at.
     */
    public PropertyId getMajorGridId(int axis)
    {
        return AXIS_TYPES[axis].getMajorGridId();
    }

    public PropertyId getMinorGridId(int axis)
    {
        return AXIS_TYPES[axis].getMinorGridId();
    }

    public ShapeRenderer getMajorGridsBlackBox(int axis)
    {
        return new FillStyle(chart, getMajorGridId(axis));
    }

    public ShapeRenderer getMinorGridsBlackBox(int axis)
    {
        return new FillStyle(chart, getMinorGridId(axis));
    }

    public Vector getMajorGridPositions(int axis)
    {
        return majorGridPositions[axis];
    }

    public Vector getMinorGridPositions(int axis)
    {
        return minorGridPositions[axis];
    }

    public void setGridPositions(int axis, boolean major, Vector positions)
    {
        (major ? majorGridPositions : minorGridPositions)[axis] = positions;
    }

    /**
     * The 3D axis of the orientation (0 X, 1 Y, 2 Z), and whether a pass of it (lines, ticks,
     * labels) is shown.
     */
    public AxisLabelLayout3D getAxisObj(int axis)
    {
        return axes[axis];
    }

    public void setAxisObj(int axis, AxisLabelLayout3D axisObj)
    {
        axes[axis] = axisObj;
    }

    public boolean isAxisVisible(int orientation, int pass)
    {
        return !hiddenPasses[orientation][pass];
    }

    public void setAxisVisible(int orientation, int pass, boolean visible)
    {
        hiddenPasses[orientation][pass] = !visible;
    }
}
